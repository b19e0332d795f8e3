/*
 * Runs after a delay to show a newly appended attachment. If the attachment list is hidden, it
 * asks the message controller to toggle the thumbnails open. Otherwise it reports the last adapter
 * item as inserted and smoothly scrolls to it. It does nothing once the list reference has been
 * cleared.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.AttachmentsAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldevo.utils.DelayedTask;

class RecyclerAppendTask extends DelayedTask {

    final MessageController owner;

    RecyclerAppendTask(MessageController owner) {

        this.owner = owner;
    }

    @Override
    public void doRun() {

        if (owner.attachmentListRef.get() == null) {
            return;
        }

        // One less than the item count is the index of the last appended item and the position to scroll to.
        int index = ((AttachmentsAdapter) owner.attachmentAdapterRef
                .get()).getItemCount() - 1;

        // For example, after a third attachment the count is 3, so item 2 is announced and
        // scrolled to; a hidden list skips the notification and is toggled open instead.
        if ( ((RecyclerView)
                owner.attachmentListRef
                        .get()).getVisibility() != View.VISIBLE) {
            owner.toggleAttachmentThumbnails();
        } else {

            ((AttachmentsAdapter) owner.attachmentAdapterRef.get())
                    .notifyItemInserted(index);

            ((RecyclerView) owner.attachmentListRef.get())
                    .smoothScrollToPosition(index);
        }
    }
}
