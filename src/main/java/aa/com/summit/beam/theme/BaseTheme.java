/*
 * Dark and light base themes; ThemeWrapper only ever picks WHITE_2 or BLACK_2.
 */
package aa.com.summit.beam.theme;

public enum BaseTheme {
    // dark
    BLACK_2,
    BLACK_3,
    BLACK_4,
    BLACK_5,

    // light
    WHITE,
    WHITE_2,
    WHITE_3,
    WHITE_4,
    WHITE_5,
}
