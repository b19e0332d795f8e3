/*
 * Serves the voicemail interface on the service side by forwarding each binder call to a local
 * VoicemailService and converting its checked IOExceptions into exceptions the binder methods may
 * throw. The constructor registers this object as a listener on that service, and setListener
 * stores one remote listener, so each new-voicemail event from the service flows through
 * onNewVoicemail to whichever remote listener was set last. Progress listeners passed in for
 * transfers are wrapped in IVoicemailServiceBinder$ProgressListenerImpl so the service can report
 * progress without handling RemoteException.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.io.IOException;
import java.util.List;

import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailListener;
import oblafen.voicemail.VoicemailService;

public class IVoicemailServiceBinder extends IVoicemailService$Stub
  implements VoicemailListener
{
  /**
   * Holds at most one remote listener; it starts null, each setListener call replaces the previous
   * one, and passing null stops event delivery.
   */
  private IVoicemailServiceListener listener;
  private final VoicemailService service;

  public IVoicemailServiceBinder(VoicemailService service)
  {
    this.service = service;
    // Registration happens once here, so events can arrive as soon as construction ends; until
    // setListener is called they are dropped in onNewVoicemail.
    service.addListener(this);
  }

  @Override
  public Voicemail create(String caller, int duration)
  {
    try
    {
      return this.service.create(caller, duration);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // Reached only when the service threw IOException; the stack trace is printed and a
    // RuntimeException with no message replaces the checked exception, which this interface method
    // does not declare.
    throw new RuntimeException();
  }

  @Override
  public Videocast createVideoCast(String thumbnailUrl, boolean sendEmail)
  {
    try
    {
      return this.service.createVideoCast(thumbnailUrl, sendEmail);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    throw new RuntimeException();
  }

  @Override
  public Bitmap downloadThumb(Voicemail voicemail)
  {
    try
    {
      return this.service.downloadThumb(voicemail);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    throw new RuntimeException();
  }

  @Override
  public void delete(Voicemail voicemail)
  {
    try
    {
      this.service.delete(voicemail);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  @Override
  public void deleteMulti(List voicemails)
  {
    try
    {
      this.service.delete(voicemails);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  @Override
  public List downloadFolder(int folder)
    throws RemoteException
  {
    // Unlike most methods here, a failed folder download surfaces as RemoteException, which this
    // method declares, rather than RuntimeException.
    try
    {
      return this.service.downloadFolder(folder);
    }
    catch (IOException e) {
      e.printStackTrace();
    }throw new RemoteException();
  }

  @Override
  public List getFolder(int folder)
  {
    return this.service.getFolder(folder);
  }

  @Override
  public int getUnreadMailCount()
  {
    return this.service.getUnreadMailCount();
  }

  @Override
  public String getLocalVideoFile(Voicemail voicemail)
  {
    return this.service.getLocalVideoFile(voicemail);
  }

  @Override
  public Voicemail getVoicemail(int id)
  {
    return this.service.getVoicemail(id);
  }

  @Override
  public void markAsRead(Voicemail voicemail)
  {
    try
    {
      this.service.markAsRead(voicemail);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  @Override
  public void send(Voicemail voicemail)
  {
    try
    {
      this.service.send(voicemail);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  @Override
  public void sendAndTranscode(Voicemail voicemail)
  {
    try
    {
      this.service.sendAndTranscode(voicemail);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException();
    }
  }

  @Override
  public void sendVideocast(List recipients, Videocast videocast)
  {
    this.service.sendVideocast(recipients, videocast);
  }

  @Override
  public void setListener(IVoicemailServiceListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onNewVoicemail(int id)
  {
    if (this.listener != null)
      try {
        // A RemoteException from the remote listener is printed and not rethrown, so a delivery
        // failure does not reach the service that raised the event.
        this.listener.onNewVoicemail(id);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
  }

  @Override
  public void downloadVideoFile(Voicemail voicemail, final IProgressListener listener)
    throws RemoteException
  {
    try
    {
      // A new wrapper is built for every transfer, so concurrent downloads each report to their
      // own caller's listener.
      this.service.downloadVideoFile(voicemail, new IVoicemailServiceBinder$ProgressListenerImpl(listener));
    }
    catch (IOException e)
    {
      // The IOException is dropped without printing and a bare RemoteException, which the method
      // declares, is thrown in its place.
      throw new RemoteException();
    }
  }

  @Override
  public void uploadVideoFile(Voicemail voicemail, final IProgressListener listener) throws RemoteException
  {
    try
    {
      this.service.uploadVideoFile(voicemail, new IVoicemailServiceBinder$ProgressListenerImpl(listener));
    }
    catch (IOException e)
    {
      throw new RemoteException();
    }
  }

  @Override
  public void blockLivecastForUser(String userToBlock, String userToGetPermissionFrom, boolean block)
  {
    this.service.blockLivecastForUser(userToBlock, userToGetPermissionFrom, block);
  }

  @Override
  public String[] getBlockedLivecastUsers()
  {
    return this.service.getBlockedLivecastUsers();
  }

  @Override
  public boolean isLivecastBlockedForUser(String userToCheck)
  {
    return this.service.isLivecastBlockedForUser(userToCheck);
  }

  @Override
  public boolean sendEmailLink(Voicemail voicemail, String to, String messageText)
  {
    try
    {
      this.service.sendEmailLink(voicemail, to, messageText);
      // Success and failure come back as true and false instead of exceptions;
      // IVoicemailServiceImpl.sendEmailLink turns false back into an IOException on the calling
      // side.
      return true;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return false;
  }
}
