/*
 * Orders setting rows so the username, password and auth-user keys come first, in that order, with
 * every other key after them.
 */
package aa.com.summit.beam.views.serviceui;

import java.util.Comparator;

class SettingItemComparator implements Comparator<Object> {

    @Override
    public int compare(Object object1, Object object2) {
        // Both arguments are cast, so the comparator accepts only SettingItem objects.
        return compareEntries((SettingItem) object1, (SettingItem) object2);
    }

    public int compareEntries(SettingItem entry1, SettingItem entry2) {
        // The subtraction cannot overflow because priorities lie in -99..0. For example,
        // IMS_USERNAME (-99) against a plain key (0) gives -99, which puts the username first.
        return priorityOf(entry1) - priorityOf(entry2);
    }

    private int priorityOf(SettingItem item) {
        final int high = -99;
        final int medium = -98;
        final int low = -97;
        final int std = 0;
        int p = std;
        if (item.key.equals("IMS_USERNAME")) {
            p = high;
        } else if (item.key.equals("IMS_PASSWORD")) {
            p = medium;
        } else if (item.key.equals("IMS_AUTH_USER")) {
            p = low;
        }
        return p;
    }
}
