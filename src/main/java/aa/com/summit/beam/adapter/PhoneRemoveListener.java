/*
 * Callback for a phone or event row's remove button, given its position.
 */
package aa.com.summit.beam.adapter;

public interface PhoneRemoveListener {
    void onRemovePhone(int position);
}
