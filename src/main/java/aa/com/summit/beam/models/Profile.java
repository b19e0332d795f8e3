package aa.com.summit.beam.models;

import android.graphics.Bitmap;

/**
 * CallInfo2 with an image id and bitmap added.
 */
public class Profile extends CallInfo2 {
    public int imageId;
    public Bitmap bitmap;
}
