/*
 * Replaces the controller's entries with the given list inside a DelayedTask run, then tells the
 * controller the list changed, passing the refresh flag through unchanged.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.utils.DelayedTask;

import java.util.List;

class AddressListUpdateTask extends DelayedTask {

    final AvatarLoader controller;
    final List items;
    final boolean refresh;

    AddressListUpdateTask(AvatarLoader controller, List items, boolean refresh) {
        this.controller = controller;
        this.items = items;
        this.refresh = refresh;
    }

    @Override
    public void doRun() {
        controller.entries.clear();
        // A null list leaves the entries empty instead of failing.
        if(items != null)
            controller.entries.addAll(items);
        controller.notifyListChanged(refresh);
    }
}
