package aa.com.summit.beam.models;

import android.content.Context;
import android.content.Intent;

/**
 * The count shown on the app's launcher icon, with the app it belongs to.
 */
public class BadgeModel {

    public int count;
    public final String packageName;
    /** The launcher activity of the app, or null when it has none. */
    public final String className;

    public BadgeModel(Context context) {
        this.packageName = context.getPackageName();
        // getLaunchIntentForPackage returns null for an app with no launcher activity, and a
        // launch intent may carry no component; either case leaves className null.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        this.className = launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : null;
    }
}
