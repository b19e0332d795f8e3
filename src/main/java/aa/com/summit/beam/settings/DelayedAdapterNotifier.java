/*
 * Refreshes the SettingsForwardAdapter of the list at the top of the owner's view stack when the
 * delayed task runs; other adapters are left alone.
 */
package aa.com.summit.beam.settings;

import aa.com.summit.beam.adapter.SettingsForwardAdapter;
import com.meldevo.beam.views.SettingsHierarchyEntry;

import android.widget.ListView;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

/**
 * Class Name: DelayedAdapterNotifier.java
 * Description: This is a task for notify adapter delay
 */

class DelayedAdapterNotifier extends DelayedTask {
    final AddressAdapter owner;

    DelayedAdapterNotifier(AddressAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        // peek() on an empty Stack throws, so an empty stack is only logged.
        if (owner.viewStack.isEmpty() == false) {
            SettingsHierarchyEntry entry = (SettingsHierarchyEntry) owner.viewStack.peek();
            ListView listView = entry.listView;
            if (listView.getAdapter() instanceof SettingsForwardAdapter) {
                SettingsForwardAdapter adapter = (SettingsForwardAdapter) listView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        } else
            Log.log(owner.logTag, ": notifyDataSetChangedWithDelay: settingViewStack is Empty!");
    }
}
