/*
 * Handles a long press on a message bubble or image. It scrolls the list to the pressed row and
 * builds a standalone copy of that row by inflating the same layout without a parent and binding
 * it with the adapter's own bind methods. It then hands the pressed view, the item, the last raw
 * touch x and the copy to the controller's long-press popup. The copy's holder is built with null
 * listeners, so no click, long-click or touch handler is set on its root or bubble.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import aa.com.summit.beam.models.Message2;

import com.pelvatix.v4b.R;

class MessageLongClickListener implements OnMessageLongClickListener {

    final MessageContentAdapter adapter;

    MessageLongClickListener(MessageContentAdapter messageContentAdapter){
        this.adapter = messageContentAdapter;
    }

    @Override
    public void onItemLongClick(int position, View view, RecyclerView.ViewHolder holder) {
        // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed or the data is
        // pending; such presses and stale indexes are dropped.
        if (position < 0 || position >= adapter.items.size()) {
            return;
        }

        adapter.actionListener.scrollToPosition(position);

        Message2 item = (Message2)adapter.items.get(position);
        // Inflating with a null parent gives a detached view for the popup; the layout's root
        // layout params are not applied.
        LayoutInflater inflater = (LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A detached copy of the pressed message is built for the popup
        View popup;
        MessageViewHolder popupHolder = null;

        // Call and header holders match no branch, so popup stays null and the controller is still
        // called with it.
        if (holder instanceof TextRightViewHolder) {
            popup = inflater.inflate(R.layout.aa_message_content_right_item, null);
            popupHolder = new TextRightViewHolder(popup, null, null, null);
            adapter.bindBaseMessage(((TextRightViewHolder)popupHolder), item);
        }
        else if (holder instanceof TextLeftViewHolder) {
            popup = inflater.inflate(R.layout.aa_message_content_left_item, null);
            popupHolder = new TextLeftViewHolder(popup, null, null, null);
            adapter.bindBaseMessage(((TextLeftViewHolder)popupHolder), item);
        }
        else if (holder instanceof ImageVideoLeftViewHolder) {
            popup = inflater.inflate(R.layout.aa_message_content_image_video_left_item, null);
            popupHolder = new ImageVideoRightViewHolder(popup, null, null, null);
            adapter.bindMediaMessage(((MediaMessageViewHolder)popupHolder), item);
        }
        else if (holder instanceof ImageVideoRightViewHolder) {
            popup = inflater.inflate(R.layout.aa_message_content_image_video_right_item, null);
            popupHolder = new ImageVideoRightViewHolder(popup, null, null, null);
            adapter.bindMediaMessage(((MediaMessageViewHolder)popupHolder), item);
        }
        else if (holder instanceof UrlLeftViewHolder) {
            popup = inflater.inflate(R.layout.aa_message_content_url_left_item, null);
            popupHolder = new UrlLeftViewHolder(popup, null, null, null);
            adapter.bindUrlMessage(((UrlMessageViewHolder)popupHolder), item);
        }
        else if (holder instanceof UrlRightViewHolder) {
            popup = inflater.inflate(R.layout.aa_message_content_url_right_item, null);
            popupHolder = new UrlRightViewHolder(popup, null, null, null);
            adapter.bindUrlMessage(((UrlMessageViewHolder)popupHolder), item);
        }
        else {
            popup = null;
        }

        if (adapter.actionListener != null) {
            // touchRawX is the screen x of the most recent touch event, recorded by
            // MessageTouchListener during this press.
            adapter.actionListener.showLongPressPopup(view, item, adapter.touchRawX, popup);
        }
    }
}
