/*
 * Runs probe tests described by an XML file. Parsing first resets the shared singletons: test
 * case, results, error tracker, and message and file lists. It then parses the file into a runner
 * and starts that runner on a new thread. Callers poll progress through TestCase and this thread,
 * read results from Results, and stop or close the test through TestCase. The connection and
 * sign-in lifecycle callbacks do nothing.
 */
package com.meldevo.oblafen.test;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.test.probeparser.ParseErrorTracker;
import com.meldevo.oblafen.test.probeparser.ProbeParser;
import com.meldevo.oblafen.test.proberesult.FileLists;
import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.io.File;

import oblafen.OblafenClient;
import oblafen.probe.ProbeService;

public class ProbeServiceImpl
  extends InternalService
  implements ProbeService
{
  private String fileName;
  private Thread testThread;
  
  public ProbeServiceImpl(OblafenClientImpl oblafenClientImpl)
  {
    super(oblafenClientImpl);
    // An unstarted thread, so isTestRunning reports false and an interrupt has no effect before
    // any test starts.
    this.testThread = new Thread();
    this.fileName = "";
  }
  
  @Override
  public String[] getJsonTestResults()
  {
    String[] results;
    try
    {
      results = Results.getInstance().getJsonTestResults();
    }
    catch (Exception e)
    {
      // On failure, returns a two-element array of nulls instead of throwing.
      results = new String[2];
    }
    return results;
  }
  
  @Override
  public int getState()
  {
    // Always reports 0; whether a test is running comes from isTestRunning.
    return 0;
  }
  
  @Override
  public String getXMLFileName()
  {
    return this.fileName;
  }
  
  @Override
  public String getXMLFilePath()
  {
    return TestCase.getInstance().getFilePath();
  }
  
  @Override
  public boolean isTestAborted()
  {
    return TestCase.getInstance().isTestAborted();
  }
  
  @Override
  public boolean isTestClosed()
  {
    return TestCase.getInstance().isTestClosed();
  }
  
  @Override
  public boolean isTestDone()
  {
    return TestCase.getInstance().isTestDone();
  }
  
  @Override
  public boolean isTestRunning()
  {
    // The null check guards the field, although the constructor and parseXMLtest always assign it.
    return this.testThread == null ? false : this.testThread.isAlive();
  }
  
  @Override
  public String[] parseXMLtest(String filePath)
  {
    Log.log(new Object[] { "ProbeServiceVerizon: parseXMLtest: filePath: " + filePath });
    // Slot 0 holds a user-facing error message and stays empty on success; slot 1 holds the
    // parser's error text.
    String[] result = new String[] { "", "" };
    try
    {
      // Reset before parsing so results and errors from an earlier run don't mix into this one.
      TestCase.getInstance().resetTestCase();
      Results.getInstance().resetResults();
      ParseErrorTracker.getInstance().resetErrorTracker();
      
      MessageLists.getInstance().clearList();
      FileLists.getInstance().clearList();
      
      Log.log(new Object[] { "ProbeServiceVerizon: parseXMLtest: All singleton reseted" });
      TestCase.getInstance().setFilePath(filePath);
      this.fileName = new File(filePath).getName();
      
      ProbeRunner runner = new ProbeParser().parse(filePath);
      
      if (runner != null)
      {
        Log.log(new Object[] { "ProbeServiceVerizon: parseXMLtest: parsing completed" });
        Results.getInstance().setTestName(this.fileName);
        TestCase.getInstance().setContext(oblafenClient.getContext());
        TestCase.getInstance().initiateTestCase(runner);
        // A test still running from an earlier parse is interrupted before the field is pointed at
        // the new thread.
        if (this.testThread.isAlive())
        {
          Log.log(new Object[] { "ProbeServiceVerizon: parseXMLtest: testThread is still alive. Thread.interrupt" });
          this.testThread.interrupt();
        }
        // Runs the runner that initiateTestCase stored, not the local variable directly.
        this.testThread = new Thread(TestCase.getInstance().getProbeRunner());
        this.testThread.start();
        Log.log(new Object[] { "ProbeServiceVerizon: parseXMLtest: start new probe test" });
      }
      else
      {
        Log.log(new Object[] { "ProbeServiceVerizon: parseXMLtest: error in parsing" });
        result[0] = oblafenClient.getContext().getResources().getString(R.string.beam_settings_probes_prog_msg_parse_error);
        result[1] = ParseErrorTracker.getInstance().getErrorTrackString();
        // stopTestCaseExecution interrupts whatever thread the field still holds, which may belong
        // to an earlier test.
        stopTestCaseExecution();
      }
    }
    catch (Exception e)
    {
      // Any exception during reset, parsing or thread start lands here; slot 1 is still filled
      // below.
      Log.log(new Object[] { "ProbeServiceVerizon: parseXMLtest: error" });
      e.printStackTrace();
      result[0] = oblafenClient.getContext().getResources().getString(R.string.beam_settings_probes_prog_msg_parse_error);
      stopTestCaseExecution();
    }
    // Runs on every path, so slot 1 always ends up with the tracker's current text, even after a
    // successful parse.
    result[1] = ParseErrorTracker.getInstance().getErrorTrackString();
    return result;
  }
  
  @Override
  public String getName()
  {
    return "probe";
  }
  
  @Override
  public void onConnectionStateChanged(int state) {}
  
  @Override
  public void onInit(OblafenClient client) {}
  
  @Override
  public void onProvisioned() {}
  
  @Override
  public void onSignIn() {}
  
  @Override
  public void onSignOut() {}
  
  @Override
  public void stopTestCaseExecution()
  {
    Log.log(new Object[] { "ProbeServiceVerizon: stopTestCaseExecution: isTestAborted: " + TestCase.getInstance().isTestAborted() + " isTestDone: " + TestCase.getInstance().isTestDone() + " isTestClosed: " + TestCase.getInstance().isTestClosed() });
    // TestCase is signalled first, then the thread is interrupted; interrupt only sets a flag, so
    // the runner has to notice it.
    TestCase.getInstance().stopTestCaseExecution();
    try
    {
      this.testThread.interrupt();
      Log.log(new Object[] { "ProbeServiceVerizon: stopTestCaseExecution: testThread: interrupt" });
    }
    catch (Exception e)
    {
      Log.log(new Object[] { "ProbeServiceVerizon: stopTestCaseExecution: testThread: interrupt ERROR" });
      e.printStackTrace();
    }
  }
  
  @Override
  public void closeTestCase()
  {
    // Delegates to TestCase without touching the test thread.
    TestCase.getInstance().closeTestCase();
  }
  
  @Override
  public void terminate() {}
}
