/*
 * A one-shot task that carries the caller and the new and old call ids of a replaced call. When
 * run, it looks up the new call's session, initialises it and notifies the telephony listeners.
 */
package com.meldevo.oblafen.telephony;

import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyServiceListener;

// Re-initialises the replacing session after a short pause and tells the listeners that the call was replaced.
class TelephonyServiceImplCallReplacedTask
  extends DelayedTask
{
  final TelephonyServiceImpl telephonyServiceImpl;
  final String from;
  final String newCallId;
  final String oldCallId;

  TelephonyServiceImplCallReplacedTask(TelephonyServiceImpl telephonyServiceImpl, String from, String newCallId, String oldCallId)
  {
    this.telephonyServiceImpl = telephonyServiceImpl;
    this.from = from;
    this.newCallId = newCallId;
    this.oldCallId = oldCallId;
  }
  
  @Override
  public void doRun()
  {
    try
    {
      // Blocks this task's thread for half a second before touching the session; an interrupt is
      // only printed and the task carries on at once.
      Thread.sleep(500L);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    Log.logMessage(new Object[] { "TelephonyServiceImpl: onCallReplaced: from=", this.from, ", newCallId=", this.newCallId, ", oldCallId=", this.oldCallId });
    
    MMtelSession newSession = this.telephonyServiceImpl.getSessionWithId(this.newCallId);
    Log.logMessage(new Object[] { "TelephonyServiceImpl: onCallReplaced: newSession=", newSession });
    // If no session matches the new call id, initialisation is skipped, but listeners are still
    // told the call was replaced.
    if (newSession != null) {
      ((MMtelSessionImpl)newSession).initSession(false, this.telephonyServiceImpl.buddyListService, this.telephonyServiceImpl);
    }
    // Works on a snapshot of the listeners; a failing onCallReplaced is printed and does not stop
    // the remaining listeners.
    TelephonyServiceListener[] listeners = this.telephonyServiceImpl.getTelephonyListeners();
    for (TelephonyServiceListener listener : listeners) {
      try
      {
        listener.onCallReplaced();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
  }
}
