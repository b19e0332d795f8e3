package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.KeyboardController;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPresenter;

/**
 * Hides the keyboard when the conversation toolbar opens a submenu.
 */
class SubMenuCallback implements MenuPresenter.Callback {
    final MessageFragment fragment;

    SubMenuCallback(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // The keyboard is hidden before the submenu appears; nothing happens when menus close.
        KeyboardController.getInstance().hideKeyboardIfVisible(fragment.getContext());
        // false leaves the submenu handling to the default behaviour.
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }
}
