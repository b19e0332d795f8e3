/*
 * Forwards a RecyclerView adapter's whole-data change notification to a DataChangeCallback by
 * calling its onDataChanged, while item-range notifications keep the base class behaviour.
 */
package com.meldevo.beam.views;

import android.support.v7.widget.RecyclerView;

import com.widget.observer.DataChangeCallback;

class AdapterChangeObserver extends RecyclerView.AdapterDataObserver
{
    final CallHistoryFragment host;
    final DataChangeCallback listener;

    AdapterChangeObserver(CallHistoryFragment host,DataChangeCallback listener)
    {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void onChanged()
    {
        listener.onDataChanged();
    }
}
