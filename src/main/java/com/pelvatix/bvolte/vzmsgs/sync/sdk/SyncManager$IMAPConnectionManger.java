/*
 * Routes sync work to a set of IMAP connection workers and tracks which ones are syncing. start()
 * builds the connections lazily through init() and passes each of them this manager. It then
 * replays every pending item action through start(ItemAction), which sends HTTP actions to the
 * HTTP connection and other actions to each connection that claims them. Connections report
 * themselves in and out of activeConnections, which isSyncing() reads. stop() halts every worker
 * and drops all references, so the next start() rebuilds them from scratch.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.TypingEvent;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.AbstractIMAPConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.IMAPConnectionType;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.AppendConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.AttachementConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.FetchConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.IdleConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.InitialSyncConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.RestoreOnlineConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.DataConnectivityListener;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncManager$IMAPConnectionManger
    implements DataConnectivityListener
{

    private AbstractIMAPConnection append;
    private AbstractIMAPConnection attachements;
    private AbstractIMAPConnection fetch;
    private AbstractIMAPConnection fullsync;
    private IdleConnection idle;
    final SyncManager syncManager;
    private RestoreOnlineConnection restore;
    /**
     * A copy-on-write list, so the loops in start(ItemAction) and stop() walk a snapshot, and
     * add() or remove() during a loop does not throw ConcurrentModificationException.
     */
    private List connections;
    /**
     * A set, so the same connection type added twice is counted once, and isSyncing() is true
     * while any type remains.
     */
    private HashSet activeConnections;

    public SyncManager$IMAPConnectionManger(SyncManager syncmanager)
    {
        syncManager = syncmanager;
        connections = new CopyOnWriteArrayList();
        activeConnections = new HashSet();
    }

    public void addSyncConnectionQueue(IMAPConnectionType imapconnectiontype)
    {
        activeConnections.add(imapconnectiontype);
    }

    /**
     * Picks a sender in this order: append if it exists and is not running; otherwise fetch if its
     * thread is alive and not running; otherwise append even while busy. Only when append is null
     * and fetch is unusable is the event dropped with a log line.
     */
    public void sendXType(TypingEvent typingevent)
    {
        if(append != null && !append.isRunning())
        {
            append.sendTypingEvent(typingevent);
        } else
        if(fetch != null && fetch.isAlive() && !fetch.isRunning())
        {
            Logger.debug(SyncManager.class, "sendTypingEvent() append is busy sending via FETCH");
            fetch.sendTypingEvent(typingevent);
        } else
        if(append != null)
        {
            append.sendTypingEvent(typingevent);
        } else
        {
            Logger.debug(getClass(), "Connection are null");
        }
    }

    public void sendReadOrDeleteEvent()
    {
        Logger.debug(getClass(), "sendReadOrDeleteEvent()");
        if(idle != null)
            if(idle.isIdling())
                idle.abortIdle();
            else
                idle.startOrWakeUp();
    }

    public void start(ItemAction itemaction)
    {
        // HTTP actions only resume the HTTP connection. Any other action is offered to every
        // registered connection, and all that claim it are started, not just the first.
        if(ItemAction.isHttpAction(itemaction))
        {
            syncManager.httpConnection.startOrResume();
        } else
        {
            Iterator iterator = connections.iterator();
            while(iterator.hasNext()) 
            {
                AbstractIMAPConnection abstractimapconnection = (AbstractIMAPConnection)iterator.next();
                Logger.debug(getClass(), (new StringBuilder()).append("is ").append(itemaction).append(" action belongs to ").append(abstractimapconnection.getConnectionType()).append(" =").append(abstractimapconnection.isMine(itemaction)).toString());
                if(abstractimapconnection.isMine(itemaction))
                {
                    // An IDLE connection is not restarted directly; sendReadOrDeleteEvent() either
                    // aborts its current IDLE or wakes it up.
                    if(abstractimapconnection.getConnectionType() == IMAPConnectionType.IDLE)
                        sendReadOrDeleteEvent();
                    else
                    if(!abstractimapconnection.isRunning())
                        abstractimapconnection.startOrWakeUp();
                    else
                        Logger.debug(getClass(), (new StringBuilder()).append(abstractimapconnection.getConnectionType()).append(" Already in progress.").toString());
                }
            }
        }
        // This runs after both branches, so every routed action posts empty message 1 to the
        // cancel handler whenever that handler exists.
        if(syncManager.cancelEventHandler != null)
            syncManager.cancelEventHandler.sendEmptyMessage(1);
    }

    public void removeSyncConnectionQueue(IMAPConnectionType imapconnectiontype)
    {
        activeConnections.remove(imapconnectiontype);
    }

    public boolean isSyncing()
    {
        Logger.debug(SyncManager.class, (new StringBuilder()).append("isSyncing()=").append(activeConnections.toString()).toString());
        return activeConnections.size() > 0;
    }

    public void add(AbstractIMAPConnection abstractimapconnection)
    {
        connections.add(abstractimapconnection);
    }

    public void remove(AbstractIMAPConnection abstractimapconnection)
    {
        connections.remove(abstractimapconnection);
    }

    public void addDataConnectivityListener(DataConnectivityListener dataconnectivitylistener)
    {
        syncManager.dataConnectionManager.addListener(dataconnectivitylistener);
    }

    /**
     * Creates only the connections that are still null, so a repeated call keeps existing workers.
     * The connectivity listener is registered only on handsets.
     */
    private void init()
    {
        if(syncManager.settings.isHandset())
            syncManager.dataConnectionManager.addListener(this);
        if(idle == null)
            idle = new IdleConnection(syncManager.settings, this, syncManager.listener, syncManager.persister);
        if(restore == null)
            restore = new RestoreOnlineConnection(syncManager.settings, syncManager.listener, this);
        if(fullsync == null)
            fullsync = new InitialSyncConnection(syncManager.settings, syncManager.listener, this);
        if(attachements == null)
            attachements = new AttachementConnection(syncManager.settings, this, syncManager, syncManager.persister);
        if(append == null)
            append = new AppendConnection(syncManager.settings, this, syncManager.listener);
        if(fetch == null)
            fetch = new FetchConnection(syncManager.settings, this, syncManager.persister, syncManager.listener);
    }

    /**
     * The first call only builds the connections and does not wake idle. Later calls wake idle if
     * it is not running. Both paths then route each unique stored item action.
     */
    final void start()
    {
        Logger.debug(getClass(), "start()");
        if(idle == null)
            init();
        else
        if(!idle.isRunning())
            idle.startOrWakeUp();
        for(Iterator iterator = syncManager.syncItemDao.getUniqueItemActions().iterator(); iterator.hasNext(); start((ItemAction)iterator.next()));
    }

    final void stop()
    {
        Logger.debug(getClass(), "stop()");
        AbstractIMAPConnection abstractimapconnection;
        // The increment step runs stopWorkerThreads() on each connection after the body has
        // assigned it, so every listed connection is stopped before the collections are cleared.
        for(Iterator iterator = connections.iterator(); iterator.hasNext(); abstractimapconnection.stopWorkerThreads())
            abstractimapconnection = (AbstractIMAPConnection)iterator.next();

        activeConnections.clear();
        connections.clear();
        // Nulling idle makes the next start() call init() and build fresh connections.
        idle = null;
        fetch = null;
        append = null;
        attachements = null;
        restore = null;
        fullsync = null;
    }

    @Override
    public void onDataConnectionChanged(boolean flag, int i)
    {
        Logger.debug(getClass(), (new StringBuilder()).append("SIGNAL : isConnected=").append(flag).append(",type=").append(i != 1 ? "MOBILE" : "WIFI").toString());
        // Only type 1, which the log labels WIFI, toggles signal-strength listening: connect
        // starts it and disconnect stops it. Other types are only logged.
        if(i == 1)
        {
            if(flag)
                syncManager.signalStrengthMonitor.startListentingNetworkSignalChanges();
            else
                syncManager.signalStrengthMonitor.stopListentingNetworkSignalChanges();
        }
    }

    public void stopFullsync()
    {
        if(fullsync != null)
            fullsync.stopWorkerThreads();
    }

}
