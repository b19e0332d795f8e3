package com.meldevo.media;

/**
* Interface for receiving notifications on events regarding the video in service (e.g. camera). 
*/
public interface VideoInListener 
{
    /**
     * Called by the implementation to notify that the camera is ready.
     */  
    public void onCameraReady();
    
    /**
     * Called by the implementation to notify that video resolution has changed
     */  
    public void onResolutionChanged(int width, int height);
    
    /**
     * The value is compared against Surface rotation constants, with 0 treated as portrait.
     */
    public int getDisplayRotation();
}
