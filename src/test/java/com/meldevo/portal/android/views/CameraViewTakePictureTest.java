package com.meldevo.portal.android.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Taking a picture from one preview frame of the camera view. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTakePictureTest {

    @Test
    public void aPreviewFrameStopsThePreviewAndReachesThePictureCallback() {
        Camera camera = Camera.open();
        camera.startPreview();
        Camera[] taken = new Camera[1];
        // Without a view or the stack's media service the compression fails: the callback then
        // gets null data, as the handler means it to.
        Camera.PreviewCallback frameCallback = new CameraView$TakePictureViaPreviewFrame(null, (data, c) -> taken[0] = c);
        camera.setPreviewCallback(frameCallback);

        frameCallback.onPreviewFrame(new byte[64], camera);

        assertFalse(shadowOf(camera).isPreviewing());
        assertSame(camera, taken[0]);
    }
}
