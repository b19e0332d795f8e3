/*
 * Mutable holder for one discovered client, filled by discoverEnabledRcsClient.
 */
package com.oblafen.service;

public class ClientInfo {
	public boolean enabled;
	public String label;
	public String packageName;
	public String settingsActivity;
}
