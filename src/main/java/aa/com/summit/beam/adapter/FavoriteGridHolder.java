/*
 * Keeps the name, avatar image and initials views of one favorite cell.
 */
package aa.com.summit.beam.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class FavoriteGridHolder {
    public TextView nameText;
    public ImageView avatarImage;
    public TextView initialsText;
}
