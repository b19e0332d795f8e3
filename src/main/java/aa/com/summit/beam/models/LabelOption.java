/*
 * Label and type pair whose toString returns the label, or null if unset.
 */
package aa.com.summit.beam.models;

public class LabelOption {
    public String label;
    public int type;

    @Override
    public String toString() {
        return this.label;
    }

}
