/*
 * Presents the remote voicemail interface as a local VoicemailService on the client side. Each
 * method calls the matching IVoicemailService method and converts RemoteException into IOException
 * where the VoicemailService method declares it, or into RuntimeException where it does not. The
 * constructor registers a listener stub with the remote service, so new-voicemail events come in
 * through IVoicemailServiceImpl$IVoicemailServiceListenerImpl, reach fireNewVoicemailEvent, and
 * are handed to every listener added with addListener. The lifecycle hooks are empty, so all setup
 * happens in the constructor.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.voicemail.TransferProgressListener;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailListener;
import oblafen.voicemail.VoicemailService;

public class IVoicemailServiceImpl
  implements VoicemailService
{
  /**
   * Registered local listeners, kept without duplicates; every access goes through synchronized
   * methods on this object.
   */
  private final ArrayList<VoicemailListener> listeners = new ArrayList<>(3);
  private final IVoicemailService iService;

  public IVoicemailServiceImpl(IVoicemailService iService)
  {
    this.iService = iService;
    try {
      // The remote listener must be in place before events can reach this object; if registering
      // it fails, construction is aborted with a RuntimeException instead of leaving an instance
      // that would never receive events.
      iService.setListener(new IVoicemailServiceImpl$IVoicemailServiceListenerImpl(this));
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  @Override
  public String getName()
  {
    return "voicemail";
  }

  public int getState()
  {
    return 4;
  }

  @Override
  public void onConnectionStateChanged(int state)
  {
  }

  @Override
  public void onInit(OblafenClient client)
  {
  }

  @Override
  public void onProvisioned()
  {
  }

  @Override
  public void onSignIn()
  {
  }

  @Override
  public void onSignOut()
  {
  }

  @Override
  public void terminate()
  {
  }

  @Override
  public Voicemail create(String caller, int duration)
    throws IOException
  {
    try
    {
      Voicemail vm = this.iService.create(caller, duration);
      // A null reply from the service side is turned into an IOException, so callers of create
      // never get null back.
      if (vm == null)
        throw new IOException();
      return vm;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      throw new IOException();
    }
  }

  @Override
  public oblafen.voicemail.Videocast createVideoCast(String thumbnailUrl, boolean sendEmail)
    throws IOException
  {
    try
    {
      // Unlike create, a null Videocast from the service is passed back to the caller as is.
      return this.iService.createVideoCast(thumbnailUrl, sendEmail);
    }
    catch (RemoteException e) {
      e.printStackTrace();
      throw new IOException();
    }
  }

  @Override
  public void delete(List voicemails) throws IOException
  {
    try
    {
      this.iService.deleteMulti(voicemails);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      throw new IOException();
    }
  }

  @Override
  public void delete(Voicemail voicemail)
    throws IOException
  {
    try
    {
      this.iService.delete(voicemail);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      throw new IOException();
    }
  }

  @Override
  public List downloadFolder(int folder)
    throws IOException
  {
    try
    {
      // A failed remote call prints its trace and falls through to the IOException below.
      return this.iService.downloadFolder(folder);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    throw new IOException();
  }

  @Override
  public Bitmap downloadThumb(Voicemail voicemail)
    throws IOException
  {
    try
    {
      return this.iService.downloadThumb(voicemail);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    throw new IOException();
  }

  @Override
  public List getFolder(int folder)
  {
    try
    {
      return this.iService.getFolder(folder);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    // getFolder declares no checked exception, so a RemoteException becomes an unchecked
    // RuntimeException with no message.
    throw new RuntimeException();
  }

  @Override
  public void downloadVideoFile(Voicemail voicemail, TransferProgressListener listener)
    throws IOException
  {
    try
    {
      // Each transfer gets its own callback stub, which the remote side calls with progress,
      // completion or error for this listener only.
      this.iService.downloadVideoFile(voicemail, new IVoicemailServiceImpl$IProgressListenerImpl(this, listener));
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      throw new IOException();
    }
  }

  @Override
  public int getUnreadMailCount()
  {
    try
    {
      return this.iService.getUnreadMailCount();
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    throw new RuntimeException();
  }

  @Override
  public String getLocalVideoFile(Voicemail voicemail)
  {
    try
    {
      return this.iService.getLocalVideoFile(voicemail);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    throw new RuntimeException();
  }

  @Override
  public Voicemail getVoicemail(int id)
  {
    try
    {
      return this.iService.getVoicemail(id);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    throw new RuntimeException();
  }

  @Override
  public void markAsRead(Voicemail voicemail)
    throws IOException
  {
    try
    {
      this.iService.markAsRead(voicemail);
    }
    catch (RemoteException e) {
      e.printStackTrace();
      throw new IOException();
    }
  }

  @Override
  public void send(Voicemail voicemail)
    throws IOException
  {
    try
    {
      this.iService.send(voicemail);
    }
    catch (RemoteException e) {
      e.printStackTrace();
      throw new IOException();
    }
  }

  @Override
  public void sendAndTranscode(Voicemail voicemail)
    throws IOException
  {
    try
    {
      this.iService.sendAndTranscode(voicemail);
    }
    catch (RemoteException e) {
      e.printStackTrace();
      throw new IOException();
    }
  }

  @Override
  public void sendVideocast(List recipients, oblafen.voicemail.Videocast cast)
  {
    try
    {
      this.iService.sendVideocast(recipients, cast);
    }
    catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  @Override
  public void uploadVideoFile(Voicemail voicemail, TransferProgressListener listener)
    throws IOException
  {
    try
    {
      this.iService.uploadVideoFile(voicemail, new IVoicemailServiceImpl$IProgressListenerImpl(this, listener));
    }
    catch (RemoteException e) {
      e.printStackTrace();
      throw new IOException();
    }
  }

  @Override
  public void blockLivecastForUser(String userToBlock, String userToGetPermissionFrom, boolean block)
  {
    try
    {
      this.iService.blockLivecastForUser(userToBlock, userToGetPermissionFrom, block);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  @Override
  public String[] getBlockedLivecastUsers()
  {
    try
    {
      return this.iService.getBlockedLivecastUsers();
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    throw new RuntimeException();
  }

  @Override
  public boolean isLivecastBlockedForUser(String userToCheck)
  {
    try
    {
      return this.iService.isLivecastBlockedForUser(userToCheck);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    throw new RuntimeException();
  }

  /**
   * Runs on the binder thread that delivered the event; holding this object's lock makes
   * addListener and removeListener from other threads wait until dispatch ends, while a listener
   * calling them from inside onNewVoicemail re-enters the same lock.
   */
  final synchronized void fireNewVoicemailEvent(int id)
  {
    for (VoicemailListener listener : getListeners())
      try {
        // Any Throwable from one listener is printed and skipped so the remaining listeners still
        // get the event.
        listener.onNewVoicemail(id);
      } catch (Throwable e) {
        e.printStackTrace();
      }
  }

  @Override
  public synchronized void addListener(VoicemailListener listener)
  {
    // contains compares with equals, so adding the same listener twice keeps a single entry and it
    // is notified once per event.
    if (!this.listeners.contains(listener))
      this.listeners.add(listener);
  }

  public synchronized void removeListener(VoicemailListener listener)
  {
    // Removing a listener that was never added leaves the list unchanged.
    this.listeners.remove(listener);
  }

  private synchronized VoicemailListener[] getListeners() {
    // Returns a copy, so a listener that adds or removes listeners during dispatch changes the
    // list without disturbing the loop over the copy.
    return this.listeners.toArray(new VoicemailListener[0]);
  }

  @Override
  public void sendEmailLink(Voicemail voicemail, String to, String messageText)
    throws IOException
  {
    try
    {
      // The remote side reports failure as false rather than as an exception, so false is turned
      // into an IOException here.
      if (!this.iService.sendEmailLink(voicemail, to, messageText))
        throw new IOException("communication error");
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      // Binder failures get a different message from the false result above, so callers can tell
      // the two cases apart only by message text.
      throw new IOException("IMS Service exception");
    }
  }
}
