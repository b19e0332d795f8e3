/*
 * Posted when the business tab is hidden; smoothly scrolls its contact list back to the first item
 * at the top edge.
 */
package com.meldevo.beam.views;

class ScrollToTopTask implements Runnable {
    final ContactBusinessFragment fragment;

    ScrollToTopTask(ContactBusinessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.contactList.smoothScrollToPositionFromTop(0, 0);
    }
}
