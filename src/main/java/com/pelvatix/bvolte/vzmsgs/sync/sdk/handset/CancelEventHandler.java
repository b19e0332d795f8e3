/*
 * Handler that, on any message, reads every stored cancel event with retry at most 3 and tries to
 * cancel gateway delivery for each whose wait time has expired. HandsetPersister posts these wakes
 * with a delay. message.what carries a uid only for logging, since every wake processes all
 * pending rows. setCancelled lets another thread stop the loop between rows.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.handset;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.VMAProvision;
import com.pelvatix.messaging.vzmsgs.handset.model.CancelMessage;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

public class CancelEventHandler extends Handler {
	
	VMAProvision manager;
	AppSettings settings;
	
    private boolean cancelled;
	SyncItemDao syncItemDao;
	
	public CancelEventHandler(Looper looper, AppSettings settings,
			VMAProvision manager2) {
		super(looper);
		syncItemDao = settings.getSyncItemDao();
		this.manager = manager2;
		this.settings = settings;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		
		Logger.debug(getClass(), "CancelEventHandler awake uid="+message.what);
		Cursor cursor = null;
		int errorCode;

		try {
			cursor = SqliteWrapper.query(settings.getContext(),
					CancelMessage.CONTENT_URI, null,
					"retry<= 3", null,
					null);

			if (cursor != null) {

				CancelMessage cancelItem;
				while (cursor.moveToNext()) {

					// The flag is checked before each row and never reset here, so once it is set
					// every later wake stops before its first row until setCancelled(false) is
					// called.
					if(isCancelled()){
						Logger.debug(getClass(), "sendCancelEvent() cancelled");
						break;
					}

					cancelItem = CancelMessage.create(cursor);

					Logger.debug(getClass(), "sendCancelEvent() item=" + cancelItem);

					if (cancelItem.isWaitTimeExpired()) {
						errorCode = manager.cancelGatewayMsgDelivery(
								cancelItem.from, cancelItem.msgId,
								cancelItem.isSMS());
						// delivery cancelled: the event is no longer needed
						if (errorCode == 9001) {
							syncItemDao.deleteCancelMsgEvent(cancelItem.id);
							continue;
						}

						// The second argument is false only for error code 9016; rows whose wait
						// time has not yet expired are also updated with false.
						syncItemDao.updateCancelMsg(cancelItem, 9016 != errorCode);
						Logger.debug(getClass(), "sendCancelEvent() failed. error code="+ errorCode);

					} else {
						Logger.debug(getClass(), "sendCancelEvent() delaying the cancel."+ cancelItem);
						syncItemDao.updateCancelMsg(cancelItem, false);
					}
				}//while
			}
		} catch (Exception e) {
			Logger.error(getClass(), "sendCancelEvent() failed. msg="+e.getMessage(),e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}		
	}
	
	 public boolean isCancelled() {
		 return cancelled;
	 }

    /**
     * Requests that processing of the pending cancel events stops.
     *
     * @param cancel true to stop processing
     */
    public void setCancelled(boolean cancel)
    {
        cancelled = cancel ;
    }
	
}
