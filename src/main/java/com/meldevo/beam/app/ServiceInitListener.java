package com.meldevo.beam.app;

/**
 * Told by QuickServiceInitializer how the bind to the IMS service and its start-up go.
 */
public interface ServiceInitListener
{
	public void onServiceStateChanged();

	public void onClientInitialized();

	public void onInitComplete();

	public void onSignedIn();

	public void onServiceFailure(int serviceState, int faultId, String faultInfo);

	public void onServiceShutdown();

	public void onServiceDelayed();

	public void onInitTimeout();
}
