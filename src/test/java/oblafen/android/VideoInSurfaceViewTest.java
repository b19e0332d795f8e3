/*
 * Checks the camera preview view's reaction to the surface callbacks of its holder. Each test
 * attaches a fresh view to a set-up activity, calls the callbacks by hand, and then runs the main
 * looper so work the view posted there has run before anything is asserted.
 */
package oblafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoInListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera preview view of the video screens, with the surface callbacks its holder gives.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInSurfaceViewTest {

	/**
	 * Making the view the activity's content attaches it to a window before a test uses it.
	 */
	private static VideoInSurfaceView attachedView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VideoInSurfaceView view = new VideoInSurfaceView(activity);
		activity.setContentView(view);
		return view;
	}

	@Test
	public void autoScaleBeforeAnyCaptureLeavesTheViewAsItIs() {
		VideoInSurfaceView view = attachedView();
		view.setEnableAutoScale();

		view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, 176, 144);
		// Runs whatever surfaceChanged posted to the main looper before the width is read.
		shadowOf(Looper.getMainLooper()).idle();

		// With no capture yet the current width stays 0 even after a 176 by 144 surface.
		assertEquals(0, view.getCurrentVideoWidth());
	}

	@Test
	public void aSurfaceRecreatedAtOnceKeepsItsCamera() {
		VideoInSurfaceView view = attachedView();
		// A camera that opens no device: only what the view hands it counts here.
		VideoInCameraImpl camera = new VideoInCameraImpl() {
			@Override
			public void attachSurface(SurfaceHolder holder, String orientation, VideoInListener listener) {
			}

			@Override
			public void startPreview() {
			}
		};
		view.show(camera);
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGB_565, 176, 144);

		// Destroy is followed at once by create and change, with no looper run in between.
		view.surfaceDestroyed(holder);
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGB_565, 176, 144);
		// Advancing a second lets any task the destroy posted with a delay run before the camera
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertSame(camera, view.getVideoIn());
	}
}
