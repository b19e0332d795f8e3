package com.oblafen.service.startup;

/**
 * Reports the end of startup. onFailed receives an error code and message, and onComplete carries
 * no result.
 */
public abstract interface StartupCallback
{
  public abstract void onComplete();
  
  public abstract void onFailed(int paramInt, String paramString);
}
