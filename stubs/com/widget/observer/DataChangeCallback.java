/*
 * Replacement for the data-change callback of the sticky-headers helper the app uses (not served
 * here): told when the whole adapter data set has changed.
 */
package com.widget.observer;

public interface DataChangeCallback {
    void onDataChanged();
}
