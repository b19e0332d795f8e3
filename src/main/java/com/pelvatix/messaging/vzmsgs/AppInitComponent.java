package com.pelvatix.messaging.vzmsgs;

/**
 * Parts of the messaging side that report their start phases.
 */
public enum AppInitComponent {
    /** The message database. */
    MDB(AppInitPhase.MDB_AVAILABLE),
    /** The message store sync. */
    VMA(AppInitPhase.INIT_START);

    final AppInitPhase[] phases;

    /**
     * These are the phases the component must reach before INIT_COMPLETE. A component with none
     * listed never holds it up.
     */
    AppInitComponent(AppInitPhase... phases) {
        this.phases = phases;
    }
}
