package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.AttachmentsAdapter;
import aa.com.summit.beam.adapter.MessageContentAdapter;
import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.images.LruImageCache;
import aa.com.summit.beam.listeners.EndlessMessageScrollListener;
import aa.com.summit.beam.listeners.MessagesQueryListener;
import aa.com.summit.beam.listeners.ThreadMessageStoreListener;
import aa.com.summit.beam.models.AnimationType;
import aa.com.summit.beam.models.Message2;
import aa.com.summit.beam.models.MessageType2;
import com.meldevo.beam.service.MessagingService;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.controllers.CACHE_TYPE;
import aa.com.summit.beam.viewhelper.MessageContentItemAnimator;
import aa.com.summit.beam.viewhelper.RecyclerViewTouchBlocker;
import aa.com.summit.beam.viewhelper.SwitchCompatCustom;
import com.meldevo.beam.views.MessageFragment;
import com.meldevo.beam.views.PreAddToContactFragment;
import com.meldevo.beam.views.ShareLocationAttachmentFragment;
import aa.com.summit.beam.threading.PriorityThreadFactory;
import aa.com.summit.beam.threading.PausableThreadPoolExecutor;
import com.meldevo.beam.messaging.tasks.AddNewCallHistoryTask;
import com.meldevo.beam.messaging.tasks.AddChunkMessagesTask;
import com.meldevo.beam.messaging.tasks.AddNewMessageToListTask;
import com.meldevo.beam.messaging.tasks.DeleteMessageFromUITask;
import com.meldevo.beam.messaging.tasks.DeleteMessageFromDatabaseTask;
import com.meldevo.beam.messaging.tasks.SendMediaMessageTask;
import com.meldevo.beam.messaging.tasks.SendTextMessageTask;
import com.meldevo.beam.messaging.tasks.UpdateMediaMessageTask;
import com.meldevo.beam.messaging.tasks.UpdateMessageTask;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cdflynn.android.library.crossview.CrossView;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.v4b.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.PhoneContact;
import oblafen.model.ContactAvatar;
import oblafen.model.ContactEntry;
import oblafen.messaging.MessageDbFacade;

/**
 * The MessageController manages the view and interactions between the message list UI,
 * and the Android SMS data.
 *
 */
public class MessageController {

    /**
     * Request codes and capture file names
     */
    public static int photoRequestCode = 1001;
    public static int videoRequestCode = 1002;
    public static int mediaRequestCode = 2003;
    public static int attachmentRequestCode = 2004;
    public static String photoFilePrefix = "Photo-";
    public static String jpegExtension = ".jpeg";
    public static String videoFilePrefix = "Video-";
    public static String mp4Extension = ".mp4";
    private static MessageController instance = null;
    final int thumbnailWidth = 150;
    final int thumbnailHeight = 150;
    BroadworksClient contactLoader;
    ArrayList recipients;
    WeakReference recyclerViewRef;
    WeakReference popupContainerRef;
    WeakReference attachmentListRef;
    WeakReference attachmentAdapterRef;
    WeakReference attachmentDrawerRef;
    WeakReference crossViewRef;
    HashMap contactMap;
    WeakReference<Activity> activityRef;
    boolean isAttachmentLoading;
    boolean isBusy;
    boolean isHideScheduled;
    private WeakReference provisioningLayoutRef;
    private WeakReference messageViewRef;
    private WeakReference adapterRef;
    private WeakReference composerRef;
    private WeakReference listenerRef;
    private WeakReference rootLayoutRef;
    private WeakReference notDefaultBannerRef;
    private WeakReference disabledBannerRef;
    private WeakReference animatorRef;
    private WeakReference switchRef;
    private WeakReference toolbarRef;
    private String pendingText;
    private String currentMode;
    private MessageDbFacade messageSender;
    private PausableThreadPoolExecutor workerPool;
    private DelayedTask autoHideTask;
    private long threadId = -1L;
    private ArrayList attachments;
    private boolean isExpanded;
    private boolean isAttachmentsOpen;
    private boolean isListEmpty;
    private boolean isMessagesLoaded;
    private boolean isMessageMode;
    private boolean isTimestampsShown;
    /**
     * Main UI handler
     */
    private Handler mainHandler = new Handler();
    boolean isThumbnailsExpanded;

    /**
     * Returns the singleton instance
     *
     * @return The singleton instance
     */
    public static MessageController getInstance() {
        // The instance is created lazily without synchronisation, so it must be first requested on
        // a single thread, such as the main thread.
        if (instance == null) {
            instance = new MessageController();
        }
        return instance;
    }

    /**
     * Returns the VMA sdk provisioning state
     *
     * @return true if provisioned
     */
    public static boolean isVmaProvisioned() {
        return ProvisioningController.getInstance().isProvisioned();
    }

    /**
     * Returns true if the app has permission to send messages, and is provisioned
     *
     * @param context The parent Context
     * @return true the message can be sent
     */
    public static boolean canSendMessage(Context context) {
        boolean isCapable = false;
        // When the app is not the default SMS app, sending is refused before the provisioning
        // state is checked.
        if (AvatarUtils.isNotDefaultSmsApp(context)) {
            Log.info("MessageController", ": isAbleToSendMsg ENHANCED=false");
        } else {
            isCapable = isVmaProvisioned();
            Log.info("MessageController", ": isAbleToSendMsg: isProv=", isCapable);
        }
        return isCapable;
    }

    /**
     * The text is held in pendingText until the first chunk of messages has loaded.
     * onAddChunkMessagesComplete then sends it, so a message typed before the conversation exists
     * is not lost.
     */
    public void startMessageLoad(String text) {
        pendingText = text;
        // start async
        ThreadMessageStoreListener storeListener = new ThreadMessageStoreListener(this);
        MessagesQueryListener queryListener = new MessagesQueryListener(this);
        ArrayList recipientList = new ArrayList();
        // Only the addresses go to the sender. Any other ContactEntry fields stay in this
        // controller for avatars and titles.
        for (ContactEntry recipient : (ArrayList<ContactEntry>) recipients) {
            recipientList.add(recipient.subtitle);
        }
        messageSender = new MessageDbFacade(getActivity(), threadId, queryListener);
        messageSender.initConversation(recipientList);
        messageSender.attachListener(storeListener);
        messageSender.startSync();
        // the start loads the first chunk
        messageSender.loadMessagesByOffset(0, 50);

        // The thread id is read back only after start(). With an id of -1, the sender resolves or
        // creates the conversation for the recipients, and the broadcast below then announces the
        // real id.
        threadId = messageSender.getThreadId();
        sendConversationBroadcast(threadId);
    }

    /**
     * Initializes the contact loading library
     */
    public void initContactLoader() {
        contactLoader = new BroadworksClient(getActivity());
    }

    /**
     * Thread pool configuration
     */
    public void initThreadPool() {
        // The pool starts from a single core thread, so the tasks that read and write the
        // adapter's item list normally run one after another. The queue holds up to
        // MAXIMUM_POOL_SIZE (100) waiting tasks.
        int nProcessorCount = 1;
        final int MAXIMUM_POOL_SIZE = 100;
        // A keep-alive of Long.MAX_VALUE keeps idle extra threads for as long as the pool lives.
        // The time unit does not change this at that magnitude.
        final long KEEP_ALIVE_TIME = Long.MAX_VALUE; // Keep alive indefinitely
        ArrayBlockingQueue workQueue = new ArrayBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);
        // The thread factory is built with the same value as the single core thread count.
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(1);

