/*
 * Formats one statistic as id|value||, so (12, "on") becomes 12|on||, which toString returns.
 */
package com.meldevo.oblafen.statistics;

class GlobalStat {
	private String stringRep;
	
	public GlobalStat(int argument_id, String value_str) {
		 stringRep = 
			Integer.toString(argument_id)
		 + "|"
		 + value_str
    	 + "||";
	}
	
	@Override
	public String toString() { return stringRep; }
}
