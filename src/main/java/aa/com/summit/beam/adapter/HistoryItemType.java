/*
 * Marks how a history row is bound: as a single conversation or as a group.
 */
package aa.com.summit.beam.adapter;

enum HistoryItemType {
    ONE_TO_ONE,
    GROUP
}
