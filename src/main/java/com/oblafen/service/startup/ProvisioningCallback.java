/*
 * Receives a provisioning outcome: success, or an error code with a message.
 */
package com.oblafen.service.startup;

public abstract interface ProvisioningCallback
{
  public abstract void onProvisioningFailed(int errorCode, String errorMessage);
  
  public abstract void onProvisioningSucceeded();
}
