/*
 * Declares a single lookup that returns the picture sizes for a set of camera parameters, as a raw
 * List.
 */
package com.meldevo.portal.android.camera;

import android.hardware.Camera;

import java.util.List;

public interface CameraApi {

	public List getPictureSizes(final Camera.Parameters params);

}
