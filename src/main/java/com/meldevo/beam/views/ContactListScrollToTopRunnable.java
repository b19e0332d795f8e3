/*
 * Smoothly scrolls the fragment's contact list to its first item, flush with the top edge; the
 * fragment posts it when it stops being visible to the user.
 */
package com.meldevo.beam.views;

class ContactListScrollToTopRunnable implements Runnable {
    final UpdateBusinessContactFragment fragment;

    ContactListScrollToTopRunnable(UpdateBusinessContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        //scroll the list back to the top
        fragment.contactList.smoothScrollToPositionFromTop(0, 0);
    }
}
