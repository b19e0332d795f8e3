/*
 * Abstract ArrayAdapter that also implements SectionIndexer; its constructor passes a null context
 * and a zero resource id to the superclass.
 */
package com.meldevo.portal.android.views;

import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

public abstract class AlphaBetaArrayAdapter extends ArrayAdapter implements SectionIndexer {
	private static boolean initialized = false;

	protected AlphaBetaArrayAdapter() {
		super(null, 0);
	}
}
