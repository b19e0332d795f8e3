/*
 * Watches native content changes and decides whether they should trigger a sync from the native
 * store. A change whose URI ends in a numeric id under the SMS or MMS prefix is recorded in that
 * store's changed set under the write lock and saved as global state. Any change that needs
 * syncing then posts a delayed update, batching quick changes into one.
 */
package com.pelvatix.bvolte.mms.db;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.shared.util.log.core.Logger;

class MessageDbNativeChangeObserver extends ContentObserver
{
    final MessageDb messageDb;

    MessageDbNativeChangeObserver(MessageDb db, Handler handler)
    {
        super(handler);
        messageDb = db;
    }

    public void onChange(boolean selfChange)
    {
        // The single-argument form passes a null uri, so only the sync flag can trigger an update.
        onChange(selfChange, null);
    }

    public void onChange(boolean selfChange, Uri uri)
    {
        // When this already returns true, every change posts an update whether or not its id is
        // known.
        boolean sync = messageDb.alwaysSyncFromNative();
        Logger.debug(MessageDb.cls, "onChange: uri = " + uri + ", sync = " + sync);
        if (uri != null) {
            String lastPath = uri.getLastPathSegment();
            // Only URIs whose last segment starts with a digit name a single message; other URIs
            // skip straight to the update decision.
            if (lastPath != null && lastPath.length() != 0 && Character.isDigit(lastPath.charAt(0))) {
                NativeData data = null;
                String uriString = uri.toString();
                // The whole URI must equal a prefix plus the id, so a URI that only ends in a
                // number under some other path matches neither store.
                if (uriString.equals(messageDb.smsPrefix + lastPath))
                    data = messageDb.smsData;
                else if (uriString.equals(messageDb.mmsPrefix + lastPath))
                    data = messageDb.mmsData;
                if (data != null) {
                    // The write lock guards the recents, ids and changed collections, and the
                    // finally block releases it even when the id fails to parse.
                    messageDb.lockWriteLock();
                    try {
                        // Long.valueOf throws on a segment such as 12a, which the catch below
                        // logs.
                        Long id = Long.valueOf(lastPath);
                        long cacheTime = data.recents.getCachedTime(id);
                        long delta = System.currentTimeMillis() - cacheTime;
                        Logger.debug(MessageDb.cls, "onChange: " + uri + ": cacheTime = " + cacheTime + ", delta = " + delta);
                        // Changes within 10 seconds of the id's cached time, and URIs listed in
                        // nativeDeletes, are not recorded.
                        if (delta > 10000L && !messageDb.nativeDeletes.contains(uri)) {
                            Long nativeId = Long.valueOf(lastPath);
                            if (!sync) {
                                // An id missing from the ids map turns on sync, so an unknown
                                // native message forces an update.
                                sync |= !data.ids.containsKey(nativeId);
                                Logger.debug(MessageDb.cls, "onChange: " + uri + (sync ? " not" : "") + " found");
                            }
                            data.changed.add(nativeId);
                            // The state type names which store's ids changed, so the SMS and MMS
                            // changes are saved separately.
                            messageDb.setGlobalState(data == messageDb.smsData ? MessageSchema.GlobalState.StateType.SMS_IDS : MessageSchema.GlobalState.StateType.MMS_IDS);
                        }
                    } catch (Exception e) {
                        Logger.error(MessageDb.cls, "onChange: uri = " + uri, e);
                    } finally {
                        messageDb.unlockWriteLock();
                    }
                }
            }
        }
        if (sync) {
            // Wait up to 2.5s per change, but no later than 5s after the first pending change.
            long delay;
            long upTime = SystemClock.uptimeMillis();
            // For example, a first change at uptime 1000 sets the limit to 6000 and waits 2500; a
            // change at 4000 gets 2000, one at 2000 is capped at 2500, and one at 7000 gets 0.
            if (messageDb.maxDelayTime == 0L) {
                messageDb.maxDelayTime = upTime + 5000L;
                delay = 2500L;
            } else {
                delay = messageDb.maxDelayTime - upTime;
                if (2500L >= delay)
                    delay = delay > 0L ? delay : 0L;
                else
                    delay = 2500L;
            }
            Logger.debug(MessageDb.cls, "onChange: uri = " + uri + ", delay = " + delay);
            // Set before posting so the update that runs can see that native data has changed.
            messageDb.nativeChanged.set(true);
            messageDb.postUpdate(delay, true);
        }
    }

}
