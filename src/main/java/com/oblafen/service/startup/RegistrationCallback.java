/*
 * Receives the registration result: success, or a startup error code and message.
 */
package com.oblafen.service.startup;

public abstract interface RegistrationCallback
{
  public abstract void onRegistrationFailed(int errorCode, String errorMessage);
  
  public abstract void onRegistrationSucceeded();
}
