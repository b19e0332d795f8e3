/*
 * Keeps the name, avatar and call button views of one group contact row so they can be reused when
 * the row is recycled.
 */
package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GroupContactDetailHolder {
    public TextView nameText;
    public View avatarLayout;
    public ImageView avatarImage;
    public TextView initialsText;
    public ImageView callButton;
}
