/*
 * Runs connection refreshes on the thread of the Looper it is given. A message whose what equals
 * EVENT_REFRESH calls refreshConnection on the owning connection; any other what is only logged.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.shared.util.log.core.Logger;

class RefreshHandler extends Handler {
    final AbstractIMAPConnection connection;

    public static final int EVENT_REFRESH = 1;


    public RefreshHandler(AbstractIMAPConnection connection, Looper looper) {
        super(looper);
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == EVENT_REFRESH) {
            Logger.debug(getClass(), "EVENT_REFRESH:Refresh connection");
            connection.refreshConnection();
        } else {
            Logger.debug(getClass(), "Unknown event");
        }
    }
}
