/*
 * A DelayedTask that hides the profile setup screen through HomeFragmentsViewsController;
 * ProfileSetupFragment posts it to the UI thread when a setup that is not the first one finishes.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import com.meldevo.utils.DelayedTask;

class ProfileSetupRunnable extends DelayedTask
{
    final ProfileSetupFragment owner;

    ProfileSetupRunnable( ProfileSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void doRun()
    {
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.PROFILE_SETUP.name(),true);
    }
}
