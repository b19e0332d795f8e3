/*
 * Builds the owner's flat list of settings hierarchy entries from the aa_settings_hierarchy XML
 * resource, at most once per controller. Each item element becomes a SettingsHierarchyItem holding
 * its localized title, resource key and level, which findHierarchyItem later searches by key.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.models.SettingsHierarchyItem;

import android.app.Activity;

import com.meldevo.utils.DelayedTask;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads settings hierarchy
 *
 *
 * @see aa.com.summit.beam.controllers.ProfileSettingsController
 *
 */
class LoadHierarchyTask extends DelayedTask {

    final ProfileSettingsController owner;

    LoadHierarchyTask(ProfileSettingsController profilesettingscontroller) {
        super();
        this.owner = profilesettingscontroller;
    }

    /**
     * Runs the task
     */
    @Override
    public void doRun() {
        // Only create if hasn't been initialized.
        if (owner.hierarchyItems == null) {
            // The list is created before the activity check. If the activity is already gone, the
            // list stays empty, and later runs skip parsing because it is no longer null.
            owner.hierarchyItems = new ArrayList();
            Activity activity = (Activity) owner.activityRef.get();
            if (activity != null) {
                // Parse Settings Hierarchy
                XmlPullParser parser = activity.getResources().getXml(R.xml.aa_settings_hierarchy);
                try {
                    int eventType = parser.getEventType();
                    SettingsHierarchyItem currentEntry = null;

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String name = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (name.equalsIgnoreCase("item")) {
                                    currentEntry = new SettingsHierarchyItem();
                                    String itemTitle = parser.getAttributeValue(null, "title");
                                    // The title attribute names a string resource; it is resolved
                                    // to an id by name and then to the localized text.
                                    int id = activity.getResources().getIdentifier(itemTitle, "string" , activity.getPackageName());
                                    String levelStr = parser.getAttributeValue(null, "level");
                                    // A missing or non-numeric level throws here; the catch below
                                    // then stops parsing, keeping the items added so far.
                                    int level = Integer.parseInt(levelStr);
                                    currentEntry.title = activity.getString(id);
                                    currentEntry.key = parser.getAttributeValue(null, "resource");
                                    currentEntry.level = level;
                                    owner.hierarchyItems.add(currentEntry);
                                }
                                break;
                        }
                        // Only item start tags are acted on; every other event is skipped by
                        // advancing.
                        eventType = parser.next();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
