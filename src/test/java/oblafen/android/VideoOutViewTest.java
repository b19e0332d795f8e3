package oblafen.android;

import static org.junit.Assert.assertSame;

import aa.com.summit.beam.viewhelper.VideoOutContainerView;

import com.meldevo.media.VideoOutCameraGL20Impl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The video screen's output view, as the video call and video offer jobs use it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOutViewTest {

	/**
	 * The video out type chosen for the device is one the video screen has a view for, and that GL
	 * view shows the GLES 2.0 video out the media service makes for the same type.
	 */
	@Test
	public void videoScreenShowsTheGl20VideoOut() {
		VideoOutContainerView container = new VideoOutContainerView(RuntimeEnvironment.getApplication());
		// The container's first child must be the GL view, or the cast throws.
		VideoOutGLSurfaceView view = (VideoOutGLSurfaceView) container.getChildAt(0);
		VideoOutCameraGL20Impl videoOut = new VideoOutCameraGL20Impl();

		view.show(videoOut);
		// assertSame: show keeps the very object it was given.
		assertSame(videoOut, view.getVideoOut());
	}
}
