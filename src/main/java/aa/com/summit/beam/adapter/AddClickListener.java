/*
 * Callback for a header row's add button, given the row's adapter position.
 */
package aa.com.summit.beam.adapter;

public interface AddClickListener {
    void onAddClicked(int position);
}
