package com.pelvatix.bvolte.vzmsgs.sync.sdk.tablet;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

/**
 * Keeps the messages of the server store on a tablet, which has no phone messages of its own:
 * every server message not yet kept locally is added; nothing goes over the air.
 */
public class TabletPersister extends AbstractVMAMessagePersister {

    public TabletPersister(AppSettings settings, IMAPConnectionListener listener) {
        super(settings, listener);
    }

    @Override
    public VMAMapping findMapping(VMAMessage message) {
        // The third argument is 1 for sent and 2 for received, the same numbers PDUDaoImpl uses
        // for its sent and inbox boxes.
        return mapper.findBy(message.getUid(), message.getMessageId(), message.isFlagSent() ? 1 : 2);
    }

    @Override
    protected boolean shouldPersist(SyncItem item, VMAMapping mapping, VMAMessage message) {
        // A mapping with luid 0 counts as not kept, and 0 is also what a failed create returns.
        return mapping == null || mapping.getLuid() == 0;
    }

    @Override
    protected long createMessage(SyncItem item, VMAMessage message, boolean showNotification) {
        // Anything that is not SMS is created as an MMS, with the account's MDN.
        long luid = message.isSMS() ? pduDao.createNewSms(message, showNotification)
                : pduDao.createNewMms(message, settings.getMDN(), showNotification);
        Logger.debug(getClass(), "createMessage: luid = " + luid + ", uid = " + message.getUid());
        return luid;
    }

    /**
     * A tablet gets nothing over the air, so there is no delivery to cancel.
     */
    @Override
    protected boolean cancelMessageDelivery(SyncItem item, VMAMessage message) {
        return false;
    }

    /**
     * A tablet has no telephony to fall back to.
     */
    @Override
    public void moveFailedItemtoTelephony(VMAMessage request, SyncItem item) {
        Logger.debug(getClass(), "moveFailedItemtoTelephony: no telephony on a tablet, item = " + item);
    }
}
