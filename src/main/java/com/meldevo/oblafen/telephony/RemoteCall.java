/*
 * A plain holder of a call's local URI, remote call URI and session id.
 */
package com.meldevo.oblafen.telephony;

class RemoteCall
{
  public String localUri;
  public String remoteCallUri;
  public String sessionId;
}
