package aa.com.summit.beam.models;

/**
 * toString returns text, so adapters that show toString display the label.
 */
public class LabelOption {
    public String text;
    public int labelId;

    @Override
    public String toString() {
        return this.text;
    }

}
