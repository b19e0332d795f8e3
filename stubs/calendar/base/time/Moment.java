/*
 * Replacement for the date-time value the app uses to group list rows by day (its library is not
 * served here): an instant in the device's time zone.
 */
package calendar.base.time;

import java.util.Calendar;

public final class Moment {

    private final long millis;

    public Moment(long millis) {
        this.millis = millis;
    }

    /** Midnight at the start of this moment's local day. */
    public Moment startOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Moment(calendar.getTimeInMillis());
    }

    public long getMillis() {
        return millis;
    }
}
