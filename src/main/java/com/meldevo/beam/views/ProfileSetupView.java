package com.meldevo.beam.views;

/**
 * The profile setup screen as the avatar loader sees it: told when the photo has changed.
 */
public interface ProfileSetupView {
    /**
     * Called after the avatar changes, so the label can match the new photo.
     */
    public void updatePhotoLabel();
}
