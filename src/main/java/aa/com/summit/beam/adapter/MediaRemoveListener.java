/*
 * Callback a media row uses to ask for removal of the attachment at its adapter position.
 */
package aa.com.summit.beam.adapter;

public interface MediaRemoveListener {
    void onRemoveRequested(int position);
}
