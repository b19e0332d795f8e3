package aa.com.summit.beam.utils;

/**
 * Screens the splash screen can show; the name is the fragment tag given to the navigator.
 */
public enum ModalKey {
    /**
     * Renaming a constant changes its fragment tag, so a lookup by the old tag finds nothing.
     */
    WELCOME,
    PROVISIONING,
    PROFILE_SETUP,
    PERMISSION_STARTUP,
    DIALOG,
}
