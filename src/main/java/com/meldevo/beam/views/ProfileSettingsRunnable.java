/*
 * A DelayedTask that looks up the profile settings screen through SettingsManager and asks it to
 * refresh its profile info; ProfileSetupFragment.finishSetup posts it to the UI thread.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.home.SettingsManager;
import com.meldevo.beam.utils.ScreenType;

import com.meldevo.utils.DelayedTask;

class ProfileSettingsRunnable extends DelayedTask
{
    final ProfileSetupFragment owner;

    ProfileSettingsRunnable(ProfileSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void doRun()
    {
        ((ProfileSettingsFragment) SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETTINGS.name())).updateProfileInfo();
    }
}
