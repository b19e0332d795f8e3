/*
 * Holds the inflated views of one bubble slot. The constructor reads the slot's pixel size at
 * once, but every view getter returns null until inflate() runs. TOP inflates its own layout and
 * is the only slot that looks up a progress bar, so getProgressBar returns null for side bubbles.
 * The inflated root starts GONE.
 */
package aa.com.summit.beam.service.bubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

public class BubbleViews {
    private static String TAG = "FloatingBubble";

    private LayoutInflater inflater;
    private Context context;
    private BubblePosition position;
    private View view;
    private ProgressBar progressBar;
    private View progressBarBack;
    private TextView statusView;
    private RelativeLayout confAvatar;
    private ImageView avatarView;
    private TextView initialsView;

    private float size;
    public BubbleViews(Context context, BubblePosition position){
        this.context = context;
        this.position = position;
        if (position == BubblePosition.TOP)
            size = context.getResources().getDimensionPixelSize(R.dimen.call_bug_size);
        else
            size = context.getResources().getDimensionPixelSize(R.dimen.call_bug_size_small);
    }
    public void inflate(){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (position == BubblePosition.TOP) {
            // Inflated without a parent, so the root's XML layout params are not applied; window
            // placement comes from the WindowManager params the controller sets.
            view = inflater.inflate(R.layout.aa_call_bug_view, null);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        }else {
            view = inflater.inflate(R.layout.aa_call_bug_view_small, null);
        }
        // These ids are looked up in both layouts; findViewById returns null for any id a layout
        // lacks.
        progressBarBack = view.findViewById(R.id.progressBarBack);
        statusView = (TextView)view.findViewById(R.id.call_bug_line_status);
        avatarView = (ImageView)view.findViewById(R.id.contact_avatar);
        initialsView = (TextView)view.findViewById(R.id.contact_initials);
        confAvatar = (RelativeLayout)view.findViewById(R.id.conf_avatar);
        // The bubble begins hidden, whichever layout was inflated.
        view.setVisibility(View.GONE);

    }

    public View getView() {
        return view;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public View getProgressBarBack() {
        return progressBarBack;
    }

    public TextView getInitialsView() {
        return initialsView;
    }

    public RelativeLayout getConfAvatar() {
        return confAvatar;
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public TextView getStatusView() {
        return statusView;
    }
    /**
     * Size in pixels from getDimensionPixelSize, kept as a float.
     */
    public float getSize() {
        return size;
    }
}
