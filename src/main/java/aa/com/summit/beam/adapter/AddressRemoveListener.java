/*
 * Callback for an address row's remove button, given its adapter position.
 */
package aa.com.summit.beam.adapter;

public interface AddressRemoveListener {
    void onRemoveAddress(int position);
}
