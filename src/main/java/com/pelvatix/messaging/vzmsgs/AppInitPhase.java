package com.pelvatix.messaging.vzmsgs;

/**
 * Phases of the messaging side's start; INIT_COMPLETE is reached when every component has
 * reached all of its phases.
 */
public enum AppInitPhase {
    INIT_START,
    MDB_AVAILABLE,
    /**
     * isInited derives this phase from every component's listed phases.
     */
    INIT_COMPLETE
}
