/*
 * Holds a recycled item's bounds and change flags, plus two extra fields for the item's side and
 * text.
 */
package aa.com.summit.beam.viewhelper;

import android.support.v7.widget.RecyclerView;

class MessageItemHolderInfo
extends RecyclerView.ItemAnimator.ItemHolderInfo {
    public boolean isLeftLayout;
    public String text;

    /**
     * Copies the four bounds and changeFlags from the given info; isLeftLayout and text keep their
     * defaults, false and null, until the caller sets them.
     */
    public MessageItemHolderInfo(RecyclerView.ItemAnimator.ItemHolderInfo holderInfo) {
        this.left = holderInfo.left;
        this.top = holderInfo.top;
        this.bottom = holderInfo.bottom;
        this.right = holderInfo.right;
        this.changeFlags = holderInfo.changeFlags;
    }
}
