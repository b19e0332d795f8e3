/*
 * Pager listener that tells the search results adapter which tab is now selected, passing the page
 * index as its display mode.
 */
package com.meldevo.beam.views;

import android.support.v4.view.ViewPager;

import com.meldevo.utils.Log;

class ContactPageChangeListener
	extends ViewPager.SimpleOnPageChangeListener
{
	final ContactMainFragment	owner;



	ContactPageChangeListener(final ContactMainFragment fragment)
	{
		owner = fragment;
	}



	@Override
	public void onPageSelected(final int position)
	{
		Log.log("ContactMainFragment", "onPageSelected: position=", position);
		owner.searchAdapter.setDisplayMode(position);
	}
}