        workerPool = new PausableThreadPoolExecutor(
                nProcessorCount,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.NANOSECONDS,
                workQueue,
                threadFactory);
    }


    /**
     * This method tears down the per-conversation state. Unsent attachment files are deleted
     * first, because the attachment list is cleared and nulled further down and the file paths
     * would be lost after that.
     */
    public void reset() {

        // This call must stay ahead of attachments.clear(), because it walks the attachment list
        // to find the cached files.
        clearMediaCacheNotSent();


        if (messageSender != null) {
            messageSender.stopSync();
            messageSender.detachListener();
            messageSender = null;
        }

        if (recipients != null) {
            recipients.clear();
        }


        // -1 is the "no conversation" marker. sendMediaMessage refuses to send while the id is -1,
        // and the broadcast below publishes it so listeners know that no thread is active.
        threadId = -1;

        if (attachments != null) {
            attachments.clear();
            // Nulling the list means addAttachment and addAttachments do nothing until
            // setAttachments provides a new list.
            attachments = null;
        }

        sendConversationBroadcast(threadId);
        if (workerPool != null) {
            // shutdownNow leaves this pool unusable. initThreadPool must run again before any of
            // the execute calls in this class.
            workerPool.shutdownNow();
        }

        if (autoHideTask != null) {
            // Removing the pending callback keeps a timestamp hide from firing on a conversation
            // that has already been torn down. The isHideScheduled flag is cleared so the next
            // scheduleAutoHide can post again.
            mainHandler.removeCallbacks(autoHideTask);
            autoHideTask = null;
        }
        isHideScheduled = false;


        isAttachmentsOpen = false;


        // The image caches are rebuilt so bitmaps from the previous conversation are not reused.
        LruImageCache.getInstance().initCaches();

        isMessagesLoaded = false;

        isThumbnailsExpanded = false;

        contactMap = null;

        isListEmpty = false;
    }

    /**
     * Pause thread pool
     */
    public void pauseThreadPool() {
        Log.info("MessageController", ": pauseThreadPool");
        workerPool.pause();
    }

    /**
     * Resume thread pool
     */
    public void resumeThreadPool() {
        Log.info("MessageController", ": resumeThreadPool");
        workerPool.resume();
    }

    /**
     * Load messages using an offset cursor
     *
     * @param offset the offset
     * @param limit  the number of messages to retrieve
     */
    public void loadMessagesFromOffset(int offset, int limit) {
        Log.info("MessageController", ": loadChunkOfMessagesFromOffset: offset=", offset, " limit=", limit);
        messageSender.loadMessagesByOffset(offset, limit);
    }


    /**
     * Load messages using timestamp cursor
     *
     * @param limit the number of messages to retrieve
     */
    public void loadMessagesFromTimestamp(int limit) {
        Log.info("MessageController", ": loadChunkOfMessagesFromTimestamp: limit=", limit);

        // The paging cursor is the timestamp of the first item in the list. Items are inserted at
        // the top, so index 0 holds the oldest message loaded so far. An empty list starts from
        // the current time.
        ArrayList<Message2> items = ((MessageContentAdapter) adapterRef.get()).getItems();
        long timestamp = System.currentTimeMillis();
        if (items != null && items.size() > 0) {
            Message2 message2 = items.get(0);
            timestamp = message2.timestamp;
        }
        messageSender.loadMessagesByTimestamp(timestamp, limit);
    }


    /**
     * Called when a new chunk of messages has been loaded by the message sender thread.  We
     * process the newly retrieved messages on a background worker
     *
     * @param cursorChunk the cursor containing the messages from offset to offset+limit
     */
    public void addChunkOfMessages(Cursor cursorChunk) {
        Log.info("MessageController", ": addChunkOfMessageList");
        ArrayList<Message2> items = ((MessageContentAdapter) adapterRef.get()).getItems();
        // process messages in background worker
        AddChunkMessagesTask messageTask = new AddChunkMessagesTask(this, items, cursorChunk);
        workerPool.execute(messageTask);
    }

    /**
     * Called on main thread after the AddChunkMessagesTask chunk processing task has completed
     * update the adapter and view
     *
     * @param itemCount The number of items inserted at the top of the list
     */
    public void onAddChunkMessagesComplete(int itemCount) {
        Log.info("MessageController", ": onAddChunkMessagesComplete");

        // If the adapter or recycler view has been collected, the whole completion is skipped. In
        // that case the pending text stays queued and isMessagesLoaded stays false.
        if (adapterRef != null && adapterRef.get() != null && recyclerViewRef != null
                && recyclerViewRef.get() != null) {

            // The new messages are older ones, so they are announced as inserted at position 0.
            if (itemCount > 0) {
                ((MessageContentAdapter) adapterRef.get()).notifyItemRangeInserted(0, itemCount);
            }

            updateEmptyState();

            // if we passed off a message send while we load messages asynchronously, send now
            if (canSendMessage(getActivity())) {
                if (pendingText != null && !pendingText.equals("")) {
                    sendMessageText(pendingText);
                }
            }
            pendingText = null;

            isMessagesLoaded = true;
        }
        Log.info("MessageController", ": onAddChunkMessagesComplete: DONE");
    }

    /**
     * Send a message with only text on a background worker
     *
     * @param messageText the text in the composer EditText
     */
    public void sendMessageText(String messageText) {
        Log.info("MessageController", ": sendMessageText");
        String inputText = messageText;
        // An empty or null argument falls back to the composer's current text. A non-empty
        // argument, such as pendingText, is sent as given.
        if (composerRef.get() != null && (messageText == null || messageText.equals(""))) {
            inputText = ((EditText) (composerRef.get())).getText().toString();
        }
        SendTextMessageTask messageTask = new SendTextMessageTask(this, inputText);
        workerPool.execute(messageTask);
    }

    /**
     * Called on main thread after SendTextMessageTask send text task has completed
     * Clear the composer EditText
     */
    public void onSendMessageComplete() {
        Log.info("MessageController", ": onSendMessageComplete");

        if (composerRef.get() != null) {
            ((EditText) (composerRef.get())).setText("");
        }
        Log.info("MessageController", ": onSendMessageComplete: DONE");
    }

    /**
     * Send multimedia message on a background worker
     *
     * @param messageText the text in the composer EditText
     */
    public void sendMediaMessage(String messageText) {
        Log.info("MessageController", ": sendMediaMessage");
        // No media message is sent until a conversation id exists. Nothing is reported when the
        // call is skipped.
        if (threadId != -1) {
            String inputText = messageText;
            if (messageText == null || messageText.equals("")) {
                // This line has no null check on the composer, unlike sendMessageText, so the
                // composer must still be attached when this runs.
                inputText = ((EditText) (composerRef.get())).getText().toString();
            }
            SendMediaMessageTask messageTask = new SendMediaMessageTask(this, attachments, inputText);
            workerPool.execute(messageTask);
        }
    }

    /**
     * Called on main thread after SendMediaMessageTask has completed
     * Clear the attachments and collapse subpanel
     */
    public void onSendMediaMessageComplete() {
        Log.info("MessageController", ": onSendMediaMessageComplete");

        boolean isPreviewMode = false;
        // While the location attachment screen is visible, the attachments are kept and the
        // thumbnail drawer is left as it is. Only the composer text is cleared.
        Fragment currentFragment = HomeFragmentsViewsController.getInstance().getFragmentStack().findFragment(ScreenType.FILE_ATTACHMENT.name());
        if (currentFragment instanceof ShareLocationAttachmentFragment) {
            if (currentFragment.isVisible()) {
                isPreviewMode = true;
            }
        }

        if (!isPreviewMode) {
            if (attachments != null && attachmentAdapterRef != null) {
                // The size is read before clearing, because notifyItemRangeRemoved needs the count
                // of items that existed.
                int lastIndex = attachments.size();
                attachments.clear();
                ((AttachmentsAdapter) attachmentAdapterRef.get()).notifyItemRangeRemoved(0, lastIndex);
            }

            // The thumbnail row is collapsed only if it is showing. Toggling it while hidden would
            // grow the drawer instead.
            if (attachmentListRef.get() != null && ((RecyclerView) attachmentListRef.get()).getVisibility() == View.VISIBLE) {
                toggleAttachmentThumbnails();
            }
        }

        if (composerRef.get() != null) {
            ((EditText) composerRef.get()).setText("");
        }

        Log.info("MessageController", ": onSendMediaMessageComplete: DONE");
    }

    /**
     * Add a new incoming messages
     *
     * @param itemsAdded a list of newly added items
     */
    public void addNewMessagesInList(List itemsAdded) {

        Log.info("MessageController", ": addNewMessagesInList");

        ArrayList<Message2> items = ((MessageContentAdapter) adapterRef.get()).getItems();
        AddNewMessageToListTask messageTask = new AddNewMessageToListTask(this, items, itemsAdded);
        workerPool.execute(messageTask);

    }

    /**
     * Called on main thread after AddNewMessageToListTask has completed
     *
     * @param first       the position of the first message shown
     * @param last        the position of the last message shown
     * @param itemsAdded  the number of items added
     */
    public void onAddNewMessageComplete(int first, int last, int itemsAdded) {
        Log.info("MessageController", ": onAddNewMessageComplete");
        if (adapterRef.get() != null) {

            ((MessageContentAdapter) adapterRef.get()).notifyItemRangeInserted(last - 1, itemsAdded);
            ((MessageContentAdapter) adapterRef.get()).notifyItemChanged(first - 1);
            ((RecyclerView) recyclerViewRef.get()).scrollToPosition(last - 1);
            updateEmptyState();
        }
        Log.info("MessageController", ": onAddNewMessageComplete: DONE");
    }

    /**
     * Updates the status of a particular message bubble
     *
     * @param queryResult a SMS database query result containing information about the message type and status
     * @param newStatus   the new status of the message
     */
    public void updateStatusMessage(MessageItem queryResult, String newStatus) {
        Log.info("MessageController", ": updateStatusMessage: newStatus=", newStatus);
        ArrayList<Message2> items = ((MessageContentAdapter) adapterRef.get()).getItems();
        UpdateMessageTask statusTask = new UpdateMessageTask(this, items, queryResult, newStatus);
        workerPool.execute(statusTask);
    }

    /**
     * Called on main thread when the UpdateMessageTask has completed
     *
     * @param index The index of the message that needs update
     */
    public void onUpdateStatusComplete(int index) {
        Log.info("MessageController", ": onUpdateStatusComplete");
        if (adapterRef.get() != null) {
            // -1 means the task found no matching message, so no row is refreshed.
            if (index != -1) {
                ((MessageContentAdapter) adapterRef.get()).notifyItemChanged(index);
            }
        }
        Log.info("MessageController", ": onUpdateStatusComplete: DONE");
    }

    /**
     * Update a media message on a background worker
     *
     * @param queryResult a query result from the sms database to extract the status
     */
    public void updateMediaMessage(MessageItem queryResult) {
        Log.info("MessageController", ": updateMediaMessage ");
        ArrayList<Message2> items = ((MessageContentAdapter) adapterRef.get()).getItems();
        UpdateMediaMessageTask mediaTask = new UpdateMediaMessageTask(this, items, queryResult);
        workerPool.execute(mediaTask);
    }

    /**
     * Called on main thread when UpdateMediaMessageTask has completed
     *
     * @param mediaType the type of media message that is complete
     * @param index     the index of the media message
     */
    public void onUpdateMediaMessageComplete(MessageType2 mediaType, int index) {
        Log.info("MessageController", ": onUpdateMediaMessageComplete");

        // Only video and image updates refresh a row. Other media types are ignored here.
        if (mediaType == MessageType2.VIDEO && adapterRef.get() != null) {
            if (index != -1) {
                ((MessageContentAdapter) adapterRef.get()).notifyItemChanged(index);
            }
        } else if (mediaType == MessageType2.IMAGE && adapterRef.get() != null) {
            if (index != -1) {
                ((MessageContentAdapter) adapterRef.get()).notifyItemChanged(index);
            }
        }
        Log.info("MessageController", ": onUpdateMediaMessageComplete: DONE");
    }

    /**
     * Add a new call history item
     */
    public void addNewCallHistory() {
        Log.info("MessageController", ": addNewCallHistory");

        if (adapterRef != null && adapterRef.get() != null) {
            ArrayList<Message2> items = ((MessageContentAdapter) adapterRef.get()).getItems();
            AddNewCallHistoryTask messageTask = new AddNewCallHistoryTask(this, items);
            workerPool.execute(messageTask);
        }
    }

    /**
     * Called on main thread when the AddNewCallHistoryTask has completed
     *
     * @param last       The index of the last item added to the adapter
     * @param itemsAdded The number of items added
     */
    public void onAddNewCallHistory(int last, int itemsAdded) {
        Log.info("MessageController", ": onAddNewCallHistory");
        if (adapterRef.get() != null) {

            ((MessageContentAdapter) adapterRef.get()).notifyItemRangeInserted(last - itemsAdded, itemsAdded);
            ((RecyclerView) recyclerViewRef.get()).scrollToPosition(last - 1);
            updateEmptyState();
        }
        Log.info("MessageController", ": onAddNewCallHistory: DONE");
    }

    /**
     * Delete a message from the Android DB
     *
     * @param rowIds an array of IDs corresponding to the rows deleted
     */
    public void deleteMessagesFromDB(ArrayList rowIds) {
        Log.info("MessageController", ": deleteMessagesFromDB");
        DeleteMessageFromDatabaseTask messageTask = new DeleteMessageFromDatabaseTask(this, rowIds);
        workerPool.execute(messageTask);

    }

    /**
     * Called on main thread when the DeleteMessageFromDatabaseTask has completed
     */
    public void onDeleteMessageFromDBComplete() {
        Log.info("MessageController", ": onDeleteMessageFromDBComplete");
        if (adapterRef.get() != null) {
            ((MessageContentAdapter) adapterRef.get()).notifyDataSetChanged();
        }
        Log.info("MessageController", ": onDeleteMessageFromDBComplete: DONE");
    }

    /**
     * Delete a message from a list
     *
     * @param rowIds an array of IDs corresponding to the rows deleted
     */
    public void deleteMessagesFromList(ArrayList rowIds) {
        Log.info("MessageController", ": deleteMessagesFromList: rowIds.size=", rowIds.size());

        if (adapterRef != null && adapterRef.get() != null) {
            ArrayList<Message2> items = ((MessageContentAdapter) adapterRef.get()).getItems();
            DeleteMessageFromUITask messageTask = new DeleteMessageFromUITask(this, items, rowIds);
            workerPool.execute(messageTask);
        }
    }


    /**
     * Called from the DeleteMessageFromUITask running on a background thread so
     * we notify the list on the main thread we have changed
     *
     * @param itemsUpdated a list containing the items we changed
     * @param itemsDeleted the positions of the items we removed
     */
    public void onDeleteMessagesFromListComplete(ArrayList itemsUpdated, Set itemsDeleted) {
        Log.info("MessageController", ": onDeleteMessagesFromListComplete: itemsUpdated=", itemsUpdated.size(),
                ", itemsDeleted=", itemsDeleted.size());
        if (adapterRef.get() != null) {

            // Each removed position is announced separately, in the set's iteration order.
            for (int index : (Set<Integer>) itemsDeleted) {
                ((MessageContentAdapter) adapterRef.get()).notifyItemRemoved(index);
            }
            updateEmptyState();
        }
        Log.info("MessageController", ": onDeleteMessagesFromListComplete: DONE");
    }


    /**
     * Shows the empty view when the thread has no messages, hides it otherwise
     */
    private void updateEmptyState() {

        if (adapterRef.get() != null) {
            ArrayList items = ((MessageContentAdapter) adapterRef.get()).getItems();
            // isListEmpty keeps the empty view from being shown or hidden twice. It is shown only
            // when the list is really empty. Once shown, it is hidden on the next call whether or
            // not items have arrived, so callers run this only after items change.
            if (!isListEmpty && messageViewRef.get() != null &&
                    items != null && items.isEmpty()) {
                isListEmpty = true;
                ((MessageFragment) messageViewRef.get()).showEmptyView();
            } else if (isListEmpty && messageViewRef.get() != null) {
                isListEmpty = false;
                ((MessageFragment) messageViewRef.get()).hideEmptyView();
            }
        }
    }

    /**
     * Load a message thumbnail, bind to existing views
     *
     * @param context         the parent context
     * @param messageItem     the message we are binding to
     * @param messageImage    the image view to bind to
     * @param uri             the bitmap Uri
     * @param isVideoThumnail true if this is video thumbnail
     */
    public void setMessageImage(Context context, Message2 messageItem, ImageView messageImage, Uri uri, boolean isVideoThumnail) {
        Log.debug("MessageController", ": setMessageImage: uri=", uri, ": isVideo=", isVideoThumnail);
        // A recycled ImageView may still carry a loading task from an earlier row. That task is
        // cancelled so its bitmap cannot land in the wrong bubble.
        if (messageImage.getTag() != null) {
            // cancel previous image loading task
            MessageBitmapWorkerTask task = (MessageBitmapWorkerTask) messageImage.getTag();
            task.cancel(true);
            messageImage.clearAnimation();
        }

        Bitmap imageBitmap = LruImageCache.getInstance().getUriBitmap(uri);
        // A cached bitmap is used only for a message that has media. A null message, or one
        // without media, always reloads on a background task.
        if (imageBitmap == null || (messageItem == null || !messageItem.messageItem.hasMedia())) {
            // load bitmap on background thread
            MessageBitmapWorkerTask task = new MessageBitmapWorkerTask(this, context, messageItem, messageImage, uri, isVideoThumnail);
            task.execute();
        } else {
            int bitmapWidth = imageBitmap.getWidth();
            int bitmapHeight = imageBitmap.getHeight();
            // A square image takes the landscape layout. A zero-sized bitmap keeps the existing
            // layout params.
            if (bitmapWidth != 0 && bitmapHeight != 0 && bitmapWidth >= bitmapHeight) {
                // landscape: use the full display width
                WindowManager size = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = size.getDefaultDisplay();
                Point dimension = new Point();
                display.getSize(dimension);

                int landscapeHeight = (int) context.getResources().getDimension(R.dimen.message_media_landscape_h);
                int landscapeWidth = dimension.x;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(landscapeWidth, landscapeHeight);
                // A bottom margin of 6 dp is added when the bubble has no text body, so the image
                // does not sit flush with the next bubble. This branch reads messageItem.messageItem,
                // which is reached only when messageItem is not null.
                if (messageItem.messageItem == null || (messageItem.messageItem.body == null || messageItem.messageItem.body.equals(""))) {
                    params.setMargins(0, 0, 0, AvatarUtils.dpToPx(context, 6.0F));
                }
                messageImage.setLayoutParams(params);
            } else if (bitmapWidth != 0 && bitmapHeight != 0 && bitmapHeight > bitmapWidth) {
                int portraitHeight = (int) context.getResources().getDimension(R.dimen.message_media_portrait_h);
                int portraitWidth = (int) context.getResources().getDimension(R.dimen.message_media_portrait_w);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(portraitWidth, portraitHeight);
                if (messageItem.messageItem == null || (messageItem.messageItem.body == null || messageItem.messageItem.body.equals(""))) {
                    params.setMargins(0, 0, 0, AvatarUtils.dpToPx(context, 6.0F));
                }
                messageImage.setLayoutParams(params);
            }

            // Images no larger than the 150x150 thumbnail box are centred whole. Larger ones are
            // cropped to fill the view.
            if (imageBitmap.getWidth() <= thumbnailWidth && imageBitmap.getHeight() <= thumbnailHeight) {
                messageImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                messageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            messageImage.setImageBitmap(imageBitmap);
        }
    }


    /**
     * Bind the user avatar in the avatar view
     * Loads contact from the cache if possible, otherwise loads async in background worker
     *
     * @param messageItem The message we are binding
     * @param avatarView  The image view used to display as bitmap
     * @param nameView    The text view used to display avatar as OVAL with initials
     */
    public void bindSenderAvatar(Message2 messageItem, ImageView avatarView, TextView nameView) {
        ContactEntry sender = null;
        if (recipients != null) {
            for (ContactEntry recipient : (ArrayList<ContactEntry>) recipients) {
                // The sender is matched by exact address against the recipient list. An address
                // not in the list leaves the avatar views as they are.
                if (null == sender && messageItem.messageItem.from.equals(recipient.subtitle)) {
                    sender = recipient;
                    break;
                }
            }
        }
        if (sender != null) {
            Bitmap avatarBitmap = LruImageCache.getInstance().getBitmapById(sender.messageCount, sender.pinned);
            Drawable avatarDrawable = LruImageCache.getInstance().getDrawable(sender.title);
            // A photo bitmap takes priority over the initials drawable. When neither is cached, a
            // background task loads the contact.
            if (avatarBitmap != null || avatarDrawable != null) {
                if (avatarBitmap != null) {
                    avatarView.setImageBitmap(avatarBitmap);
                    avatarView.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.INVISIBLE);
                } else if (avatarDrawable != null) {
                    nameView.setBackground(avatarDrawable);
                    nameView.setText(AvatarUtils.getInitials(sender.title));
                    nameView.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.INVISIBLE);
                }
            } else {
                AvatarLoadTask5 task = new AvatarLoadTask5(this, getActivity(),
                        sender, avatarView, nameView, CACHE_TYPE.GROUP_MESSAGE);
                task.execute();
            }
        }
    }


    /**
     * Check if the provided address is one of the numbers of the first recipient
     *
     * @param address the number or address of the selected contact
     */
    public boolean hasRecipient(String address) {
        boolean found = false;
        // Only the phone numbers of the first recipient are searched. An empty recipient list
        // returns false.
        if (recipients.size() > 0) {
            ContactEntry firstMember = (ContactEntry) recipients.get(0);
            Iterator iterator = firstMember.getMembers().iterator();
            while (iterator.hasNext() && !found) {
                found = address.equals(((PhoneContact) iterator.next()).unformattedNumber);
            }
        }
        return found;
    }


    /**
     * Toggle between an expanded and collapsed state of a view
     *
     * @param listHeight     0 to collapse or 1 to expand the recipient list
     * @param mySwitch       The compound toggle button
     * @param compact        Text view with 'compact' mode
     * @param group          Text view with 'group' label
     * @param composerButton Layout passed to the animation listeners
     * @param list           Recipient list element in composer
     * @param listView       The recipient list view
     * @param container      Container view Layout that is resized
     * @param titleBar       The toolbar
     * @param titleText      The group recipient label
     */
    public void toggleViewMode(int listHeight, SwitchCompatCustom mySwitch, TextView compact,
                               TextView group, RelativeLayout composerButton, RelativeLayout list,
                               ListView listView, RelativeLayout container, Toolbar titleBar,
                               TextView titleText) {

        // Mode changes are ignored while the recipient list is still loading. RecipientListTask is
        // started with isAttachmentLoading set to true.
        if (!isAttachmentLoading) {


            // The toggle goes ahead only when the requested state differs from the current one: 0
            // while expanded, or 1 while collapsed. Any other listHeight counts as a change in
            // either state. isBusy blocks the toggle while an animation is running.
            if ((listHeight != 0 || isExpanded)
                    && (listHeight != 1 || !isExpanded)
                    && !isBusy) {

                // The thumbnail flag is cleared before the target heights are computed. As a
                // result, the collapse branch always uses the 100 dp height, never the 220 dp one.
                if (isThumbnailsExpanded) {
                    isThumbnailsExpanded = false;
                }

                // close
                if (isExpanded) {
                    // set to simple mode
                    mySwitch.setCheckedWithoutListener(false, (CompoundButton.OnCheckedChangeListener) messageViewRef.get());
                    compact.setTextColor(activityRef.get().getResources().getColor(R.color.keypad_switch_text_enabled_color));
                    compact.setTypeface(Typeface.DEFAULT_BOLD);
                    group.setTextColor(activityRef.get().getResources().getColor(R.color.keypad_switch_text_disabled_color));
                    group.setTypeface(Typeface.DEFAULT);
                    float maxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, activityRef.get().getResources().getDisplayMetrics());
                    float listRowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, activityRef.get().getResources().getDisplayMetrics());
                    float additionalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activityRef.get().getResources().getDisplayMetrics());
                    // The height grows by 60 dp for each recipient row. For example, 3 recipients
                    // give 40 + 180 + 20 = 240 dp when the title is shown. The result is capped at
                    // 320 dp, so 5 rows (40 + 300 + 20 = 360) are clamped to 320.
                    float growSize = listRowHeight * listView.getAdapter().getCount();
                    float baseHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activityRef.get().getResources().getDisplayMetrics());

                    float newHeight;
                    if (!isCompactMode()) {
                        titleText.setVisibility(View.VISIBLE);
                        newHeight = baseHeight + growSize + additionalPadding;
                    } else {
                        titleText.setVisibility(View.GONE);
                        newHeight = baseHeight + growSize;
                    }

                    if (newHeight > maxHeight) {
                        newHeight = maxHeight;
                    }

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            ObjectAnimator.ofFloat(list, "alpha", 1f, 0f),
                            ObjectAnimator.ofFloat(attachmentListRef.get(), "alpha", 1f, 0f));
                    set.setDuration(200);
                    set.setInterpolator(new DecelerateInterpolator());
                    set.addListener(new HideRecyclerAnimatorListener(this, list));
                    ValueAnimator anim = ValueAnimator.ofInt(container.getHeight(), (int) newHeight);
                    anim.setInterpolator(new OvershootInterpolator());
                    anim.addUpdateListener(new ContainerResizeUpdater(this, container));
                    // The alpha fade-out set is passed to the resize listener, so the two
                    // animations run in the listener's order, not together.
                    anim.addListener(new FadeInAnimatorListener2(this, set, composerButton));
                    anim.setDuration(300);

                    // soft keyboard
                    if (KeyboardController.getInstance().isKeyboardVisible()) {
                        KeyboardController.getInstance().hideKeyboard(getActivity(), (View) composerRef.get());
                        anim.setStartDelay(500);
                    }

                    anim.start();

                    if ((CrossView) crossViewRef.get() != null) {
                        ((CrossView) crossViewRef.get()).b();
                    }
                } else {

                    mySwitch.setCheckedWithoutListener(true, (CompoundButton.OnCheckedChangeListener) messageViewRef.get());
                    compact.setTextColor(activityRef.get().getResources().getColor(R.color.keypad_switch_text_disabled_color));
                    compact.setTypeface(Typeface.DEFAULT);
                    group.setTextColor(activityRef.get().getResources().getColor(R.color.keypad_switch_text_enabled_color));
                    group.setTypeface(Typeface.DEFAULT_BOLD);
                    // The collapsed height is 40 dp plus one 60 dp row, plus 120 dp while the
                    // attachment thumbnails are expanded. That gives 100 dp or 220 dp.
                    float oneMemberHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, activityRef.get().getResources().getDisplayMetrics());
                    float targetRowHeight = 0;
                    if (isThumbnailsExpanded) {
                        targetRowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, activityRef.get().getResources().getDisplayMetrics());
                    }
                    float baseHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activityRef.get().getResources().getDisplayMetrics());
                    float newHeight = baseHeight + oneMemberHeight + targetRowHeight;
                    ValueAnimator anim = ValueAnimator.ofInt(container.getHeight(), (int) newHeight);
                    anim.setInterpolator(new OvershootInterpolator());
                    anim.addUpdateListener(new ViewResizeUpdater(this, container));
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            ObjectAnimator.ofFloat(list, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(attachmentListRef.get(), "alpha", 0f, 1f));
                    set.setDuration(200);
                    set.setInterpolator(new DecelerateInterpolator());
                    anim.addListener(new SwapAnimatorListener(this, composerButton, list, set));
                    anim.setDuration(300);
                    anim.start();
                }


                // The state flips as soon as the animation starts, not when it finishes. A second
                // call during the animation sees the new state.
                isExpanded = !isExpanded;
            }
        }
    }


    public void toggleAttachmentDrawer(RelativeLayout tab, RelativeLayout container, Bundle args) {

        Log.debug("toggleAttachment: isAttachmentsDrawerOpened=", isAttachmentsOpen);

        if (!isAttachmentsOpen) {

            // Opening grows the drawer by the attachment area height from its current height.
            // Closing returns it to the fixed 40 + 60 dp base, plus one thumbnail row if the
            // thumbnails are expanded.
            float attachmentArea = activityRef.get().getResources().getDimensionPixelSize(R.dimen.message_attachment_area_height);
            ValueAnimator anim = ValueAnimator.ofInt(((RelativeLayout) attachmentDrawerRef.get()).getHeight(),
                    ((RelativeLayout) attachmentDrawerRef.get()).getHeight() + Math.round(attachmentArea));
            anim.setInterpolator(new OvershootInterpolator());
            anim.addUpdateListener(new ContainerResizeAnimator(this));
            anim.addListener(new CrossViewFadeListener(this, tab));
            anim.setDuration(300);


            // soft keyboard
            if (KeyboardController.getInstance().isKeyboardVisible()) {
                KeyboardController.getInstance().hideKeyboard(getActivity(), (View) composerRef.get());
                anim.setStartDelay(500);
            }

            anim.start();

        } else {

            float targetRowHeight = 0;
            if (isThumbnailsExpanded) {
                targetRowHeight = activityRef.get().getResources().getDimensionPixelSize(R.dimen.message_attachment_thumbnail_size);
            }

            float oneMemberHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, activityRef.get().getResources().getDisplayMetrics());
            float baseHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activityRef.get().getResources().getDisplayMetrics());
            float newHeight = baseHeight + oneMemberHeight + targetRowHeight;

            ValueAnimator anim = ValueAnimator.ofInt(((RelativeLayout) attachmentDrawerRef.get()).getHeight(), (int) newHeight);
            anim.setInterpolator(new OvershootInterpolator());
            anim.addUpdateListener(new ContainerResizeAnimatorAlt(this));
            anim.addListener(new SharingFadeListener(this, tab, args, container));
            anim.setDuration(300);
            anim.start();
        }
        // The open flag flips at once, before the animation ends, just as in toggleViewMode.
        isAttachmentsOpen = !isAttachmentsOpen;
    }


    /**
     * Show the plus icon in the composer bar after closing sharing area
     */
    public void showComposerPlusButton() {
        if (!(attachmentDrawerRef.get() == null)) {
            RelativeLayout tabArea = (RelativeLayout) ((RelativeLayout) attachmentDrawerRef.get()).findViewById(R.id.composer_area);
            View plusButton = tabArea.findViewById(R.id.composer_plus_button);
            if (plusButton.getVisibility() != View.VISIBLE) {
                tabArea.findViewById(R.id.sharing_close_button).setVisibility(View.GONE);

                plusButton.setVisibility(View.VISIBLE);
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(200);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                plusButton.startAnimation(fadeIn);
            }
        }
    }


    /**
     * Expands or collapses the recycler view inside the attachment drawer to
     * preview attachment thumbnails
     */
    final void toggleAttachmentThumbnails() {
        if (!isThumbnailsExpanded) {
            float targetRowHeight = activityRef.get().getResources().getDimensionPixelSize(R.dimen.message_attachment_thumbnail_size);
            // The drawer grows or shrinks by exactly one thumbnail row from its current height.
            // The flag below must stay in step with the real height, or a later toggle would push
            // the drawer past its intended size.
            int growth = ((RelativeLayout) attachmentDrawerRef.get()).getHeight() + (int) targetRowHeight;
            ValueAnimator anim = ValueAnimator.ofInt(((RelativeLayout) attachmentDrawerRef.get()).getHeight(), growth);
            anim.setInterpolator(new OvershootInterpolator());
            anim.addUpdateListener(new ResizeHeightListener(this));
            anim.addListener(new FadeInRecyclerListener(this));
            anim.setDuration(300);

            // soft keyboard
            if (KeyboardController.getInstance().isKeyboardVisible()) {
                KeyboardController.getInstance().hideKeyboard(getActivity(), (View) composerRef.get());
                anim.setStartDelay(500);
            }

            anim.start();

        } else {
            float targetRowHeight = activityRef.get().getResources().getDimensionPixelSize(R.dimen.message_attachment_thumbnail_size);
            int shrinkage = ((RelativeLayout) attachmentDrawerRef.get()).getHeight() - (int) targetRowHeight;
            ValueAnimator anim = ValueAnimator.ofInt(((RelativeLayout) attachmentDrawerRef.get()).getHeight(), shrinkage);
            anim.setInterpolator(new OvershootInterpolator());
            anim.addUpdateListener(new ResizeHeightListener2(this));
            anim.addListener(new FadeOutRecyclerListener(this));
            anim.setDuration(300);
            anim.start();
        }
        isThumbnailsExpanded = !isThumbnailsExpanded;
    }


    /**
     * Refreshes the attachment list and scrolls to end
     */
    public void refreshAttachmentList() {
        Log.debug("MessageController", " refreshAttachmentList:");
        if (attachmentAdapterRef.get() != null && attachmentListRef.get() != null && messageViewRef.get() != null) {

            // An open attachment drawer is closed first. The 400 ms delay lets that close start
            // before the list refreshes and scrolls to the new item.
            if (isAttachmentsOpen) {
                ((MessageFragment) messageViewRef.get()).handleToggleAttachment(null);
            }

            // refresh and scroll the list after a short delay
            mainHandler.postDelayed(new RecyclerAppendTask(this), 400L);
        }
    }


    /**
     * Removes an attachment from the drawer
     *
     * @param id the tag id (idx)
     */
    public void removeAttachmentItem(int id) {
        Log.debug("MessageController", ": removeAttachmentItem: position=", id);
        // an invalid position is caught and logged
        try {
            if (attachments != null) {
                ContactAvatar attachmentItem = (ContactAvatar) attachments.get(id);
                if (attachmentItem != null) {
                    Log.debug("MessageController", ": removeAttachmentItem: attachmentItem.uri=", attachmentItem.uri);
                    // The cached copy of the attachment file is deleted together with the list
                    // entry. A later send therefore cannot use this file.
                    File fileToDelete = new File(attachmentItem.uri.getPath());
                    if (fileToDelete.exists()) {
                        Log.debug("MessageController", ": removeAttachmentItem: attachmentItem DELETED IN CACHE");
                        fileToDelete.delete();
                    }
                    attachments.remove(id);
                }
                ((AttachmentsAdapter) attachmentAdapterRef.get()).notifyItemRemoved(id);
                // When the last attachment is removed, the thumbnail row collapses. The send
                // button then stays enabled only if the composer still holds text.
                if (attachments.size() == 0) {
                    toggleAttachmentThumbnails();
                    ((MessageFragment) messageViewRef.get()).setSendButtonEnabled(((EditText) composerRef.get()).getText().length() > 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set the contact name section of the toolbar
     * @param titleView the title view to display contact recipient list
     */
    public void updateConversationTitle(TextView titleView) {

        String names = "";
        // One recipient shows that recipient's name, and two show both names joined. Three or more
        // show a count, for example "4 " followed by the group label. An empty list leaves the
        // title blank.
        if (recipients.size() == 1) {
            ContactEntry firstMember = (ContactEntry) recipients.get(0);
            names = firstMember.title;
        } else if (recipients.size() == 2) {
            ContactEntry firstMember = (ContactEntry) recipients.get(0);
            ContactEntry secondMember = (ContactEntry) recipients.get(1);
            names = AvatarUtils.joinNames(firstMember.title, secondMember.title);
        } else if (recipients.size() >= 3) {
            names = recipients.size() + " " + activityRef.get().getString(R.string.messaging_member_group);
        }
        titleView.setText(names);
    }

    /**
     * Bind the recipient avatars in the composer toolbar
     *
     * @param profilePic1 first image view
     * @param nameBubble1 first text view
     * @param profilePic2 second image view
     * @param nameBubble2 second text view
     */
    public void bindRecipientAvatars(ImageView profilePic1, TextView nameBubble1,
                                     ImageView profilePic2, TextView nameBubble2) {
        int count = 0;
        for (ContactEntry recipient : (ArrayList<ContactEntry>) recipients) {
            Bitmap avatarBitmap = ImageCache.getInstance().getBitmapById(recipient.messageCount, recipient.pinned);
            Drawable avatarDrawable = ImageCache.getInstance().getAvatarDrawable(recipient.title);
            if (avatarBitmap != null || avatarDrawable != null) {
                if (avatarBitmap != null) {
                    // Only the first two recipients get avatar views. Recipients after that are
                    // counted but not shown.
                    if (count == 0) {
                        profilePic1.setVisibility(View.VISIBLE);
                        profilePic1.setImageBitmap(avatarBitmap);
                    } else if (count == 1) {
                        profilePic2.setVisibility(View.VISIBLE);
                        profilePic2.setImageBitmap(avatarBitmap);
                    }
                } else if (avatarDrawable != null) {
                    if (count == 0) {
                        nameBubble1.setVisibility(View.VISIBLE);
                        nameBubble1.setBackground(avatarDrawable);
                        nameBubble1.setText(AvatarUtils.getInitials(recipient.title));
                    } else if (count == 1) {
                        nameBubble2.setVisibility(View.VISIBLE);
                        nameBubble2.setBackground(avatarDrawable);
                        nameBubble2.setText(AvatarUtils.getInitials(recipient.title));
                    }
                }
            } else {
                if (count == 0) {
                    AvatarLoadTask5 task = new AvatarLoadTask5(this, getActivity(), recipient, profilePic1, nameBubble1,
                            CACHE_TYPE.CONTACT);
                    task.execute();
                } else if (count == 1) {
                    AvatarLoadTask5 task = new AvatarLoadTask5(this, getActivity(), recipient, profilePic2, nameBubble2,
                            CACHE_TYPE.CONTACT);
                    task.execute();
                }
            }
            ++count;
        }
        // The contact map is replaced with an empty map every time the avatars are bound.
        contactMap = new HashMap();
    }


    /**
     * Update the avatar of a recipient
     *
     * @param context    parent context
     * @param recipient  the recipient
     * @param profilePic a image view used to single bitmap
     * @param nameBubble a text view used to display the letter initials
     */
    public void bindRecipientAvatar(Context context, ContactEntry recipient, ImageView profilePic, TextView nameBubble) {
        // get or create avatar
        Bitmap avatarBitmap = ImageCache.getInstance().getBitmapById(recipient.messageCount, recipient.pinned);
        Drawable avatarDrawable = ImageCache.getInstance().getAvatarDrawable(recipient.title);
        // A recipient whose photo has not been loaded yet is always reloaded, even when an
        // initials drawable is cached. A placeholder therefore does not hide a photo that arrives
        // later.
        if (avatarBitmap == null && avatarDrawable == null || !recipient.active) {
            AvatarLoadTask5 task = new AvatarLoadTask5(this, context, recipient,
                    profilePic, nameBubble, CACHE_TYPE.CONTACT);
            task.execute();
        } else {
            if (avatarBitmap != null) {
                profilePic.setVisibility(View.VISIBLE);
                profilePic.setImageBitmap(avatarBitmap);
            } else if (avatarDrawable != null) {
                nameBubble.setVisibility(View.VISIBLE);
                nameBubble.setBackground(avatarDrawable);
                nameBubble.setText(AvatarUtils.getInitials(recipient.title));
            }
        }
    }

    /**
     * Load the image thumbnail in the background
     *
     * @param thumbnail the thumbnail view
     * @param uri       the file uri
     */
    public void loadImageThumbnail(ImageView thumbnail, Uri uri) {
        int thumbSize = activityRef.get().getResources().getDimensionPixelSize(R.dimen.message_attachment_thumbnail_size);
        ThumbnailLoadTask imageTask = new ThumbnailLoadTask(this, thumbnail, uri, thumbSize);
        imageTask.execute();
    }


    /**
     * Load the video thumbnail in the background
     *
     * @param thumbnail the thumnail view
     * @param uri       the file uri
     */
    public void loadVideoThumbnail(ImageView thumbnail, Uri uri) {
        BitmapLoadTask videoTask = new BitmapLoadTask(this, thumbnail, uri);
        videoTask.execute();
    }


    /**
     * Binds the contact items in the recipient list at the top of the compose window
     *
     * @param context the parent context
     */
    public void loadRecipientList(Context context, ArrayList checkedRecipients, ListView listView) {

        isAttachmentLoading = true;
        FillPhoneNumberListTask pluginTask = new FillPhoneNumberListTask(this, context, checkedRecipients, listView);
        pluginTask.execute();
    }

    /**
     * Shows all timestamps and schedules a task after five seconds
     */
    public void scheduleAutoHide() {
        // Only one auto-hide runs at a time. A call while one is pending neither resets the 5 s
        // timer nor shows the timestamps again.
        if (!isHideScheduled) {
            isHideScheduled = true;

            setAllTimestampsVisible(true);
            autoHideTask = new ResetFlagTask(this);
            mainHandler.postDelayed(autoHideTask, 5000);
        }
    }

    /**
     * Start scrolling the list to the specified position
     *
     * @param position The index of the item in list
     */
    public void scrollToPosition(int position) {

        ((RecyclerView) recyclerViewRef.get()).scrollToPosition(position);
    }


    /**
     * Display the long press popup for a message, hiding the keyboard first
     *
     * @param anchor  The view of the long pressed message in the list
     * @param message The message associated with the click
     * @param id      The index of the message
     */
    public void showLongPressPopup(View anchor, Message2 message, int id, View container) {

        // The popup is shown after 100 ms, or after 500 ms when the keyboard has to close first.
        // This lets the layout settle before the anchor position is read.
        int delay = 100;
        if (KeyboardController.getInstance().isKeyboardVisible()) {
            delay = 500;
            KeyboardController.getInstance().hideKeyboard(getActivity(), (View) composerRef.get());
        }

        mainHandler.postDelayed(new PopupShowTask(this, anchor, message, id, container), delay);
    }

    /**
     * A popup window is shown above the selected message bubble to add action options
     *
     * @param anchor  The anchoring view of the message that was selected
     * @param message a copy of the message itself
     * @param id      the index of the message in the list
     */
    final void showLongPressMenu(View anchor, Message2 message, int id, View container) {

        // immobilize the recycler view
        RecyclerViewTouchBlocker blocker = new RecyclerViewTouchBlocker();
        ((RecyclerView) recyclerViewRef.get()).addOnItemTouchListener(blocker);

        RelativeLayout subView = (RelativeLayout) container.findViewById(R.id.message_bubble_layout);

        // set location
        container.setY(anchor.getY());
        ((RelativeLayout) popupContainerRef.get()).addView(container);

        int height = Math.round(activityRef.get().getResources().getDimension(R.dimen.message_long_pressed_popup_h));
        int width = Math.round(activityRef.get().getResources().getDimension(R.dimen.message_long_pressed_popup_w));
        ((RelativeLayout) popupContainerRef.get()).setVisibility(View.VISIBLE);

        // fade in the popup container
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        ((RelativeLayout) popupContainerRef.get()).startAnimation(fadeIn);


        // open popup window
        LayoutInflater inflater = (LayoutInflater) activityRef.get()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.aa_message_popup, null);
        ListView listMenu = (ListView) popupView.findViewById(R.id.message_popup_list);
        ImageView arrow = (ImageView) popupView.findViewById(R.id.message_popup_arrow);
        PopupWindow popupWindow = new PopupWindow((Context) activityRef.get());
        // A PopupWindow needs a background for outside touches to dismiss it, so an empty drawable
        // is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setContentView(popupView);

        // add the items
        String[] items = activityRef.get().getResources().getStringArray(R.array.message_long_click);
        ArrayAdapter<String> adapter = new ArrayAdapter((Context) activityRef.get(), R.layout.aa_message_content_long_click_item, items);
        listMenu.setAdapter(adapter);


        // set bubble location
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ArrowPositionListener(this, container,
                subView, message, id, width, popupWindow, arrow, listMenu));
        popupWindow.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ArrowOffsetListener(this, popupWindow, arrow, id));
        popupWindow.setOnDismissListener(new PopupDismissListener(this, blocker, container));


        // popup has been inflated, so we need to set the on click listeners
        listMenu.setOnItemClickListener(new PopupItemClickListener(this, popupWindow, message));
    }

    /**
     * Copies the text into the clipboard and shows a toast
     *
     * @param messageText the text to copy into the clipboard
     */
    void copyToClipboard(String messageText) {
        if (activityRef.get() != null) {
            ClipboardManager clipboard = (ClipboardManager)
                    activityRef.get().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", messageText);
            clipboard.setPrimaryClip(clip);
            Toast.makeText((Context) activityRef.get(), activityRef.get().getText(R.string.message_clipboard_toast_text), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Set all date and time fields to visible (or collapsed)
     *
     * @param visible true when they are made visible
     */
    private void setAllTimestampsVisible(boolean visible) {
        if (!(adapterRef == null || adapterRef.get() == null)) {

            int x = 0;
            ArrayList<Message2> items = ((MessageContentAdapter) adapterRef.get()).getItems();
            for (Message2 item : items) {

                // Headers, pending messages and failed messages keep their own timestamp state.
                // Only settled messages are animated. x tracks the adapter position so that each
                // changed row is notified.
                if (item.type != MessageType2.HEADER && (!item.pending) && (!item.failed)) {
                    item.showTimestamp = visible;
                    item.timestampAnimated = visible;
                    item.animation = visible ? AnimationType.TIMESTAMP_FADE_IN : AnimationType.TIMESTAMP_FADE_OUT;
                    ((MessageContentAdapter) adapterRef.get()).notifyItemChanged(x);
                }
                ++x;
            }
        }
    }

    /**
     * Broadcast the active conversation id
     *
     * @param threadId The conversation id
     */
    private void sendConversationBroadcast(long threadId) {

        Intent intent = new Intent();
        intent.setAction(MessagingService.ACTION_SET_OPENED_THREAD_ID);
        intent.putExtra(MessagingService.EXTRA_CURRENT_OPENED_THREAD_ID, threadId);
        // The application context is used, so the broadcast still goes out after the activity is
        // gone, for example during reset.
        UIController.getAppContext().sendBroadcast(intent);
    }

    /**
     * Launch camera to capture a new photo attachment
     */
    public void launchCameraCapture() {

        File root = AvatarUtils.getOutputDir(getActivity());
        File mediaFile = new File(root, CaptureAttachmentController.PICTURE_TEMP_FILE);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
        ((MessageFragment) messageViewRef.get()).startActivityForResult(intent, photoRequestCode);
    }

    /**
     * Launch capture video attachment
     */
    public void launchVideoCapture() {

        File root = AvatarUtils.getOutputDir(getActivity());
        File mediaFile = new File(root, CaptureAttachmentController.VIDEO_TEMP_FILE);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
        ((MessageFragment) messageViewRef.get()).startActivityForResult(intent, videoRequestCode);
    }

    /**
     * Sort the selected media into image and video attachments and process them
     *
     * @param mediaList the items selected
     */
    public void handleMediaAttachments(ArrayList mediaList) {

        ArrayList<ContactAvatar> imageAttachments = new ArrayList<ContactAvatar>();
        ArrayList<ContactAvatar> videoAttachments = new ArrayList<ContactAvatar>();
        ArrayList<Uri> liveVideoList = new ArrayList<Uri>();

        for (Uri mediaUri : (ArrayList<Uri>) mediaList) {
            Log.debug("MessageController", ": handleMediaAttachment: mediaUri=", mediaUri);
            String mimeType = getMimeType(mediaUri);
            if (mimeType == null) {
                mimeType = "";
            }
            // Live URIs are passed on as they are, with no local file lookup. For other URIs, a
            // readable file path is used first, and the content resolver is the fallback.
            if (AvatarUtils.isLiveUri(mediaUri.toString())) {
                Log.debug("MessageController", ": handleMediaAttachment: isLiveUri");
                if (mimeType.contains("video")) {
                    Log.debug("MessageController", ": handleMediaAttachment: isLiveUri=video");
                    liveVideoList.add(mediaUri);
                } else if (mimeType.contains("image")) {
                    Log.debug("MessageController", ": handleMediaAttachment: isLiveUri=image");
                    ContactAvatar imageItem = new ContactAvatar();
                    imageItem.uri = mediaUri;
                    // size 1 marks an image and 2 marks a video. These are the same values
                    // used for the video items below.
                    imageItem.size = 1;
                    imageAttachments.add(imageItem);
                }
            } else {
                Log.debug("MessageController", ": handleMediaAttachment: is NOT LiveUri");
                String attachmentFilePath = null;
                File mediaFile = new File(mediaUri.getPath());
                if (mediaFile != null && mediaFile.exists()) {
                    attachmentFilePath = mediaFile.getAbsolutePath();
                } else {
                    // open using content resolver
                    attachmentFilePath = getFilePathFromUri(mediaUri, mimeType);
                    if (attachmentFilePath != null) {
                        mediaFile = new File(attachmentFilePath);
                    }
                }
                Log.debug("MessageController", ": handleMediaAttachment: is NOT LiveUri: path=", attachmentFilePath);
                if (mimeType.contains("image")) {
                    Log.debug("MessageController", ": handleMediaAttachment: is NOT LiveUri=image");
                    ContactAvatar imageItem = new ContactAvatar();
                    // A null path leaves the item's uri unset, but the item is still added to the
                    // batch.
                    if (attachmentFilePath != null) {
                        imageItem.uri = Uri.fromFile(mediaFile);
                    }
                    imageItem.size = 1;
                    imageAttachments.add(imageItem);
                } else if (mimeType.contains("video")) {
                    Log.debug("MessageController", ": handleMediaAttachment: is NOT LiveUri=video");
                    ContactAvatar videoItem = new ContactAvatar();
                    if (attachmentFilePath != null) {
                        videoItem.uri = Uri.fromFile(mediaFile);
                    }
                    videoItem.size = 2;
                    videoAttachments.add(videoItem);
                }
            }
        }
        if (imageAttachments.size() > 0) {
            MediaCompressTask mediaAttachmentTask = new MediaCompressTask(this, imageAttachments, false);
            // Images and resolved videos are handled on plain threads, outside the worker pool, so
            // attachment work does not wait behind message tasks.
            new Thread(mediaAttachmentTask).start();
        }
        // only the first live video uri is processed
        if (liveVideoList.size() > 0) {
            FileCopyTask liveVideoTask = new FileCopyTask(this, liveVideoList.get(0));
            liveVideoTask.execute();
        }
        // resolved video files are attached in one batch
        if (videoAttachments.size() > 0) {
            MediaCompressTask mediaAttachmentTask = new MediaCompressTask(this, videoAttachments, true);
            new Thread(mediaAttachmentTask).start();
        }
    }

    public long getThreadId() {
        return threadId;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerViewRef = new WeakReference(recyclerView);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    public void setMessageView(MessageFragment messageView) {
        messageViewRef = new WeakReference(messageView);
    }

    public void setCreateType(String mode) {
        currentMode = mode;
    }

    public boolean isMessageMode() {
        return isMessageMode;
    }

    public void setMessageMode(boolean isMessageMode) {
        this.isMessageMode = isMessageMode;
    }

    /**
     * The text is sent once the first chunk of messages has loaded, as in startMessageLoad.
     */
    public void setSentMessage(String text) {
        pendingText = text;
    }

    /**
     * Starts the worker pool and the contact loader for a new conversation.
     */
    public void initialize() {
        initThreadPool();
        initContactLoader();
    }

    /**
     * Shows the banners and enables the composer views as the messaging state now allows.
     */
    public void refreshViews() {
        refreshNotDefaultBanner();
        refreshDisabledBanner();
        refreshVmaViews();
    }

    /**
     * New views start with the timestamps hidden, so the toggle starts from hidden too.
     */
    public void setupViews() {
        isTimestampsShown = false;
    }

    /**
     * The disabled banner shows while VMA is not provisioned; a click starts the subscriber check.
     */
    public void handleMessagingDisabledBannerClick() {
        ProvisioningController.getInstance().checkVmaSubscriber();
    }

    public void toggleTimestamps() {
        isTimestampsShown = !isTimestampsShown;
        setAllTimestampsVisible(isTimestampsShown);
    }

    public MessageDbFacade getMessageSender() {
        return messageSender;
    }

    public ArrayList getRecipients() {
        return recipients;
    }

    public void setRecipients(ArrayList recipients) {
        this.recipients = recipients;
    }

    /**
     * The two one-to-one create types count as compact. The three group types count as group. Any
     * other type, or null, is neither.
     */
    public boolean isCompactMode() {
        return MessageFragment.CREATE_1TO1_CONTACT_TYPE.equals(currentMode) || MessageFragment.CREATE_1TO1_UNKNOWN_TYPE.equals(currentMode);
    }

    public boolean isGroupMode() {
        return MessageFragment.CREATE_GROUP_CONTACT_TYPE.equals(currentMode) || MessageFragment.CREATE_GROUP_UNKNOWN_TYPE.equals(currentMode) || MessageFragment.CREATE_GROUP_MIXED_TYPE.equals(currentMode);
    }

    public boolean isOneToOneUnknown() {
        return MessageFragment.CREATE_1TO1_UNKNOWN_TYPE.equals(currentMode);
    }

    public boolean isOneToOneContact() {
        return MessageFragment.CREATE_1TO1_CONTACT_TYPE.equals(currentMode);
    }

    public boolean isGroupContact() {
        return MessageFragment.CREATE_GROUP_CONTACT_TYPE.equals(currentMode);
    }

    public boolean isGroupUnknown() {
        return MessageFragment.CREATE_GROUP_UNKNOWN_TYPE.equals(currentMode);
    }

    public boolean isGroupMixed() {
        return MessageFragment.CREATE_GROUP_MIXED_TYPE.equals(currentMode);
    }

    public boolean getExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setAdapter(MessageContentAdapter adapter) {
        adapterRef = new WeakReference(adapter);
    }

    public void setTopBarAvatarCenterArea(RelativeLayout rootLayout) {
        rootLayoutRef = new WeakReference(rootLayout);
    }

    public void setToolbar(Toolbar toolbar) {
        toolbarRef = new WeakReference(toolbar);
    }

    public void setComposer(EditText composer) {
        composerRef = new WeakReference(composer);
    }

    public void setFadeView(RelativeLayout popupContainer) {
        popupContainerRef = new WeakReference(popupContainer);
    }

    public void setTopBarArea(RelativeLayout provisioningLayout) {
        provisioningLayoutRef = new WeakReference(provisioningLayout);
    }

    public void setNotDefaultBanner(View notDefaultBanner) {
        notDefaultBannerRef = new WeakReference(notDefaultBanner);
    }

    public void setDisabledBanner(View disabledBanner) {
        disabledBannerRef = new WeakReference(disabledBanner);
    }

    public void setAnimator(MessageContentItemAnimator animator) {
        animatorRef = new WeakReference(animator);
    }

    public void setListener(EndlessMessageScrollListener listener) {
        listenerRef = new WeakReference(listener);
    }

    public boolean isAttachmentsOpen() {
        return isAttachmentsOpen;
    }

    public void setAttachmentsOpen(boolean isAttachmentsDrawerOpened) {
        this.isAttachmentsOpen = isAttachmentsDrawerOpened;
    }

    public void addAttachment(ContactAvatar attachmentItem) {
        if (attachments != null) {
            attachments.add(attachmentItem);
            refreshAttachmentList();
            ((MessageFragment) messageViewRef.get()).setSendButtonEnabled(true);
        }
    }

    public void addAttachments(ArrayList attachmentList) {
        if (attachments != null) {
            attachments.addAll(attachmentList);
            refreshAttachmentList();
            ((MessageFragment) messageViewRef.get()).setSendButtonEnabled(true);
        }
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    public void setAttachmentList(RecyclerView attachments) {
        attachmentListRef = new WeakReference(attachments);
    }

    public void setAttachmentAdapter(AttachmentsAdapter adapter) {
        attachmentAdapterRef = new WeakReference(adapter);
    }

    public void setFullBottomBarArea(RelativeLayout drawer) {
        attachmentDrawerRef = new WeakReference(drawer);
    }

    public boolean isMessagesLoaded() {
        return isMessagesLoaded;
    }

    public void setSwitch(SwitchCompatCustom mySwitch) {
        this.switchRef = new WeakReference(mySwitch);
    }

    /**
     * Returns true if there are selected attachments
     */
    public boolean hasAttachments() {
        return (attachments != null && !attachments.isEmpty());
    }

    public String getFilePathFromUri(Uri mediaUri, String mimeType) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(getActivity(), mediaUri)) {
            if (mimeType.contains("image")) {
                // open using content resolver
                String wholeID = DocumentsContract.getDocumentId(mediaUri);
                // A document id has the form "type:number". The part after the colon is the
                // MediaStore row id, for example "image:42" gives "42". An id with no colon throws
                // an exception.
                String id = wholeID.split(":")[1];
                String[] column = {MediaStore.Images.Media.DATA};
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor cursor =
                        getActivity().getContentResolver().
                                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        column, sel, new String[]{id}, null);

                int columnIndex = cursor.getColumnIndex(column[0]);
                // A row that cannot be found leaves the path null.
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            } else if (mimeType.contains("video")) {
                // open using content resolver
                String wholeID = DocumentsContract.getDocumentId(mediaUri);
                String id = wholeID.split(":")[1];
                String[] column = {MediaStore.Video.Media.DATA};
                String sel = MediaStore.Video.Media._ID + "=?";
                Cursor cursor =
                        getActivity().getContentResolver().
                                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        column, sel, new String[]{id}, null);
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else {
            // A URI that is not a document URI is queried directly, and the image DATA column is
            // read whatever the media type.
            Cursor cursor = getActivity().getContentResolver().query(Uri.parse(mediaUri.toString()), null, null, null, null);
            if (cursor.moveToNext()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index != -1) {
                    filePath = cursor.getString(column_index);
                }
            }
            cursor.close();
        }
        return filePath;
    }

    public String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getActivity().getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    public Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bm = null;
        try {
            // Any failure to load the bitmap is logged and returns null.
            bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bm;
    }

    public Bitmap getVideoFrame(Uri mediaUri) {
        Bitmap bm = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getActivity(), mediaUri);
            byte[] rawArt;
            Bitmap art = null;
            rawArt = retriever.getEmbeddedPicture();
            if (null != rawArt) {
                art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
            }

            // Embedded artwork is preferred. Otherwise a frame near the start of the video is
            // used. Any failure returns null.
            bm = art == null ? retriever.getFrameAtTime() : art;
            retriever.release();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return bm;
    }

    /**
     * Calculates the sample size for decoding an image at the requested size
     * and sets the preferred config to RGB_565
     *
     * @param options   the options holding the raw image size
     * @param reqWidth  the requested width
     * @param reqHeight the requested height
     * @return the sample size
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;
        // An image that already fits inside the requested box keeps a sample size of 1, so small
        // images are never upscaled here.
        if (height > reqHeight || width > reqWidth) {
            // landscape
            if (width > height) {
                // A wider-than-tall image is scaled by its height, so the width stays at or above
                // the requested width after sampling.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                // A portrait or square image is scaled by its width. For example, 3000x4000 with a
                // 200x200 request gives round(3000/200) = 15.
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * Broadcast message to pause the currently playing video or audio attachment
     */
    public void sendPauseMediaBroadcast() {
        Intent intent = new Intent();
        intent.setAction(MessagingService.ACTION_PAUSE_MEDIA);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Add the first recipient to contacts
     */
    public void addToContacts() {
        try {
            if (recipients != null && recipients.size() > 0) {
                ContactEntry firstMember = (ContactEntry) recipients.get(0);
                // In one case the phone contacts app's insert-or-edit screen is opened with the
                // number. In the other case, the app's own pre-add contact screen is queued with
                // the contact name and address.
                if (BeamApp.getInstance().isNotOtt()) {
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, firstMember.subtitle);
                    getActivity().startActivity(intent);
                } else {
                    Bundle pageArgs = PreAddToContactFragment.createArguments(firstMember.title, firstMember.title, firstMember.subtitle);
                    HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.PRE_ADD_TO_CONTACT.name(), pageArgs, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCrossView(CrossView crossView) {
        crossViewRef = new WeakReference(crossView);
    }

    public void refreshNotDefaultBanner() {
        if (!(notDefaultBannerRef.get() == null)) {
            if (!(activityRef.get() == null) && AvatarUtils.isNotDefaultSmsApp((Context) activityRef.get())) {
                Log.debug("MessageController", ": refreshMessagingNotDefaultBanner: isDefaultMessaging=false, show banner");
                ((View) notDefaultBannerRef.get()).setVisibility(View.VISIBLE);
            } else {
                Log.debug("MessageController", ": refreshMessagingNotDefaultBanner: isDefaultMessaging=true, hide banner");
                ((View) notDefaultBannerRef.get()).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Show or hide the disabled banner
     */
    public void refreshDisabledBanner() {
        if (disabledBannerRef.get() != null) {
            // The not-default banner takes precedence. While it is showing, the disabled banner is
            // always hidden.
            if (notDefaultBannerRef.get() != null && !(((View) notDefaultBannerRef.get()).getVisibility() == View.GONE)) {
                Log.debug("MessageController", ": refreshMessagingDisabledBanner: isDefaultBannerShown, hide other banners");
                ((View) disabledBannerRef.get()).setVisibility(View.GONE);
            } else if (isVmaProvisioned()) {
                Log.debug("MessageController", ": refreshMessagingDisabledBanner: isVMASDKProvisioned=true, hide banner");
                ((View) disabledBannerRef.get()).setVisibility(View.GONE);
            } else {
                Log.debug("MessageController", ": refreshMessagingDisabledBanner: isVMASDKProvisioned=false, show banner");
                ((View) disabledBannerRef.get()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Try to set as default SMS app
     */
    public void requestDefaultSmsApp() {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activityRef.get().getPackageName());
        activityRef.get().startActivityForResult(intent, 1122);
    }

    public Handler getHandler() {
        return mainHandler;
    }

    /**
     * Enables or disables the composer views depending on whether messages
     * can be sent
     */
    public void refreshVmaViews() {
        // All three views are enabled or disabled together, based on the same check that gates
        // sending.
        boolean isEnabled = canSendMessage(getActivity());
        Log.debug("MessageController", ": refreshViewsVMAProvisioning: isAbleToSendMsg=", isEnabled);

        if (!(attachmentDrawerRef.get() == null)) {
            AvatarUtils.setViewEnabled((View) attachmentDrawerRef.get(), isEnabled, false);
        }
        if (!(toolbarRef.get() == null)) {
            AvatarUtils.setViewEnabled((View) toolbarRef.get(), isEnabled, false);
        }
        if (!(rootLayoutRef.get() == null)) {
            AvatarUtils.setViewEnabled((View) rootLayoutRef.get(), isEnabled, false);
        }
    }


    /**
     * Deletes the cached files of attachments that have not been sent
     */
    public void clearMediaCacheNotSent() {
        Log.info("MessageController", ": clearMediaCacheNotSent");
        // Nothing is deleted once the activity is gone or when there are no attachments.
        if (activityRef != null && activityRef.get() != null && attachments != null && attachments.size() > 0) {
            for (ContactAvatar attachmentItem : (ArrayList<ContactAvatar>) attachments) {

                Log.info("MessageController", ": clearMediaCacheNotSent: attachmentItem.uri=", attachmentItem.uri);
                File fileToDelete = new File(attachmentItem.uri.getPath());
                Log.info("MessageController", ": clearMediaCacheNotSent: fileToDelete=", fileToDelete.getAbsolutePath());
                if (fileToDelete.exists()) {
                    Log.info("MessageController", ": clearMediaCacheNotSent: fileToDelete DELETED");
                    fileToDelete.delete();
                }
            }
        }

    }

}
