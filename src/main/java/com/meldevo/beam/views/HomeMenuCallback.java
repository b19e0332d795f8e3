/*
 * Menu presenter callback for the search toolbar. When a submenu opens, it clears the toolbar menu
 * and inflates either the call history search menu or the message search menu, depending on the
 * current tab, and then shows the overlay. When the menu closes, it hides the overlay again.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.HomeTab;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPresenter;
import android.view.View;

import com.pelvatix.v4b.R;

class HomeMenuCallback implements MenuPresenter.Callback
{
    final HomeActivity activity;

    HomeMenuCallback(final HomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onOpenSubMenu(final MenuBuilder subMenu)
    {
        activity.searchToolbar.getMenu().clear();

        if (activity.homeController.getCurrentNavTab() == HomeTab.TAB_CALL_HISTORY)
        {
            activity.searchToolbar.inflateMenu(R.menu.aa_menu_home_search_toolbar);
        }
        else
        {
            activity.searchToolbar.inflateMenu(R.menu.aa_menu_home_search_toolbar_message);
        }

        activity.showSelectiveOverlay((View) null);

        // Returning false tells the presenter that this callback did not present the submenu
        // itself, so normal opening proceeds.
        return false;
    }

    @Override
    public void onCloseMenu(final MenuBuilder menu, final boolean allMenusAreClosing)
    {
        activity.hideSelectiveOverlay();
    }
}
