/*
 * Keeps one shared set of three CallLine models in step with the network's shared call appearance
 * and drives the floating call bug from them. initController builds the lines and registers this
 * object as the telephony, SCA and buddy-list listener. Each onScaChanged then stores the
 * appearance and posts scaRefreshTask on the main-thread handler. That task resets the lines and
 * calls refreshModelWithData, which writes each reported line into its local model.
 * setCallBugContent and postCallBugVisibility broadcast bubble content and a visibility count
 * built from the same lines. The class also holds the current caller models and a
 * session-to-video-type map that is cleared when telephony goes idle.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.home.SettingsManager;
import com.meldevo.beam.service.MessagingService;
import com.meldevo.beam.service.V4BService;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactCardFragment;
import com.meldevo.beam.views.KeypadFragment;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observer;

import oblafen.Uri;
import oblafen.audio.AudioManagerService;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyService;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.Watcher;
import oblafen.contacts.model.PhoneContact;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.ScaListener;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class LineManager
  implements BuddyListListener, ScaListener, TelephonyServiceListener
{
  /**
   * Held for getInstance; it is created on the first call and returned by every later one.
   */
  private static LineManager instance = null;
  /**
   * Set by ScaRefreshTask to the number of lines in the last appearance, then lowered by
   * refreshModelWithData for each line it skips. Example: four lines with one in state 2 give 3.
   */
  int expectedLineCount;
  private aa.com.summit.beam.models.RemoteCallerEntry callModel;
  private aa.com.summit.beam.models.RemoteCallerEntry secondaryCallModel;
  private TelephonyService telephonyService;
  private AudioManagerService audioManagerService;
  private BuddyService buddyListService;
  private boolean initialized = false;
  /**
   * Set by ScaRefreshTask to the full line count of the last appearance, before any skips. It
   * stays 4 in the expectedLineCount example.
   */
  int totalLineCount;
  /**
   * Holds exactly three lines once createLineModels has run. resetLines, setCallBugVisible and
   * refreshModelWithData index positions 0 to 2 directly, so they need initController to have run
   * first.
   */
  final ArrayList<aa.com.summit.beam.models.CallLine> lineModels = new ArrayList<>();
  private String localUserId;
  private VideoTypeController videoMappings = new VideoTypeController();
  /**
   * Cleared by ScaRefreshTask before each refresh and set by refreshModelWithData when a line
   * keeps a non-empty call id. CallBugVisibilityTask reads it to hide the bug in the foreground.
   */
  boolean hasLineWithCallId = false;
  /**
   * Set through setBargeIntermediateVisible; while it is true the foreground call bug stays
   * hidden.
   */
  boolean bargeIntermediateVisible = false;
  /**
   * The latest non-null appearance passed to onScaChanged. scaRefreshTask reads it only when it
   * runs, so only the newest one is applied.
   */
  ISharedCallAppearance lastAppearance = null;
  /**
   * True only during forceScaRefresh's call to onScaChanged, where it selects the zero delay.
   */
  private boolean forcedRefresh = false;
  private SettingsManager viewRegistry = SettingsManager.getInstance();
  /**
   * One shared instance, so removeCallbacks in onScaChanged can cancel a pending refresh before
   * posting again.
   */
  private final Runnable scaRefreshRunnable = new ScaRefreshTask(this);
  /**
   * Bound to the main looper, so SCA refreshes and call-bug visibility checks run on the main
   * thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  protected LineManager()
  {
  }

  public static LineManager getInstance()
  {
    if (instance == null) {
      instance = new LineManager();
    }
    return instance;
  }

  /**
   * Only the first call does anything. Lines are created before services so initServices can hand
   * the telephony service to each line. Later calls are ignored, even when they pass other
   * services.
   */
  public void initController(Context context, TelephonyService telephonyService, BuddyService buddyListService, AudioManagerService audioManagerService)
  {
    Log.log(new Object[] { "V4BController", ": initController: V4BController init" });
    if (!this.initialized)
    {
      this.initialized = true;
      createLineModels(context);
      initServices(telephonyService, buddyListService, audioManagerService);
    }
  }

  /**
   * Each service is taken only if its field is still null, so listeners are registered at most
   * once. Any exception is printed and swallowed while initialized stays true, so initController
   * will not retry. It ends with forceScaRefresh to load the appearance already present.
   */
  private void initServices(TelephonyService telephonyService, BuddyService buddyListService, AudioManagerService audioManagerService)
  {
    try
    {
      Log.log(new Object[] { "V4BController", ": initV4BController: telephonyService=" + telephonyService + " buddyListService=" + buddyListService + " audioManagerService=" + audioManagerService });

      this.localUserId = DeviceController.getInstance().getLocalUserUri();

      if (this.telephonyService == null)
      {
        Log.log(new Object[] { "V4BController", ": initV4BController: set listener" });
        this.telephonyService = telephonyService;
        this.telephonyService.addTelephonyServiceListener(this);
        this.telephonyService.getBroadworksSca().addScaListener(this);
        for (aa.com.summit.beam.models.CallLine line : this.lineModels) {
          line.setTelephonyService(telephonyService);
        }
      }

      if (this.buddyListService == null)
      {
        this.buddyListService = buddyListService;
        this.buddyListService.addBuddyListListener(this);
      }

      if (this.audioManagerService == null)
      {
        this.audioManagerService = audioManagerService;
      }

      forceScaRefresh();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void createLineModels(Context context)
  {
    // Fills only an empty list, so repeated calls keep the same three models and their observers.
    if (this.lineModels.isEmpty())
    {
      this.lineModels.add(new aa.com.summit.beam.models.CallLine(context));
      this.lineModels.add(new aa.com.summit.beam.models.CallLine(context));
      this.lineModels.add(new aa.com.summit.beam.models.CallLine(context));
    }
  }

  /**
   * Matches on the network line index stored in each line, not on list position, and returns null
   * when no line has that index.
   */
  public aa.com.summit.beam.models.CallLine getLineModel(int index)
  {
    for (Iterator it = this.lineModels.iterator(); it.hasNext(); ) { aa.com.summit.beam.models.CallLine line = (aa.com.summit.beam.models.CallLine)it.next();
      if ((line != null) && (line.getNetworkLineIndex() == index)) {
        return line;
      }
    }
    return null;
  }

  /**
   * Needs all three lines; before initController the list is empty and get(0) throws.
   */
  public void resetLines()
  {
    this.lineModels.get(0).reset();
    this.lineModels.get(1).reset();
    this.lineModels.get(2).reset();
  }

  /**
   * A null context is ignored and nothing is started.
   */
  public void startV4BService(Context context)
  {
    if (context != null)
    {
      Log.log(new Object[] { "V4BController", ": startV4BService" });

      Intent intent = new Intent(context, V4BService.class);
      context.startService(intent);
    }
  }

  public void startMessagingService(Context context)
  {
    if (context != null)
    {
      Log.log(new Object[] { "V4BController", ": startMessagingService" });
      Intent intent = new Intent(context, MessagingService.class);
      context.startService(intent);
    }
  }

  /**
   * Adds the same observer to every line, so it hears a change on any of them. updateLineViews
   * calls notifyChanged on all lines at once.
   */
  public void addLineObserver(Observer observer)
  {
    for (aa.com.summit.beam.models.CallLine line : this.lineModels)
    {
      line.addObserver(observer);
    }
  }

  /**
   * Removes every observer from every line, not only the ones a given caller added.
   */
  public void removeLineObservers()
  {
    for (aa.com.summit.beam.models.CallLine line : this.lineModels)
    {
      line.deleteObservers();
    }
  }

  /**
   * Does nothing while any line is alerting. Otherwise it broadcasts one BubbleModel for each
   * in-use line, in list order, then queues an immediate visibility check so visibility follows
   * the new content.
   */
  public void setCallBugContent()
  {
    Log.log(new Object[] { "V4BController", ": setCallBugContent" });

    if (!hasAlertingLine())
    {
      Intent intent = new Intent();
      intent.setAction("SET_CALL_BUG_CONTENT_ACTION");

      ArrayList<aa.com.summit.beam.service.bubble.BubbleModel> lines = new ArrayList<>();

      for (Iterator it = this.lineModels.iterator(); it.hasNext(); ) { aa.com.summit.beam.models.CallLine line = (aa.com.summit.beam.models.CallLine)it.next();

        if (line.isInUse())
        {
          int statusColorRes;

          // State 5 picks the active colour; every other in-use state gets the hold colour.
          if (line.getState() == 5) {
            statusColorRes = R.color.call_bug_line_status_active_color;
          }
          else {
            statusColorRes = R.color.call_bug_line_status_hold_color;
          }

          int networkLineIndex = line.getNetworkLineIndex();
          int buddyListIndex = line.getBadgeLineIndex();
          String callId = line.getCallId();
          // sessionId is also read from getCallId, so subtitle and avatarUrl below carry the same
          // call id.
          String sessionId = line.getCallId();
          int state = line.getState();

          aa.com.summit.beam.models.LineEntry remotePhoneContact = null;
          boolean is1toMany = false;

          // A conference line sends no contact and sets active. A one-to-one line sends its entry,
          // and contact stays null when the line has no entry.
          if (line.isConference())
          {
            Log.log(new Object[] { "V4BController", ": setCallBugContent: isConference" });
            is1toMany = true;
          }
          else if (line.getEntry() != null)
          {
            Log.log(new Object[] { "V4BController", ": setCallBugContent: is1to1" });
            remotePhoneContact = line.getEntry();
          }

          aa.com.summit.beam.service.bubble.BubbleModel callBugLineContent = new aa.com.summit.beam.service.bubble.BubbleModel();
          // Fields are filled as follows: priority gets the colour resource, title the badge index
          // as text (for example "2"), count the network index, and kind the line state.
          callBugLineContent.priority = statusColorRes;
          callBugLineContent.title = Integer.toString(buddyListIndex);
          callBugLineContent.count = networkLineIndex;
          callBugLineContent.subtitle = sessionId;
          callBugLineContent.avatarUrl = callId;
          callBugLineContent.kind = state;
          callBugLineContent.contact = remotePhoneContact;
          callBugLineContent.active = is1toMany;

          lines.add(callBugLineContent);
        }
      }
      intent.putExtra(aa.com.summit.beam.service.bubble.CallBugController.EXTRA_FLOATING_BUBBLES_MODEL, lines);
      UIController.getAppContext().sendBroadcast(intent);

      // Runs after the content broadcast with no delay, on the main handler.
      postCallBugVisibility(false);
    }
  }

  /**
   * Each call posts a new CallBugVisibilityTask and cancels no earlier one, so several checks can
   * run, each reading the state at its own run time. needDelay true waits 1000 ms.
   */
  public void postCallBugVisibility(boolean needDelay)
  {
    int delay = 0;

    if (needDelay) {
      delay = 1000;
    }
    Log.log("V4BController", new Object[] { ": setCallBugVisibility: delay=", Integer.valueOf(delay) });

    this.handler.postDelayed(new CallBugVisibilityTask(this), delay);
  }

  /**
   * Sends visibility 0. setCallBugVisible sends the in-use count on the same extra.
   */
  void setCallBugInvisible()
  {
    Log.log(new Object[] { "V4BController", ": setCallBugInvisible" });
    Intent intent = new Intent();
    intent.setAction("SET_CALL_BUG_VISIBILITY_ACTION");
    intent.putExtra(aa.com.summit.beam.service.bubble.CallBugController.EXTRA_V4B_VISIBILITY, 0);
    UIController.getAppContext().sendBroadcast(intent);
  }

  void setCallBugVisible()
  {
    Intent intent = new Intent();
    intent.setAction("SET_CALL_BUG_VISIBILITY_ACTION");
    int numberOfLine = 0;
    for (int i = 0; i < 3; i++) {
      if (this.lineModels.get(i).isInUse()) {
        numberOfLine++;
      }
    }
    Log.log("V4BController", new Object[] { ": setCallBugVisible: numberOfLine=", Integer.valueOf(numberOfLine) });
    intent.putExtra(aa.com.summit.beam.service.bubble.CallBugController.EXTRA_V4B_VISIBILITY, numberOfLine);
    UIController.getAppContext().sendBroadcast(intent);
  }

  /**
   * Re-applies the appearance the SCA service already holds, through the normal onScaChanged path
   * with zero delay. It does nothing without a telephony service, its SCA object or a current
   * appearance.
   */
  public void forceScaRefresh()
  {
    Log.logMessage(new Object[] { "V4BController: forceSCARefresh" });

    if ((this.telephonyService != null) && (this.telephonyService.getBroadworksSca() != null))
    {
      ISharedCallAppearance currentSCA = this.telephonyService.getBroadworksSca().getCurrentAppearance();
      Log.logMessage("V4BController: forceSCARefresh: currentSCA=", new Object[] { currentSCA });

      if (currentSCA != null)
      {
        // The flag is set only around this call because onScaChanged reads it synchronously to
        // pick the delay. The refresh itself still runs later from the handler.
        this.forcedRefresh = true;
        onScaChanged(currentSCA);
        this.forcedRefresh = false;
      }
    }
  }

  /**
   * A null appearance is dropped and leaves lastAppearance as it was.
   */
  public void onScaChanged(ISharedCallAppearance sharedAppearance)
  {
    Log.logMessage("V4BController: onScaChanged: sca=", new Object[] { sharedAppearance });
    if (sharedAppearance == null) {
      return;
    }
    this.lastAppearance = sharedAppearance;
    // Cancelling the pending refresh first makes bursts collapse. Updates at 0 ms and 1000 ms give
    // a single refresh at 2500 ms, using the second appearance.
    this.handler.removeCallbacks(this.scaRefreshRunnable);

    // Network updates are debounced; a forced refresh runs right away.
    if (this.forcedRefresh)
    {
      this.handler.postDelayed(this.scaRefreshRunnable, 0L);
    }
    else
    {
      this.handler.postDelayed(this.scaRefreshRunnable, 1500L);
    }
  }

  /**
   * Falls back to the application object when no UI context is set, and sends nothing if both are
   * null.
   */
  void resetCallBug()
  {
    Intent intent = new Intent();
    intent.setAction("RESET_CALL_BUG_ACTION");
    Context context = UIController.getAppContext();
    if (context == null) {
      context = BeamApp.getInstance();
    }
    if (context != null)
      context.sendBroadcast(intent);
  }

  /**
   * Writes each reported line into the model at badge index minus one. ScaRefreshTask has already
   * reset all models, so models absent from the appearance stay reset. Example: lines [index 1
   * state 5, index 2 state 2, index 5 state 5] lower expectedLineCount by 1, update model 0 with
   * display index 1, and update model 1 (5 - 3 = 2) with display index 2.
   */
  void refreshModelWithData(ISharedCallAppearance lastSCA)
  {
    try
    {
      Log.log(new Object[] { "V4BController", ": refreshModelWithData: SCA refresh: line.size:" + lastSCA.lines.length });
      int displayLineIndex = 0;
      for (IBroadworksLine line : lastSCA.lines)
      {
        Log.log("V4BController", new Object[] { ": refreshModelWithData: networkLineIndex: ", Integer.valueOf(line.lineIndex), " state: ", Integer.valueOf(line.appearanceState), " uri: ", line.uri, " callId: ", line.callId, " networkDisplayName: ", line.networkDisplayName });
        // State 2, or state 4 without a call id, is skipped. Later lines in the array are still
        // processed, and expectedLineCount is lowered by one.
        if ((line.appearanceState == 2) || ((line.appearanceState == 4) && (line.callId == null)))
        {
          Log.log(new Object[] { "V4BController", ": refreshModelWithData: ignore that state" });
          this.expectedLineCount -= 1;
          continue;
        }

        // Lines with index 0 or below are passed over without lowering expectedLineCount and
        // without taking a display index.
        if (line.lineIndex > 0)
        {
          // displayLineIndex numbers the applied lines from 1 in array order, so it differs from
          // the network index once lines are skipped.
          displayLineIndex++;

          int networkLineIndex = line.lineIndex;
          int buddyListIndex = line.lineIndex;

          // Network line indexes above 3 map back onto the three local lines.
          if (line.lineIndex > 3) {
            buddyListIndex -= 3;
          }
          int state = line.appearanceState;
          String uri = Uri.stripUri(line.uri);
          String callId = line.callId;
          String networkDisplayName = line.networkDisplayName;

          if (!TextUtils.isEmpty(line.callId))
          {
            // A call id whose session is in state 2, logged as terminated, is dropped, so it
            // neither sets hasLineWithCallId nor reaches the model.
            MMtelSession mySession = getTelephonyService().getSessionWithId(line.callId);
            if ((mySession != null) && (mySession.getState() == 2))
            {
              Log.log(new Object[] { "V4BController", ": refreshModelWithData: SCA refresh: ignore call id, session is terminated" });
              callId = null;
            }

          }

          Log.log("V4BController", new Object[] { ": refreshModelWithData: SCA refresh: badgeLineIndex=", Integer.valueOf(buddyListIndex), " displayLineIndex=", Integer.valueOf(displayLineIndex) });
          if (!TextUtils.isEmpty(callId)) {
            this.hasLineWithCallId = true;
          }
          // Badge indexes 1 to 3 select models 0 to 2. A network index above 6 gives a badge index
          // above 3; get then throws, and the catch below ends the loop, leaving later lines
          // unapplied.
          this.lineModels.get(buddyListIndex - 1).update(state, uri, callId, networkDisplayName, networkLineIndex, buddyListIndex, displayLineIndex);
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Calls notifyChanged on each line. ScaRefreshTask uses it after a refresh with no data so
   * observers see the reset lines.
   */
  void updateLineViews()
  {
    for (aa.com.summit.beam.models.CallLine line : this.lineModels)
    {
      line.notifyChanged();
    }
  }

  /**
   * Logging only; it changes no state.
   */
  void dumpScaState()
  {
    if (this.lastAppearance == null)
    {
      Log.log(new Object[] { "V4BController", ": debugLog: lastSCA=null" });
    }
    else if (this.lastAppearance.lines == null)
    {
      Log.log(new Object[] { "V4BController", ": debugLog: lines=null" });
    }
    else
    {
      Log.log("V4BController", new Object[] { ": debugLog: lines.length=", Integer.valueOf(this.lastAppearance.lines.length) });
      for (IBroadworksLine line : this.lastAppearance.lines)
      {
        Log.log("V4BController", new Object[] { ": debugLog: line index=", Integer.valueOf(line.lineIndex) });
        Log.log(new Object[] { "V4BController", ": debugLog: line uri=", line.uri });
        Log.log("V4BController", new Object[] { ": debugLog: line state=", Integer.valueOf(line.appearanceState) });
        Log.log(new Object[] { "V4BController", ": debugLog: line callId=", line.callId });
        Log.log(new Object[] { "V4BController", ": debugLog: line networkDisplayName=", line.networkDisplayName });
      }
    }
  }

  /**
   * True if any line reports alerting; setCallBugContent holds back content while one does.
   */
  private boolean hasAlertingLine()
  {
    for (aa.com.summit.beam.models.CallLine line : this.lineModels)
    {
      if (line.isAlerting()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns false only when a line with that network index has an entry and is not ended. No
   * matching line, or a match without an entry, counts as available.
   */
  public boolean isLineAvailable(int lineNumber)
  {
    for (aa.com.summit.beam.models.CallLine line : this.lineModels)
    {
      if ((line != null) && (line.getNetworkLineIndex() == lineNumber) && (line.getEntry() != null) && (!line.isEnded()))
      {
        return false;
      }

    }

    return true;
  }

  /**
   * Acts only when not paralleling, a URI is given and its caps differ from serviceCaps. A visible
   * contact card is refreshed in preference to the keypad, and only one of them is told.
   */
  public void onServiceCapsUpdated(boolean paralleling, Uri dialedUri, int serviceCaps)
  {
    Log.log(new Object[] { "V4BController", ": onServiceCapsUpdated: uri=", dialedUri != null ? dialedUri.getValue() : null });
    if ((paralleling) || (dialedUri == null) || (dialedUri.serviceCaps == serviceCaps)) {
      return;
    }
    if (this.viewRegistry.isFragmentVisible(ScreenType.CONTACT_CARD.name())) {
      ContactCardFragment contactCard = (ContactCardFragment)this.viewRegistry.findFragment(ScreenType.CONTACT_CARD.name());
      if (contactCard != null) {
        contactCard.refreshIfMatched(dialedUri);
      }
    } else if (this.viewRegistry.isFragmentVisible(ScreenType.KEYPAD.name())) {
      KeypadFragment keypad = (KeypadFragment)this.viewRegistry.findFragment(ScreenType.KEYPAD.name());
      if (keypad != null)
        keypad.onCapUpdate(dialedUri);
    }
  }

  /**
   * The map is cleared in onTelephonyStateChanged once telephony is idle, so mappings last only
   * while calls exist.
   */
  public void updateVideoMapping(String sessionId, int videoType)
  {
    Log.log("V4BController", new Object[] { ": updateVideoMappingWithSessionId: sessionId=", sessionId, " videoType=", Integer.valueOf(videoType) });
    this.videoMappings.updateVideoMapping(sessionId, videoType);
  }

  public void updateTempVideoMapping(String sessionId)
  {
    Log.log(new Object[] { "V4BController", ": updateTempVideoMappingWithSessionId: sessionId=", sessionId });
    this.videoMappings.updateTempVideoMapping(sessionId);
  }

  public int getVideoTypeBySessionId(String sessionId)
  {
    Log.log(new Object[] { "V4BController", ": getVideoTypeBySessionId: sessionId=", sessionId });
    return this.videoMappings.getVideoType(sessionId);
  }

  /**
   * Empty bodies in this group satisfy the listener interfaces; these events change nothing here.
   */
  public void onDialogSubscribeEvent(DialogInfo[] dialogInfoArray)
  {
  }

  public void onWatcherUpdate(Watcher[] watcherArray)
  {
  }

  public void onConfigurationChanged()
  {
  }

  public void onDiscoverUserNetworkFinished(String userUri, boolean success, boolean conferenceSupported, String mobileNumber)
  {
  }

  public void onRttReceivedEvent(String uri, String rttText)
  {
  }

  public void onSnsEvent(int hardState, int editToken, String extensionName)
  {
  }

  public void onBuddyListUpdated()
  {
  }

  public void onGotPresenceFromHardstate()
  {
  }

  public void onRequestSNContactListFailed()
  {
  }

  public void onSNCmdFailure(int commandId, String failureReason)
  {
  }

  public void onSNCmdResponse(int commandId, String token, String extensionName)
  {
  }

  public void onSNContactList(BuddyList anotherContactList)
  {
  }

  public void onSubmitSNContactList(boolean result)
  {
  }

  public void onBuddiesChanged(Buddy[] buddies)
  {
  }

  public void onXdmsOperationResult(int operationId, boolean success)
  {
  }

  /**
   * Clears the video map when the telephony service reports idle; other state changes keep it.
   */
  public void onTelephonyStateChanged(int newState)
  {
    Log.log("V4BController", new Object[] { ": onTelephonyStateChanged: newState=", Integer.valueOf(newState) });

    if ((this.telephonyService != null) && (this.telephonyService.isCallIdle()))
    {
      this.videoMappings.clear();
    }
  }

  public void onCallDiverted(String sessionId, String redirectingNumber, String targetNumber)
  {
  }

  public void onRemoteCallStateChanged()
  {
  }

  public void onCallReplaced()
  {
  }

  public void onConfCallEvent(String userId, int encId, String encParamId, String c)
  {
  }

  public void onDialStringResult(boolean result, String dialString)
  {
  }

  public String getLocalUserId()
  {
    return this.localUserId;
  }

  public int getExpectedLineCount()
  {
    return this.expectedLineCount;
  }

  public int getTotalLineCount()
  {
    return this.totalLineCount;
  }

  public TelephonyService getTelephonyService()
  {
    return this.telephonyService;
  }

  public AudioManagerService getAudioManagerService()
  {
    return this.audioManagerService;
  }

  public BuddyService getBuddyListService()
  {
    return this.buddyListService;
  }

  /**
   * Returns the first foreground line, else the first model even if idle, else null when
   * createLineModels has not run.
   */
  public aa.com.summit.beam.models.CallLine getCurrentLocalLine()
  {
    for (aa.com.summit.beam.models.CallLine line : this.lineModels)
    {
      if (line.isForeground())
      {
        return line;
      }
    }

    Log.log("V4BController", new Object[] { ": getCurrentLocalLine: no local current line, returning the first line. isLinesEmpty=", Boolean.valueOf(this.lineModels.isEmpty()) });

    if (!this.lineModels.isEmpty()) {
      return this.lineModels.get(0);
    }
    return null;
  }

  /**
   * Returns the call id of getCurrentLocalLine, or null when there is no line. With no foreground
   * line this is the first model's id.
   */
  public String getCurrentLocalLineSessionId()
  {
    String sessionId = null;
    aa.com.summit.beam.models.CallLine currentLine = getCurrentLocalLine();
    Log.log("V4BController", new Object[] { ": getCurrentLocalLineSessionId: currentLine=", currentLine });

    if (currentLine != null)
    {
      sessionId = currentLine.getCallId();
      Log.log(new Object[] { "V4BController", ": getCurrentLocalLineSessionId: currentLocalLineSessionId=", sessionId });
    }
    return sessionId;
  }

  /**
   * Replaces callModel with a new RemoteCallerEntry instead of changing the current one, so
   * callers holding the old object do not see the change.
   */
  public void setCallModel(PhoneContact callerContact, boolean isIncomingCall)
  {
    this.callModel = new aa.com.summit.beam.models.RemoteCallerEntry();
    this.callModel.contact = callerContact;
    this.callModel.isIncomingCall = isIncomingCall;
  }

  /**
   * Copies the listed fields into a new LineEntry, so later reassignments on remoteEntry do not
   * reach callModel; other LineEntry fields keep their defaults. A null remoteEntry throws before
   * callModel changes.
   */
  public void setCallModelFromLine(aa.com.summit.beam.models.LineEntry remoteEntry, boolean isIncomingCall)
  {
    aa.com.summit.beam.models.LineEntry contact = new aa.com.summit.beam.models.LineEntry();
    contact.sipUri = remoteEntry.sipUri;
    contact.sessionId = remoteEntry.sessionId;
    contact.unformattedNumber = remoteEntry.unformattedNumber;
    contact.displayName = remoteEntry.displayName;
    contact.numberLabel = remoteEntry.numberLabel;
    contact.firstName = remoteEntry.firstName;
    contact.lastName = remoteEntry.lastName;
    contact.company = remoteEntry.company;
    contact.contactId = remoteEntry.contactId;
    contact.photoUri = remoteEntry.photoUri;
    this.callModel = new aa.com.summit.beam.models.RemoteCallerEntry();
    this.callModel.contact = contact;
    this.callModel.isIncomingCall = isIncomingCall;
  }

  /**
   * Builds the call model from the name a notification carries, for when no call has set one.
   */
  public void loadRemoteCaller(String displayName, boolean isIncomingCall)
  {
    PhoneContact callerContact = new PhoneContact();
    callerContact.displayName = displayName;
    setCallModel(callerContact, isIncomingCall);
  }

  /**
   * If building fails, callModel becomes an empty RemoteCallerEntry instead of keeping the
   * previous one.
   */
  public void setCallModelFromSessionId(String sessionId, boolean isIncomingCall)
  {
    try
    {
      aa.com.summit.beam.models.LineEntry callerContact = new aa.com.summit.beam.models.LineEntry();
      callerContact.sessionId = sessionId;

      this.callModel = new aa.com.summit.beam.models.RemoteCallerEntry();
      this.callModel.contact = callerContact;
      this.callModel.isIncomingCall = isIncomingCall;
    }
    catch (Exception e)
    {
      this.callModel = new aa.com.summit.beam.models.RemoteCallerEntry();
    }
  }

  public aa.com.summit.beam.models.RemoteCallerEntry getCallModel()
  {
    return this.callModel;
  }

  public aa.com.summit.beam.models.RemoteCallerEntry getSecondaryCallModel()
  {
    return this.secondaryCallModel;
  }

  public void setSecondaryCallModel(aa.com.summit.beam.models.RemoteCallerEntry callModel)
  {
    this.secondaryCallModel = callModel;
  }

  /**
   * Returns the first line, in list order, whose state is 3, or null.
   */
  public aa.com.summit.beam.models.CallLine getRingingLine()
  {
    for (aa.com.summit.beam.models.CallLine line : this.lineModels)
    {
      if (line.getState() == 3) {
        return line;
      }
    }
    return null;
  }

  public void setBargeIntermediateVisible(boolean flag)
  {
    this.bargeIntermediateVisible = flag;
  }

  public boolean isInitialized()
  {
    return this.initialized;
  }
}
