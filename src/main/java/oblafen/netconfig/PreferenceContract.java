/*
 * Holds the content URI through which UserPreferences reads and writes preference rows.
 */
package oblafen.netconfig;

import android.net.Uri;
import android.provider.BaseColumns;

public interface PreferenceContract extends BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://oblafen.preferences.content/preference");

}
