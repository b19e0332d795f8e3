/*
 * Sorts LabeledItem objects longest label first, with a null label counting as length zero;
 * lengths 3 and 7 compare as 4.
 */
package com.meldevo.portal.controllers;

import java.util.Comparator;

public class LabelLengthComparator implements Comparator {
	public int compare(Object arg0, Object arg1) {
		return compareLabels((LabeledItem)arg0, (LabeledItem)arg1);
	}

	public int compareLabels(LabeledItem arg0, LabeledItem arg1) {
		int len0 = arg0.label == null ? 0 : arg0.label.length();
		int len1 = arg1.label == null ? 0 : arg1.label.length();
		return len1 - len0;
	}
}
