/*
 * Decides whether the floating call bug is shown, using LineManager's line list, its call-id flag
 * and its barge flag. LineManager posts it on the main-thread handler, and it answers by calling
 * setCallBugVisible or setCallBugInvisible.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class CallBugVisibilityTask extends DelayedTask
{
  final LineManager controller;

  CallBugVisibilityTask(LineManager lineManager)
  {
    this.controller = lineManager;
  }

  public void doRun()
  {
    int lineCount = 0;

    if (this.controller.lineModels != null)
    {
      lineCount = this.controller.lineModels.size();
    }

    boolean isAppForeground = UIController.isAppForeground();

    Log.log("V4BController", 
      new Object[] { ": setCallBugVisibility: hasLineWithCallId=", Boolean.valueOf(
      this.controller.hasLineWithCallId), ", isAppForeground=", Boolean.valueOf(isAppForeground), ", isBargeRetrieveIntermediateFragmentVisible=", Boolean.valueOf(
      this.controller.bargeIntermediateVisible), ", lineCount=", Integer.valueOf(lineCount) });

    if (isAppForeground)
    {
      // In the foreground, any line holding a call id, an empty line list or a visible barge
      // screen hides the bug. lineCount is the list size, which is three after initialization, not
      // the number of lines in use.
      if ((this.controller.hasLineWithCallId) || (lineCount <= 0) || (this.controller.bargeIntermediateVisible))
      {
        this.controller.setCallBugInvisible();
      }
      else
      {
        this.controller.setCallBugVisible();
      }
    }
    else if (lineCount > 0)
    {
      // In the background the bug is shown whenever the list holds any lines.
      this.controller.setCallBugVisible();
    }
    else
    {
      this.controller.setCallBugInvisible();
    }
  }
}
