/*
 * Collects, at construction, each AppInitComponent whose phases array contains the given
 * AppInitPhase, compared by identity.
 */
package com.pelvatix.messaging.vzmsgs;

import java.util.HashSet;

class InitPhase
{
    final HashSet comps;

    InitPhase(final AppInitPhase phase)
    {
        AppInitComponent[] all = AppInitComponent.values();
        comps = new HashSet(all.length);
        for (AppInitComponent comp : all)
        {
            for (final AppInitPhase testp : comp.phases)
            {
                if (testp == phase)
                {
                    comps.add(comp);
                    // Stops scanning a component's phases at the first match; the set would ignore
                    // a repeated add anyway.
                    break;
                }
            }
        }
    }

    @Override
    public String toString()
    {
        synchronized (this)
        {
            return "comps = " + comps;
        }
    }
}
