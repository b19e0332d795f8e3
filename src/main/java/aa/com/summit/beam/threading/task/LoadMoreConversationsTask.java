/*
 * Turns a cursor of conversation rows into conversation groups on a pool thread and appends them
 * to the host controller's items, applying no filter or search. The parent run() pauses the host's
 * thread pool; the early return, the normal end and a RuntimeException each call finish() to post
 * a resume to the UI thread, and the finally block closes the cursor.
 */
package aa.com.summit.beam.threading.task;

import aa.com.summit.beam.controllers.MessageHistoryController;

import android.content.Context;
import android.database.Cursor;

import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;

import java.util.ArrayList;

import aa.com.summit.beam.images.EntryCache;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.PhoneContact;
import oblafen.contacts.BroadworksClient;
import oblafen.model.ConversationGroup;

/**
 * Load more conversations handler from cursor. The loaded conversations are
 * appended to the host's items.
 */
public class LoadMoreConversationsTask extends ConversationsParentTask {

	private Cursor cursor;    

	private BroadworksClient numberContactCache;
	private EntryCache contactCache;

	public LoadMoreConversationsTask(Context context, Cursor cursor, MessageHistoryController controller) {

		this.context = context;
		this.cursor = cursor;
		this.host = controller;

		this.numberContactCache = new BroadworksClient(context);
		this.contactCache = EntryCache.getInstance();
	}

	public void run() {
		try { 
			super.run();
			Log.logMessage("LoadMoreConversationsTask", ": run()");
			// Skip the conversation query in enhanced non-default SMS mode.
			if(AvatarUtils.isEnhancedNotDefaultSms(context)) {
				Log.logMessage("LoadMoreConversationsTask", ": run(): isEnhancedNotDefaultSms");

				// Reports completion without loading when the enhanced non-default SMS check
				// holds, and only when the host has an activity.
				if(host.getActivity() != null) {
					host.getActivity().runOnUiThread(new LoadMoreCompleteNotifier(this));
				}
				finish();
				return;
			}

			final ArrayList<ConversationGroup> groups = new ArrayList<ConversationGroup>();
			while(cursor.moveToNext()) {
				Conversation conv = Conversation.from(context, cursor);
				// Skip rows that give no conversation.
				if(conv != null) {
					ConversationGroup group = new ConversationGroup();
					group.threadId = conv.getThreadId();
					// Title and count are read from fixed column indexes, so the cursor's columns
					// must line up with those indexes.
					group.title = cursor.getString(11);
					group.count = cursor.getInt(7);
					group.timestamp = conv.getDate();
					ContactList list = conv.getRecipients();
					// Resolve the contact with the local number cache.
					if (list != null && list.getNumbers().length > 0) {
						for (String number : list.getNumbers()) {
							PhoneContact p = null;
							// A cached entry supplies the full contact; otherwise a bare contact
							// holds the raw, normalized and formatted number.
							String normalizedNumber = AvatarUtils.normalizeNumber(number);
							ContactEntry entry = contactCache.getEntry(normalizedNumber);
							if(entry != null) {
								p = entry.createPhoneEntry();
							} else {
								p = new PhoneContact();
								p.unformattedNumber = number;
								p.normalizedNumber = AvatarUtils.normalizeNumber(number);
								p.formattedNumber = AvatarUtils.formatNumber(p.normalizedNumber);
							}
							group.addMessage(p);
						}
					}
					// Every row that yields a conversation is kept, whatever the host's filter or
					// search query.
					groups.add(group);
				}
			}

			// Append the loaded groups to the host's items.
			host.getItems().addAll(groups);

			if(host.getActivity() != null) {
				host.getActivity().runOnUiThread(new LoadMoreCompleteNotifier2(this));
			}
			finish();
		} catch (RuntimeException e) {
			finish();
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
