/*
 * Reports no picture sizes: getPictureSizes always returns null, which CameraView handles like an
 * empty list.
 */
package com.meldevo.portal.android.camera;

import android.hardware.Camera;

import java.util.List;

public class LegacyCameraApi implements CameraApi {
	@Override
	public List getPictureSizes(final Camera.Parameters params) {
		return null;
	}
}
