/*
 * Handles taps on message rows by branching on the id of the tapped view. A tap on a row's root
 * layout asks the adapter's controller to schedule auto-hide. A tap on a message image looks up
 * the item at that position and, for an image or video that carries matching media, queues the
 * viewer screen with a bundle for that media's uri. A tap on the URL section opens the item's url
 * with a view intent from the current activity. Any other id is ignored.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.Message2;
import aa.com.summit.beam.models.MessageType2;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ViewerFragment;
import com.meldevo.portal.controllers.UIController;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvatix.bvolte.mms.db.MediaType;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.v4b.R;

class MessageClickListener implements OnMessageClickListener {

    final MessageContentAdapter adapter;


    MessageClickListener(MessageContentAdapter messageContentAdapter){
        this.adapter = messageContentAdapter;
    }

    @Override
    public void onItemClick(int position, View view) {
        int id = view.getId();

        if (id == R.id.message_root_layout) {
            if (adapter.actionListener != null) {
                adapter.actionListener.scheduleAutoHide();
            }
        }
        else if (id == R.id.message_image_view) {
            if (adapter.actionListener != null) {
                // The position comes from getAdapterPosition, so it indexes the adapter's live
                // item list.
                Message2 item = (Message2)adapter.getItems().get(position);
                if (item != null && item.type == MessageType2.IMAGE) {
                    MessageItem messageItem = item.messageItem;
                    // Thumbnail-only images are not opened in the viewer
                    if (messageItem != null && messageItem.media != null && messageItem.hasMedia(MediaType.IMAGE) && (messageItem.contentDisp == null || !messageItem.contentDisp.equals("Thumbnail-Section"))) {
                        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.VIEWER.name(), ViewerFragment.getImageBundle(messageItem.media.getMedia(MediaType.IMAGE).uri), true);
                    }
                }
                else if (item != null && item.type == MessageType2.VIDEO) {
                    MessageItem messageItem = item.messageItem;
                    if (messageItem != null && messageItem.media != null && messageItem.hasMedia(MediaType.VIDEO)) {
                        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.VIEWER.name(), ViewerFragment.getVideoBundle(messageItem.media.getMedia(MediaType.VIDEO).uri), true);
                    }
                }
            }
        }
        else if (id == R.id.url_section) {
            Message2 item = (Message2)adapter.getItems().get(position);
            // ACTION_VIEW lets the system choose an app for the parsed uri, such as a browser for
            // an http link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
            UIController.getCurrentActivity().startActivity(intent);
        }
    }
}
