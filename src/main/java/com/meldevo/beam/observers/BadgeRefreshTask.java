/*
 * DelayedTask posted by BadgeContentObserver that asks the observer's BadgeController to refresh
 * its badges.
 */
package com.meldevo.beam.observers;

import com.meldevo.utils.DelayedTask;

/**
 * Badge refresh task.
 */
class BadgeRefreshTask extends DelayedTask {

    final BadgeContentObserver observer;

    BadgeRefreshTask(BadgeContentObserver observer) {
        this.observer = observer;
    }

    /**
     * Refresh badge count.
     */
    @Override
    public void doRun() {
        observer.contactsManager.refreshBadges();
    }
}
