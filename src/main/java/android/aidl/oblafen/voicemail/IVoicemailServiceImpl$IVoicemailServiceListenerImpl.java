/*
 * Receives new-voicemail callbacks from the service process and passes each id to the owning
 * IVoicemailServiceImpl, which fans it out to its listeners.
 */
package android.aidl.oblafen.voicemail;

class IVoicemailServiceImpl$IVoicemailServiceListenerImpl extends IVoicemailServiceListener$Stub
{
  final IVoicemailServiceImpl outer;

  IVoicemailServiceImpl$IVoicemailServiceListenerImpl(IVoicemailServiceImpl impl)
  {
    this.outer = impl;
  }

  @Override
  public void onNewVoicemail(int id)
  {
    this.outer.fireNewVoicemailEvent(id);
  }
}
