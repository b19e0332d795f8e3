package com.meldevo.utils.events;

/**
 * Held by ProvisioningController for its provisioning events; it has no members yet.
 */
public class EventHelper {
}
