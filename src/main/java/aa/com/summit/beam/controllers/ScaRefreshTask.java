/*
 * Runs one SCA refresh on the main-thread handler after LineManager posts it from onScaChanged. It
 * resets all lines, logs the stored appearance, clears the call-id flag and asks the notification
 * bar to refresh. With no lines it resets the call bug and notifies observers; otherwise it sets
 * the line counts and lets refreshModelWithData refill the models.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.Log;

class ScaRefreshTask
  implements Runnable
{
  final LineManager controller;

  ScaRefreshTask(LineManager lineManager)
  {
    this.controller = lineManager;
  }

  public void run()
  {
    this.controller.resetLines();

    this.controller.dumpScaState();

    // Cleared before refilling, so only lines in this appearance can set it again.
    this.controller.hasLineWithCallId = false;
    
    NotificationBarController.getInstance().refreshCallStatusBar(500);

    // In the empty case both line counts keep their previous values.
    if ((this.controller.lastAppearance == null) || (this.controller.lastAppearance.lines == null) || (this.controller.lastAppearance.lines.length <= 0))
    {
      Log.log(new Object[] { "V4BController", ": onScaChanged: refreshModelWithNoData" });

      this.controller.resetCallBug();
      this.controller.updateLineViews();
    }
    else
    {
      Log.log(new Object[] { "V4BController", ": onScaChanged: refreshModelWithData: lineSize: " + this.controller.lastAppearance.lines.length });

      // Both counts start at the array length. refreshModelWithData lowers only expectedLineCount,
      // for each ignored state that it skips.
      this.controller.expectedLineCount = this.controller.lastAppearance.lines.length;
      this.controller.totalLineCount = this.controller.expectedLineCount;

      this.controller.refreshModelWithData(this.controller.lastAppearance);
    }
  }
}
