/*
 * Callbacks for the root section's expand button, given the holder, and avatar.
 */
package aa.com.summit.beam.adapter;

public interface RootSectionListener {
    void onExpandClicked(RootSectionViewHolder holder);
    void onAvatarClicked();
}
