package oblafen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera preview view of the video screens, with the surface callbacks its holder gives.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInSurfaceViewTest {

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
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, view.getCurrentVideoWidth());
	}
}
