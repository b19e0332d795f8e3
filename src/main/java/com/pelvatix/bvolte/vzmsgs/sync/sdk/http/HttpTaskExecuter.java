/*
 * Drains queued sync items that need an HTTP call, in batches of up to ten, on the background
 * thread named in the constructor. execute() keeps looping until it is cancelled or the DAO
 * returns no pending items. Each item's action picks one VMAProvision call, and a result code of
 * 9001 counts as success. Completed ids and failed items collect in two lists that are written
 * back through SyncItemDao after every batch and then cleared, so each pass starts empty.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.http;

import android.content.Intent;

import com.shared.util.log.core.Logger;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.VMAProvision;
import com.pelvatix.messaging.vzmsgs.common.AbstractAsyncThread;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HttpTaskExecuter extends AbstractAsyncThread {

  public static final int SEND_CANCEL = 1;
  private SyncItemDao syncItemDao;
  private AppSettings settings;
  private VMAProvision manager;

  /**
   * The DAO is read from settings once here, so later changes to the DAO that settings holds are
   * not seen by this executor.
   */
  public HttpTaskExecuter(AppSettings settings, VMAProvision manager) {
    super("VMA_HTTP_TASK");
    this.settings = settings;
    this.syncItemDao = settings.getSyncItemDao();
    this.manager = manager;
  }

  @Override
  protected void execute() {
    // Declared outside the loop but cleared after each batch is written, so no id or item carries
    // into the next pass's delete or update.
    List<Long> completed = new ArrayList<Long>();
    List<SyncItem> failed = new ArrayList<SyncItem>();
    while (!isCancelled()) {
      // Fetches at most ten pending tasks per pass; an empty result is the only way out of the
      // loop besides cancellation.
      List<SyncItem> items = syncItemDao.getHttpPendingTasks(10);
      if (items.isEmpty()) {
        Logger.debug(getClass(), "NO PENDING ITEMS FOUND.");
        break;
      }

      for (SyncItem item : items) {
        // Only the push-token and push-notification branches assign this; the auto-reply and VoLTE
        // branches keep their own local results.
        int resultCode = 0;
        switch (item.action) {
          case ACCOUNT_DEPROVISION -> manager.deleteVMAAccount();
          case PUSH_GCM_TOKEN -> {
            // Without provisioning no token is sent and the item joins the failed batch directly,
            // skipping the 9016 check in handleFailedItem.
            if (settings.isVmaProvisioned()) {
              String token = settings.getStringSettings("vma.push.gcm.token.tosend");
              resultCode = manager.registerGCMToken(token);

              if (resultCode == 9001) {
                completed.add(item.id);
              } else {
                handleFailedItem(resultCode, failed, item);
              }
            } else {
              failed.add(item);
            }
          }
          case ENABLE_GCM -> {
            // When push is already enabled the item is completed without a network call;
            // DISABLE_GCM does the same when push is already disabled.
            if (!settings.isPushNotificationEnabled()) {
              resultCode = manager.enablePushNotification();

              if (9001 == resultCode) {
                completed.add(item.id);
              } else {
                handleFailedItem(resultCode, failed, item);
              }
            } else {
              Logger.debug(getClass(), " Already enabled.");
              completed.add(item.id);
            }
          }
          case DISABLE_GCM -> {
            if (settings.isPushNotificationEnabled()) {
              resultCode = manager.disablePushNotification();

              if (9001 == resultCode) {
                completed.add(item.id);
              } else {
                handleFailedItem(resultCode, failed, item);
              }
            } else {
              Logger.debug(getClass(), " Already disabled.");
              completed.add(item.id);
            }
          }

          case SYNC_AUTOREPLY -> {
            try {
              // Any code other than 9001, or an IOException, sends the item to the failed batch;
              // this branch has no 9016 special case.
              int result = manager.syncMessagingAssistantsSettings(true);
              if (9001 == result) {
                completed.add(item.id);
              } else {
                failed.add(item);
              }
            } catch (IOException e) {
              failed.add(item);
            }
          }
          case ENABLE_AUTOREPLY -> {
            try {
              int result = manager.enableAutoReply(settings.getAutoReplyMessage(),
                      settings.getAutoReplyEndDate());
              if (9001 == result) {
                completed.add(item.id);
                // The stored message and end date are cleared only after the server returns 9001,
                // so a failed attempt is retried later with the same values.
                settings.setAutoReplyEndDate(null);
                settings.setAutoReplyMessage(null);
              } else {
                failed.add(item);
              }
            } catch (RuntimeException e) {
              e.printStackTrace();
              failed.add(item);
            }
          }
          case DISABLE_AUTOREPLY -> {
            int result = manager.disableAutoReply();
            if (9001 == result) {
              completed.add(item.id);
            } else {
              failed.add(item);
            }
          }
          case CHECK_VOLTE -> {
            Logger.debug(getClass(), "checkVolteUser()");
            int res = manager.isVMASubscriber(settings.getMDN());
            Logger.debug(getClass(), "checkVolteUser(), result:" + res);
            // Only 9016 fails the item; every other result completes it. The status broadcast with
            // x-status 29 goes out only when the result is 9010 and the stored
            // "com.vzm.user.volte" flag is true.
            if (res == 9016) {
              failed.add(item);
            } else {
              if (res == 9010 && settings.getBooleanSetting("com.vzm.user.volte", false)) {
                Intent status = new Intent("vzm.sync.STATUS");
                status.putExtra("x-status", 29);
                settings.getContext().sendBroadcast(status);
              }
              completed.add(item.id);
            }
          }
          // Actions with no branch are added to neither list, so this pass neither deletes nor
          // updates them.
          default -> {
          }
        }
      }

      // Completed ids are deleted before failed items are updated, and both lists are emptied so
      // the next batch starts fresh.
      if (!completed.isEmpty()) {
        syncItemDao.deleteEventsWithIds(completed);
        completed.clear();
      }
      if (!failed.isEmpty()) {
        syncItemDao.updateFailedItems(failed, true);
        failed.clear();
      }
    }
  }

  // Result code 9016 updates the item directly; any other code queues it with the failed batch.
  private void handleFailedItem(int resultCode, List<SyncItem> failed, SyncItem item) {
    // For example, a code of 9016 calls updateFailedItem(item, false) at once, while a code of 500
    // adds the item to the batch that later goes to updateFailedItems with true.
    if (resultCode == 9016) {
      syncItemDao.updateFailedItem(item, false);
    } else {
      failed.add(item);
    }
  }

  @Override
  protected void destory() {
  }
}
