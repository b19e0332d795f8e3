package oblafen.provisioning;

import java.util.List;

import oblafen.OblafenException;
import oblafen.OblafenService2;

/**
 * Service for discovering devices in range, exchanging provisioning requests
 * with them, and SMS based provisioning.
 */
public interface ProvisioningController extends OblafenService2
{
    /**
     * Start discovering provisioning devices.
     * 
     * @throws OblafenException 
     */
    void startDiscovery() throws OblafenException;
    
    /**
     * Stop discovery.
     */
    void stopDiscovery();
    
    /**
     * Start listening for provisioning requests from other devices.
     */
    void startListening();
  
    /**
     * Stop listening for provisioning requests.
     */
    void stopListening();
    
    /**
     * Check if currently listening for provisioning requests.
     * 
     * @return
     */
    boolean isListening();
  
    /**
     * Returns the devices found by discovery.
     * 
     * @return List of {@link ProvisioningDevice}s.
     */
    List getDevicesInRange();

    /**
     * Sends a provisioning request to the given device.
     * 
     * @param device Receiver's {@link ProvisioningDevice} from {@link #getDevicesInRange()}.
     */
    void startProvisioning(ProvisioningDevice device);
    
    /**
     * Returns a received provisioning request as a ProvisioningDevice.
     */
    ProvisioningDevice getProvisioningRequest();
    
    /**
     * Accept a provisioning request.
     * 
     * @param device
     */
    void acceptProvisioningRequest(ProvisioningDevice device);
    
    /**
     * Reject a provisioning request.
     * 
     * @param device
     */
    void rejectProvisioningRequest(ProvisioningDevice device);
    
    /**
     * Callbacks added here get the events declared in ProvisioningCallback: requests received and
     * canceled, failure reasons, completion, devices found and SMS provisioning step changes.
     */
    void addListener(ProvisioningCallback callback);
    
    /** 
     * Used in sms provisioning. Supply a phone number to which a SMS message will
     * be sent.
     */
    void supplySMSProvisioningNumber(String countryCode, String phoneNumber);
    
    /**
     * Returns current sms provisioning step
     */
    int getSMSProvisioningStep();
    
    /**
     * Supply an OTP from the SMS onto this function.
     */
    int supplySMSProvisioningOTP(String otp);

    /**
     * Whether discovery is ongoing.
     */
    boolean isDiscoveryOngoing();
    
    /**
     * Get the country names, for dropdown menu.
     */
    String[] getCountyNames();
    /** 
     * Get the country codes, for dropdown menu.
     */
    String[] getCountryCodes();
}
