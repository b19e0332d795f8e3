package aa.com.summit.beam.views.serviceui;

/**
 * One row of the settings list. key identifies it, and title is optional.
 */
class SettingItem {
    public int type;
    public int choiceFlag;
    public String title;
    public String key;
    public String value;
    public String summary;

    /** Return the title, or the key name if the title is null */
    public String getDisplayName() {
        return (title != null) ? title : key;
    }

    /** Return true if keys are equal (case insensitive) */
    public boolean sameKeyAs(SettingItem other) {
        // Both keys must be non-null. Lowercasing uses the default locale.
        return other.key.toLowerCase().equals(key.toLowerCase());
    }
}
