/*
 * Window styles passed to ThemeWrapper.setActivityTheme when choosing an activity theme.
 */
package aa.com.summit.beam.theme;

public enum ActivityStyle {
    GENERIC,
    DIALOG,
    DIALOG_DIMMED,
    TRANSLUCENT,
    TRANSPARENT,
    FULLSCREEN,

}
