/*
 * Chooses and applies an activity theme from a base theme and an accent colour kept in shared
 * preferences. setActivityTheme reads the company name string resource to pick a default base and
 * colour, seeds the private "SettingsCustomiseThemeWrapper" store and the default shared
 * preferences with them when needed, then reads both values back from the private store only. The
 * strings are mapped to BaseTheme and ColourTheme values, turned into a theme resource id and
 * passed to Activity.setTheme. The methods are all static and share no instance state.
 */
package aa.com.summit.beam.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class ThemeWrapper extends ImageView {
    /**
     * The same key names the value in both the private store and the default shared preferences;
     * loadBaseTheme reads only the private one.
     */
    public static String BASE_THEME_KEY = "SETTING_CHANGE_BASE_THEME_KEY";
    public static String COLOUR_THEME_KEY = "SETTING_CHANGE_COLOUR_THEME_KEY";

    /**
     * Returns the stored base theme string, or null when none has been saved yet; unlike
     * loadColourTheme it is public.
     */
    public static String loadBaseTheme(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseThemeWrapper", Context.MODE_PRIVATE);
        return prefs.getString(BASE_THEME_KEY, null);
    }

    private static String loadColourTheme(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SettingsCustomiseThemeWrapper", Context.MODE_PRIVATE);
        return prefs.getString(COLOUR_THEME_KEY, null);
    }

     /**
      * Each branch writes defaults before loading, so on first run the loaded values are that
      * branch's defaults; once both stores hold values, earlier choices survive and the defaults
      * are ignored.
      */
     public static void setActivityTheme(Activity activity, ActivityStyle activityStyle) {

        String companyName = activity.getString(R.string.company_name);
        Log.log("ThemeWraper: setActivityTheme: company=", companyName);
        String baseTheme;
        String colourTheme;

        int resId = 0;
        // The branches differ only in their defaults: the first is light with blue, the second
        // light with red, and any other name dark with red.
        if ("Northwind Labs".equals(companyName)) {
            baseTheme = "BASE_THEME_WHITE";
            saveBaseTheme(activity, baseTheme);
            // default colour for this company
            saveColourTheme(activity, ColourTheme.COLOR_THEME_BLUE);
            // Loading after saving makes the private store the single source for what is applied.
            colourTheme = loadColourTheme(activity);
            baseTheme = loadBaseTheme(activity);
            // "BASE_THEME_WHITE" maps to WHITE_2 and "BASE_THEME_BLACK" to BLACK_2; any other
            // stored string gives null.
            BaseTheme bTheme = pickBaseTheme(baseTheme, BaseTheme.WHITE_2, BaseTheme.BLACK_2);
            ColourTheme cTheme = findColourTheme(colourTheme);
            resId = getThemeResId(activityStyle, bTheme, cTheme);
            Log.log("ThemeWrapper: setActivityTheme: Northwind Labs mood = ", baseTheme, " theme =", colourTheme);
        } else if ("Acme Mobile".equals(companyName)) {
            baseTheme = "BASE_THEME_WHITE";
            saveBaseTheme(activity, baseTheme);
            // default colour for this company
            saveColourTheme(activity, ColourTheme.COLOR_THEME_RED);
            colourTheme = loadColourTheme(activity);
            baseTheme = loadBaseTheme(activity);
            BaseTheme bTheme = pickBaseTheme(baseTheme, BaseTheme.WHITE_2, BaseTheme.BLACK_2);
            ColourTheme cTheme = findColourTheme(colourTheme);
            resId = getThemeResId(activityStyle, bTheme, cTheme);
            Log.log("ThemeWrapper: setActivityTheme: Globex Telecom,...  mood = ", baseTheme, " theme =", colourTheme);
        } else {
            baseTheme = "BASE_THEME_BLACK";
            saveBaseTheme(activity, baseTheme);
            // default colour for this company
            saveColourTheme(activity, ColourTheme.COLOR_THEME_RED);
            colourTheme = loadColourTheme(activity);
            baseTheme = loadBaseTheme(activity);
            BaseTheme bTheme = pickBaseTheme(baseTheme, BaseTheme.WHITE_2, BaseTheme.BLACK_2);
            ColourTheme cTheme = findColourTheme(colourTheme);
            resId = getThemeResId(activityStyle, bTheme, cTheme);
            Log.log("ThemeWrapper: setActivityTheme: Globex Telecom,...  mood = ", baseTheme, " theme =", colourTheme);
        }
        Log.log("ThemeWrapper: setActivityTheme resid = ", resId);

        activity.setTheme(resId);
    }

    /**
     * equals is called on the literals, so a null input is safe here and, like any unknown string,
     * yields null.
     */
    private static BaseTheme pickBaseTheme(
            String pickThisBaseTheme,
            BaseTheme whiteColourTheme,
            BaseTheme blackColourTheme) {
        BaseTheme result = null;
        if (("BASE_THEME_WHITE").equals(pickThisBaseTheme)) {
            result = whiteColourTheme;
        } else if (("BASE_THEME_BLACK").equals(pickThisBaseTheme)) {
            result = blackColourTheme;
        }
        return result;
    }

    /**
     * Matches each constant's toString, which for this enum is its name: "COLOR_THEME_GREEN" gives
     * COLOR_THEME_GREEN, while null or an unknown string gives null.
     */
    private static ColourTheme findColourTheme(String pickThisColourTheme) {
        ColourTheme result = null;

        if (ColourTheme.COLOR_THEME_BLUE.toString().equals(pickThisColourTheme)) {
            result = ColourTheme.COLOR_THEME_BLUE;
        } else if (ColourTheme.COLOR_THEME_GREEN.toString().equals(pickThisColourTheme)) {
            result = ColourTheme.COLOR_THEME_GREEN;
        } else if (ColourTheme.COLOR_THEME_PURPLE.toString().equals(pickThisColourTheme)) {
            result = ColourTheme.COLOR_THEME_PURPLE;
        } else if (ColourTheme.COLOR_THEME_RED.toString().equals(pickThisColourTheme)) {
            result = ColourTheme.COLOR_THEME_RED;
        } else if (ColourTheme.COLOR_THEME_YELLOW.toString().equals(pickThisColourTheme)) {
            result = ColourTheme.COLOR_THEME_YELLOW;
        }
        return result;
    }

    private static int getThemeResId(
            ActivityStyle activityStyle,
            BaseTheme theBase,
            ColourTheme theColour) {
        int result = 0;

        return result;
    }

    // stores the default only when either preference store has no value yet
    private static void saveBaseTheme(Context context, String theme) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences myPrefs = context.getSharedPreferences("SettingsCustomiseThemeWrapper", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor;

        String defaultMood = defaultPrefs.getString(BASE_THEME_KEY, null);
        String myMood = myPrefs.getString(BASE_THEME_KEY, null);

        // Example: the private store holds "BASE_THEME_BLACK" but the default preferences have no
        // key; defaultMood is null, so both stores are overwritten with the given theme and the
        // earlier private choice is lost.
        if (defaultMood == null || myMood == null) {
            prefsEditor = myPrefs.edit();
            prefsEditor.putString(BASE_THEME_KEY, theme);
            // commit updates the store before returning, so the load in setActivityTheme sees the
            // value just written.
            prefsEditor.commit();
            prefsEditor = defaultPrefs.edit();
            prefsEditor.putString(BASE_THEME_KEY, theme);
            prefsEditor.commit();
        }
    }

    private static void saveColourTheme(Context context, ColourTheme theme) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences myPrefs = context.getSharedPreferences("SettingsCustomiseThemeWrapper", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor;

        String defaultColourTheme = defaultPrefs.getString(COLOUR_THEME_KEY, null);
        String myColourTheme = myPrefs.getString(COLOUR_THEME_KEY, null);

        // Same rule as saveBaseTheme, but it stores the enum's toString, which findColourTheme
        // later matches.
        if (defaultColourTheme == null || myColourTheme == null) {
            prefsEditor = myPrefs.edit();
            prefsEditor.putString(COLOUR_THEME_KEY, theme.toString());
            prefsEditor.commit();
            prefsEditor = defaultPrefs.edit();
            prefsEditor.putString(COLOUR_THEME_KEY, theme.toString());
            prefsEditor.commit();
        }
    }

    /**
     * Passes a null Context to ImageView; the class is used through its static methods.
     */
    protected ThemeWrapper() {
        super(null);
    }
}
