package oblafen.provisioning;

/**
 * Callbacks notifying the application about provisioning events.
 */
public interface ProvisioningCallback
{
    /**
     * Called when a provisioning request is received.
     * 
     * <p>The request can be accepted with
     * {@link ProvisioningController#acceptProvisioningRequest(ProvisioningDevice)} or rejected with
     * {@link ProvisioningController#rejectProvisioningRequest(ProvisioningDevice)}.</p>
     */
    void onProvisioningRequestReceived(ProvisioningDevice device);
    
    /**
     * Called when a provisioning request is canceled.
     * 
     * @param device
     */
    void onProvisioningRequestCanceled(ProvisioningDevice device);
    
    /**
     * Called when provisioning failed.
     * 
     * @param reason
     */
    void onProvisioningFailed(int reason);
    
    /**
     * Called when provisioning completed successfully.
     */
    void onProvisioningComplete();
    
    /**
     * Called when a device is found during discovery.
     */
    void onDeviceFound();
   
    /**
     * Notification about SMS provisioning step changed.
     */
    void onSMSProvisioningStepChanged(int step);
}
