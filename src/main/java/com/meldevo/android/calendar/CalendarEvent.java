/*
 * Holds one calendar event row, filled field by field by CalendarHelper.
 */
package com.meldevo.android.calendar;

public class CalendarEvent {
    int id;
    String title;
    String description;
    long startMillis;
    long endMillis;
    String location;
    String timezone;
    int availability;
}
