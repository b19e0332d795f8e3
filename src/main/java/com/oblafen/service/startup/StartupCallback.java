package com.oblafen.service.startup;

/**
 * Reports the end of startup. onStartupFailed receives an error code and message, and onStartupSucceeded carries
 * no result.
 */
public abstract interface StartupCallback
{
  public abstract void onStartupSucceeded();
  
  public abstract void onStartupFailed(int errorCode, String errorMessage);
}
