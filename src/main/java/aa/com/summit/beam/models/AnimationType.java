/*
 * Animations a Message2 row can play; NONE, the default there, plays nothing.
 */
package aa.com.summit.beam.models;

public enum AnimationType {
    NONE,
    SLIDE_IN_LEFT,
    SLIDE_IN_RIGHT,
    SCALE_IN,
    TIMESTAMP_FADE_IN,
    TIMESTAMP_FADE_OUT,
    STATUS_CHANGE,
    SLIDE_OUT_LEFT,
    SLIDE_OUT_RIGHT,
    SCALE_OUT,
    HEADER_CHANGE
}
