/*
 * Callbacks for shared call appearance changes and subscription state values.
 */
package com.meldevo.android.verizon.ims.api.controllers;

public interface SharedCallAppearanceListener {

    public abstract void onSharedCallAppearanceChanged();

    public abstract void onSharedCallAppearanceSubscriptionState(
            int i);
}
