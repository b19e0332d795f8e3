/*
 * Checked exception carrying a startup error code and message; the message is also the detail
 * message.
 */
package com.oblafen.service.startup;

public class StartupException
  extends Exception
{
  public int errorCode;
  public String errorMessage;
  
  public StartupException(int errorCode, String errorMessage)
  {
    super(errorMessage);
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }
}
