/*
 * Callback for a label spinner choice, given the row's position and option.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.models.LabelOption;

public interface LabelChangeListener {
    void onLabelChanged(int position, LabelOption option);
}
