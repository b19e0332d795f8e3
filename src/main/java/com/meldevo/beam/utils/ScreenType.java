package com.meldevo.beam.utils;

/**
 * Screens the home activity can show; the name is the fragment tag given to the fragment switcher.
 */
public enum ScreenType {
    /**
     * Callers pass name() as the fragment tag, so renaming a constant changes the tag the switcher
     * sees.
     */
    CALL_HISTORY,
    MESSAGE_HISTORY,
    CONTACT_PICKER,
    KEYPAD,
    DIALER_INCALL,
    VIDEO_INCALL,
    INCOMING_VIDEO_CALL_OFFER,
    CALL_BUG_INTERMEDIATE,
    DIALOG,
    PROFILE_SETTINGS,
    PROFILE_SETUP,
    CONTACT_MAIN,
    CONTACT_PERSONAL_LIST,
    CONTACT_BUSINESS_LIST,
    CONTACT_CARD,
    CONTACT_EDIT,
    PRE_ADD_TO_CONTACT,
    UPDATE_BUSINESS_CONTACT,
    IMPORT_CONTACTS,
    MESSAGE,
    GROUP_MESSAGE_MEMBERS,
    FILE_ATTACHMENT,
    CONFIRM_CAPTURE_ATTACHMENT,
    VIEWER,
}
