package com.meldevo.portal.controllers;

/**
 * Item carrying a label.
 */
public class LabeledItem {
	/**
	 * May be null. LabelLengthComparator then treats it as length 0.
	 */
	public String label;
}
