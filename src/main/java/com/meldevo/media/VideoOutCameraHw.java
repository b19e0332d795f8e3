/*
 * Provides a MediaOutput whose orientation callback does nothing.
 */
package com.meldevo.media;

import oblafen.media.MediaOutput;

public class VideoOutCameraHw implements MediaOutput {

	@Override
	public void onPhoneOrientationChanged(int videoActivityOrientation) {

	}

}
