/*
 * Accent colours; ThemeWrapper stores them and matches them by enum name.
 */
package aa.com.summit.beam.theme;

public enum ColourTheme {
    COLOR_THEME_RED,
    COLOR_THEME_BLUE,
    COLOR_THEME_GREEN,
    COLOR_THEME_PURPLE,
    COLOR_THEME_YELLOW,
}
