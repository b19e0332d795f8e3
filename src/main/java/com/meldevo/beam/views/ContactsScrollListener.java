/*
 * Scroll listener for the import contacts list. It forwards each scroll state change to the
 * presenter as the avatar animation mode, and on scrolling asks the presenter for more contacts
 * once the end of the loaded list is visible.
 */
package com.meldevo.beam.views;

import android.support.v7.widget.RecyclerView;

class ContactsScrollListener extends RecyclerView.OnScrollListener
{
    final ImportContactsFragment fragment;

    ContactsScrollListener(ImportContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        fragment.contactsPresenter.setAvatarAnimMode(newState);
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Fires when the last visible position is at or past size - 1; for example, with 20
        // contacts it fires once row 19 shows. The presenter must also report that it is loading.
        if ((fragment.layoutManager.findLastVisibleItemPosition() >= fragment.contactsPresenter.getContacts().size() - 1)
            && fragment.contactsPresenter.isLoading()
        ) {
            fragment.contactsPresenter.loadMore();
        }
    }
}
