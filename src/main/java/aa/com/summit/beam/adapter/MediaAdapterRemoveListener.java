/*
 * Forwards the tapped attachment's adapter position to MessageController, which carries out the
 * removal.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.MessageController;

class MediaAdapterRemoveListener implements MediaRemoveListener {

    final AttachmentsAdapter adapter;

    MediaAdapterRemoveListener(AttachmentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onRemoveRequested(int position) {
        MessageController.getInstance().removeAttachmentItem(position);
    }
}
