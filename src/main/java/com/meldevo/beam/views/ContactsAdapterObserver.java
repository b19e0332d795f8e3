/*
 * Keeps the contact list's section headers in step with its data by invalidating the header
 * decoration on every full data change.
 */
package com.meldevo.beam.views;

import android.support.v7.widget.RecyclerView;

import com.headers.decoration.HeaderItemDecoration;

class ContactsAdapterObserver extends RecyclerView.AdapterDataObserver
{
    final ImportContactsFragment fragment;
    final HeaderItemDecoration decoration;

    ContactsAdapterObserver(final ImportContactsFragment fragment, final HeaderItemDecoration decoration)
    {
        this.fragment = fragment;
        this.decoration = decoration;
    }

    /**
     * Only the whole-data callback is handled; item-range callbacks keep the base behaviour.
     */
    @Override
    public void onChanged()
    {
        decoration.invalidateHeaders();
    }
}
