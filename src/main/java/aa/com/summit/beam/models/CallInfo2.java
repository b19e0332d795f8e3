package aa.com.summit.beam.models;

import android.text.TextUtils;

/**
 * The root item of a contact being edited (and of the user's own profile): the parts of the
 * name, the company and position. callType is set when the item stands for a call in a message
 * thread (1 received, 2 placed, 3 missed).
 */
public class CallInfo2 extends BaseItem {
    public String namePrefix;
    public String firstName;
    public String middleName;
    public String lastName;
    public String nameSuffix;
    public String fullName;
    public String company;
    public String position;
    public int callType;
    public boolean expanded;

    /** The name parts that are set, in order, separated by single spaces. */
    public String buildFullName() {
        StringBuilder name = new StringBuilder();
        // Parts join in prefix, first, middle, last, suffix order, and null or empty parts are
        // skipped, so no doubled spaces appear.
        for (String part : new String[] { namePrefix, firstName, middleName, lastName, nameSuffix }) {
            if (!TextUtils.isEmpty(part)) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                // Each part is trimmed before it is added, so first "Ann " and last " Lee" give
                // "Ann Lee".
                name.append(part.trim());
            }
        }
        return name.toString();
    }
}
