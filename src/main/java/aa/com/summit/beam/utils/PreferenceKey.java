package aa.com.summit.beam.utils;

/**
 * Screens the incoming call activity can show; the name is the fragment tag.
 */
public enum PreferenceKey {
    /**
     * The constant's name is used as the tag, so renaming it changes the tag.
     */
    INCOMING_CALL,
}
