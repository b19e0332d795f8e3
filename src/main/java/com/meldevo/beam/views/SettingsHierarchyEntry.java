/*
 * Holds one level of the settings stack: its item, list view and view.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.models.SettingsHierarchyItem;

import android.view.View;
import android.widget.ListView;

public class SettingsHierarchyEntry
{
	public SettingsHierarchyItem item;
	public ListView listView;
	public View view;
}
