/*
 * Orders SnasMessage objects newest first: a larger timestamp sorts before a smaller one, and
 * equal timestamps compare as 0. The raw compare casts both arguments, so anything other than a
 * SnasMessage throws ClassCastException.
 */
package com.meldevo.oblafen.snas;

import java.util.Comparator;

import oblafen.snas.SnasMessage;

class SnMessageComparator implements Comparator {

	final SnasServiceImpl snasService;
	
	SnMessageComparator(SnasServiceImpl snasService) {
		this.snasService = snasService;
	}
	
	@Override public int compare(Object a, Object b) { return compare((SnasMessage) a, (SnasMessage) b); }
	public int compare(SnasMessage msgA, SnasMessage msgB) {return (msgA.timestamp == msgB.timestamp) ? 0 : (msgA.timestamp > msgB.timestamp) ? -1 : 1; }
}
