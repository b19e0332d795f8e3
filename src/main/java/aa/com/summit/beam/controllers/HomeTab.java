/*
 * Home screen tabs, passed between screens in the EXTRA_TAB intent extra.
 */
package aa.com.summit.beam.controllers;

public enum HomeTab {
    TAB_MESSAGE_HISTORY,
    TAB_CALL_HISTORY,
}
