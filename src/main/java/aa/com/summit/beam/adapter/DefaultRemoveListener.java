/*
 * Callback for a single-field row's remove button, given its adapter position.
 */
package aa.com.summit.beam.adapter;

public interface DefaultRemoveListener {
    void onRemoveDefault(int position);
}
