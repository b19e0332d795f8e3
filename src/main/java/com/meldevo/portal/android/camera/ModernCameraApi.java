/*
 * Returns the supported picture sizes by delegating straight to
 * Camera.Parameters.getSupportedPictureSizes.
 */
package com.meldevo.portal.android.camera;

import android.hardware.Camera;

import java.util.List;

public class ModernCameraApi implements CameraApi {

	@Override
	public List getPictureSizes(final Camera.Parameters params) {
		return params.getSupportedPictureSizes();
	}

}
