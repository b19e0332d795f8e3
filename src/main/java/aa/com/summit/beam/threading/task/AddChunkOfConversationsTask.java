/*
 * Turns a cursor of conversation rows into conversation groups on a pool thread, then replaces the
 * host controller's items with those that pass its filter and search query. run() pauses the
 * host's thread pool through the parent class, resolves each recipient number through the entry
 * cache, filters, swaps the items, and posts a completion notice and, through finish(), a pool
 * resume to the UI thread. The task owns the cursor and closes it in the finally block.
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
import oblafen.model.ConversationFilter;
import oblafen.model.ConversationGroup;

public class AddChunkOfConversationsTask extends ConversationsParentTask {

	private Cursor cursor;    

	private BroadworksClient numberContactCache;
	private EntryCache contactCache;

	public AddChunkOfConversationsTask(Context context, Cursor cursor, MessageHistoryController controller) {

		this.context = context;
		this.cursor = cursor;
		this.host = controller;

		this.numberContactCache = new BroadworksClient(context);
		this.contactCache = EntryCache.getInstance();
	}

	public void run() {
		try { 
			// Pauses the host's thread pool; the early return, the normal end and a
			// RuntimeException each call finish() to queue its resume.
			super.run();
			Log.logMessage("AddChunkOfConversationsTask", ": run()");
			// Skip the conversation query in enhanced non-default SMS mode.
			if(AvatarUtils.isEnhancedNotDefaultSms(context)) {
				Log.logMessage("AddChunkOfConversationsTask", ": run(): isEnhancedNotDefaultSms");

				// The completion notice is dropped when the host has no activity.
				if(host.getActivity() != null) {
					host.getActivity().runOnUiThread(new AddChunkCompleteNotifier(this));
				}
				finish();
				return;
			}

			// Fill the number contact cache if it is still empty.
			if(!contactCache.hasEntries()) {
				Log.logMessage("AddChunkOfConversationsTask", ": run(): numberContactCache filling");
				numberContactCache.publishAddressMap();
				Log.logMessage("AddChunkOfConversationsTask", ": run(): numberContactCache filled");
			}

			final ArrayList<ConversationGroup> groups = new ArrayList<ConversationGroup>();
			ConversationFilter filter = host.getFilter();
			// Lowercased once so display numbers can be matched without case; an empty query turns
			// search off.
			String query = host.getSearchQuery().toLowerCase();
			while(cursor.moveToNext()) {
				Conversation conv = Conversation.from(context, cursor);
				// Skip rows that give no conversation.
				if(conv != null) {
					ConversationGroup group = new ConversationGroup();
					group.threadId = conv.getThreadId();
					// Title and count come straight from the cursor row, while thread id and date
					// come through Conversation.
					group.title = cursor.getString(11);
					group.count = cursor.getInt(7);
					group.timestamp = conv.getDate();
					ContactList list = conv.getRecipients();
					// Resolve the contact with the local number cache.
					if (list != null && list.getNumbers().length > 0) {
						for (String number : list.getNumbers()) {
							PhoneContact p = null;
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

					// Apply filters if necessary.
					boolean add = true;
					// UNREAD keeps only groups with a nonzero count; GROUPS keeps only groups with
					// at least two recipients.
					if((filter==ConversationFilter.UNREAD) && (group.count==0)) add = false;
					if((filter==ConversationFilter.GROUPS) && (list == null || list.size()<2)) add = false;

					// Apply search if necessary.
					if(add && query != null && query.length() > 0) {
						boolean search = false;
						// The display number is compared in lower case, the other number forms as
						// stored; for example, query 555 matches an unformatted +15551234567.
						for(PhoneContact p : (ArrayList<PhoneContact>) group.getMessages()) {
							if((p.getDisplayNumber() != null && p.getDisplayNumber().toLowerCase().contains(query))
									|| (p.normalizedNumber != null && p.normalizedNumber.contains(query))
									|| (p.unformattedNumber != null && p.unformattedNumber.contains(query))
									|| (p.formattedNumber != null && p.formattedNumber.contains(query))) {
								search = true;
								break;
							}
						}
						add = search;
					}
					if(add) groups.add(group);
				}
			}

			// Replace the host's items with the matching groups.
			host.getItems().clear();
			host.getItems().addAll(groups);

			if(host.getActivity() != null) {
				host.getActivity().runOnUiThread(new AddChunkCompleteNotifier2(this));
			}
			finish();
		} catch (RuntimeException e) {
			// Queues the pool resume before rethrowing, so a failing row does not leave the pool
			// paused.
			finish();
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
