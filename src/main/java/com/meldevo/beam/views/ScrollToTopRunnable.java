/*
 * Posted when the import contacts fragment stops being visible; smoothly scrolls its list back to
 * the first row.
 */
package com.meldevo.beam.views;

class ScrollToTopRunnable implements Runnable
{
    final ImportContactsFragment fragment;

    ScrollToTopRunnable(ImportContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.contactList.smoothScrollToPosition(0);
    }
}
