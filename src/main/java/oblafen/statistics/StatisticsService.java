package oblafen.statistics;

import oblafen.OblafenService2;

/**
 * The statistics service ("statistics"): report queues one value under an argument id, and commit
 * sends the queued values.
 */
public interface StatisticsService extends OblafenService2 {

	/**
	 * Queued values are sent only when commit is called.
	 */
	void report(int argumentId, String value);

	void commit();
}
