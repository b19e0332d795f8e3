/*
 * Inflates one of three video output layouts into this FrameLayout, chosen by the type that
 * CameraSwitcher.isUseOpenGLVideOut(false) returns: 1 selects the OpenGL ES 1.0 view, 0 the canvas
 * view and 2 the OpenGL ES 2.0 view. Both constructors run the same setup, so the child layout
 * exists as soon as the view is built. The OpenGL ES 2.0 check is only logged and does not affect
 * which layout is chosen.
 */
package aa.com.summit.beam.viewhelper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class VideoOutContainerView extends FrameLayout {

    public VideoOutContainerView(Context context) {
        super(context);
        initVideOutView();
    }

    public VideoOutContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideOutView();
    }

    private void initVideOutView() {
        Log.log("VideOutContainerView: initVideOutView isOpenGL20Supported: ", detectOpenGLES20());

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = -1;
        Log.log("VideOutContainerView: initVideOutView: context=", getContext());

        final int videOutType = CameraSwitcher.isUseOpenGLVideOut(false);
        String message = null;

        // 1 = OpenGL ES 1.0, 0 = canvas, 2 = OpenGL ES 2.0
        if(videOutType == 1) {
            message = "opengl10";
            layoutId = R.layout.aa_video_out_opengl_view;
        } else if(videOutType == 0) {
            layoutId = R.layout.aa_video_out_canvas_view;
        } else if(videOutType == 2) {
            message = "opengl20";
            layoutId = R.layout.aa_video_out_opengl20_view;
        } else {
            // Any other type fails construction, so no child layout is ever inflated.
            throw new IllegalArgumentException("unexpected video out type : " + videOutType);
        }

        // Passing attachToRoot as true adds the inflated layout as a child of this container.
        inflater.inflate(layoutId, this, true);

        // For the canvas type, message is still null here.
        Log.log("VideOutContainerView: ", message);
    }

    private boolean detectOpenGLES20() {
        ActivityManager am =
            (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        Log.log("VideOutContainerView: opengl version: ",info.reqGlEsVersion);
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
        // lower 16 bits, so 0x20000 means 2.0; for example, 0x30000 (3.0) passes and 0x10001 (1.1)
        // fails.
        return (info.reqGlEsVersion >= 0x20000);
    }

}
