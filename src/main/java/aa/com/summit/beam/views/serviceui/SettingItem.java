package aa.com.summit.beam.views.serviceui;

/**
 * One row of the settings list. key identifies it, and label is optional.
 */
class SettingItem {
    public int index;
    public int flags;
    public String label;
    public String key;
    public String value;
    public String fallbackValue;

    /** Return the label, or the key name if the label is null */
    public String displayName() {
        return (label != null) ? label : key;
    }

    /** Return true if keys are equal (case insensitive) */
    public boolean sameKeyAs(SettingItem other) {
        // Both keys must be non-null. Lowercasing uses the default locale.
        boolean res = other.key.toLowerCase().equals(key.toLowerCase());
        return res;
    }
}
