/*
 * Keeps a named set of buddies indexed by UID in one map and by URI in another, so either key
 * finds a buddy. Adding and removing update both maps, but a buddy without a URI goes only into
 * the UID map. After a buddy's URI changes, updateSipUriMapping moves its URI entry.
 */
package com.meldevo.oblafen.contacts;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

public class BuddyListImpl implements BuddyList
{
    /**
     * Holds only buddies with a non-null URI, so it can have fewer entries than uidMap.
     */
    private final HashMap uriMap = new HashMap();
    private final HashMap uidMap = new HashMap();

    private final String name;
    private String displayName;

    public BuddyListImpl(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public synchronized Buddy[] getBuddies()
    {
        // Built from uriMap, so buddies without a URI are left out: three buddies, one lacking a
        // URI, give an array of two while size() returns three.
        Buddy[] buddies;
        if (uriMap.size() == 0)
        {
            buddies = new Buddy[0];
        }
        else
        {
            buddies = new Buddy[uriMap.size()];

            Iterator iterator = uriMap.values().iterator();
            int i = 0;
            while (iterator.hasNext())
            {
                buddies[i] = (Buddy) iterator.next();
                i++;
            }
            Log.logMessage("BuddyListImpl: getBuddies[", name, "]: size=", buddies.length);
        }
        return buddies;
    }

    @Override
    public synchronized void addBuddy(Buddy buddy)
    {
        uidMap.put(buddy.getUID(), buddy);
        String uri = buddy.getUri();
        if (uri != null) uriMap.put(uri, buddy);
        Log.logMessage("BuddyListImpl: addBuddy[", name, "]: uri=", buddy.getUri(), ", count=", uriMap.size());
    }


    /**
     * Drops the entry under the old URI, if there was one, then files the buddy under its current
     * URI.
     */
    public synchronized void updateSipUriMapping(Buddy buddy, String oldSipUri)
    {
        if (oldSipUri != null)
        {
            uriMap.remove(oldSipUri);
        }
        String uri = buddy.getUri();
        uriMap.put(uri, buddy);
    }

    @Override
    public synchronized void removeBuddy(Buddy buddy)
    {
        uidMap.remove(buddy.getUID());
        String uri = buddy.getUri();
        if (uri != null) uriMap.remove(uri);

        Log.logMessage("BuddyListImpl[", name, "]: removeBuddy: uri=", buddy.getUri(), ", count=", uriMap.size());
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    @Override
    public synchronized Buddy getBuddy(String buddyUri)
    {
        return (Buddy) uriMap.get(buddyUri);
    }

    @Override
    public synchronized int size()
    {
        return uidMap.size();
    }

    /**
     * Empties both maps but keeps the name and display name.
     */
    public synchronized void release()
    {
        Log.logMessage("BuddyListImpl[", name, "]: release");
        uidMap.clear();
        uriMap.clear();
    }

    public synchronized Buddy getBuddyByUid(String uid)
    {
        return (Buddy) uidMap.get(uid);
    }
}
