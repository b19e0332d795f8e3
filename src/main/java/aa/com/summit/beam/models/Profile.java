package aa.com.summit.beam.models;

import android.graphics.Bitmap;

/**
 * CallInfo2 with an image id, the photo, a second phone and an email added.
 */
public class Profile extends CallInfo2 {
    public int imageId;
    public Bitmap photo;
    public String phone2;
    public String email;
}
