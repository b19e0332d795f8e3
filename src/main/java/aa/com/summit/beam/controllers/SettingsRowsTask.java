/*
 * Turns a settings XML resource into list rows in the background and shows them with a slide-in.
 * parseSettingsXml walks the pull parser as a small state machine: text is buffered in textValue
 * and applied to currentRow when the matching end tag arrives, and a choice block collects option
 * string ids instead of starting new rows. On the UI thread, showSettingsList picks
 * SettingsForwardAdapter for the call forwarding screen and SettingsRowAdapter otherwise, then
 * registers ListSlideInListener, which reads listView back from this task.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.models.SettingsRowItem;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import aa.com.summit.beam.adapter.SettingsForwardAdapter;
import aa.com.summit.beam.adapter.SettingsRowAdapter;

/**
 * Loads settings list items from XML. & displays with appropriate animation using adapters.
 * Implements AsyncTask.
 *
 * @see AsyncTask
 * @see SettingsForwardAdapter
 * @see SettingsRowAdapter
 *
 */
public class SettingsRowsTask extends AsyncTask {


    /**
     * Controller that takes care of Settings
     *
     * @param settingsController
     * @param activityContext
     * @param xmlParser
     * @param lView
     * @param settingName
     */
    public SettingsRowsTask(ProfileSettingsController settingsController, Activity activityContext, XmlPullParser xmlParser, ListView lView, String settingName) {
        super();
        this.owner = settingsController;
        parser = xmlParser;
        listView = lView;
        activity = activityContext;
        settingsName = settingName;
        rows = new ArrayList();
    }

    /**
     * Parse the XML Resource File to get settings
     *
     * @return null
     */
    public Void parseSettingsXml(Void... backgroundParams) {
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("settings")) {
                            // Only the first settings element's title is kept.
                            if (settingsTitle == null) {
                                settingsTitle = parser.getAttributeValue(null, "title");
                            }
                        } else if (!inChoice && name.equalsIgnoreCase("item")) {
                            currentRow = new SettingsRowItem();
                        } else if (name.equalsIgnoreCase("choice")) {
                            inChoice = true;
                            currentRow.choiceKey = parser.getAttributeValue(null, "setting");
                            currentRow.choiceOptions = new ArrayList();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Holds the most recent text so the following end tag can read it; each
                        // tag's value must be its own text content.
                        textValue = parser.getText();

                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("item")) {
                            // current list item parsing complete
                            if (inChoice) {
                                // Inside a choice, textValue names a string resource and its id is
                                // appended as an option; outside a choice, the row is kept unless
                                // a visibility tag hid it.
                                int id = activity.getResources().getIdentifier(textValue, "string", activity.getPackageName());
                                currentRow.choiceOptions.add(Integer.valueOf(id));
                            } else {
                                if (!currentRow.hidden) {
                                    rows.add(currentRow);
                                }
                            }
                        } else if (name.equalsIgnoreCase("id")) {
                            // A non-numeric id throws, and the catch below ends parsing, leaving
                            // only the rows already added.
                            int rowId = Integer.parseInt(textValue);
                            currentRow.type = rowId;
                        } else if (name.equalsIgnoreCase("setting-name")) {
                            int id = activity.getResources().getIdentifier(textValue, "string", activity.getPackageName());
                            // Resolved by resource name: the text names a string resource, and its
                            // localized value becomes the title.
                            currentRow.title = activity.getString(id);

                        } else if (name.equalsIgnoreCase("image")) {
                            currentRow.iconType = textValue;

                        } else if (name.equalsIgnoreCase("switch")) {
                            currentRow.preferenceKey = textValue;

                        } else if (name.equalsIgnoreCase("default")) {
                            currentRow.switchDefault = textValue;

                        } else if (name.equalsIgnoreCase("sub-settings")) {
                            currentRow.subMenuId = textValue;

                        } else if (name.equalsIgnoreCase("info-dialog")) {
                            int id = activity.getResources().getIdentifier(textValue, "string", activity.getPackageName());
                            // Stores the resource id itself, not the text, for the row's info
                            // dialog.
                            currentRow.infoDialog = id;

                        } else if (name.equalsIgnoreCase("custom")) {
                            currentRow.custom = textValue;

                        } else if (name.equalsIgnoreCase("checkbox")) {
                            currentRow.checkKey = textValue;
                            // Choosing a checkbox row stores its title under the checkbox key,
                            // which is what the adapter checks and the sound lookups read.
                            currentRow.valueKey = textValue;
                            currentRow.value = currentRow.title;
                        } else if (name.equalsIgnoreCase("choice")) {
                            // Ends option collection, so later item tags start rows again.
                            inChoice = false;
                        } else if (name.equalsIgnoreCase("enhanced-only")) {
                            // enhanced-only rows are hidden when BeamApp.isNotOtt() is false, and
                            // ott-only rows when it is true. hidden is checked when the row's item
                            // closes, so these tags must come before that end tag.
                            if (!BeamApp.getInstance().isNotOtt()) {
                                currentRow.hidden = true;
                            }
                        } else if (name.equalsIgnoreCase("ott-only")) {
                            if (BeamApp.getInstance().isNotOtt())
                                currentRow.hidden = true;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            // Any parse or resource failure is printed and stops parsing; the rows gathered so far
            // are still shown.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] parans) {
        return parseSettingsXml((Void[]) parans);
    }

    /**
     * @see AsyncTask#onPostExecute(Object)
     *
     * @param avoid
     */
    protected void showSettingsList(Void avoid) {
        BaseAdapter adapter = null;
        // The adapter is chosen by comparing the display name to the localized call forwarding
        // title, so settingsName must be exactly that string for the forwarding screen.
        if (settingsName.equals(activity.getString(R.string.settings_call_forwarding))) {
            adapter = new SettingsForwardAdapter(activity, rows, owner);
        } else {
            adapter = new SettingsRowAdapter(activity, rows, owner);
        }
        listView.setAdapter(adapter);
        ViewTreeObserver vto = listView.getViewTreeObserver();
        // Registered after the adapter is set, so the slide-in uses the populated list's measured
        // height.
        vto.addOnGlobalLayoutListener(new ListSlideInListener(this));
    }

    @Override
    protected void onPostExecute(Object avoid) {
        showSettingsList((Void) avoid);
    }

    final ProfileSettingsController owner;
    /**
     * Package-private so ListSlideInListener can animate it.
     */
    final ListView listView;
    private final XmlPullParser parser;
    private final Activity activity;
    private ArrayList rows;
    private SettingsRowItem currentRow = null;
    /**
     * True between a choice's start and end tags.
     */
    private boolean inChoice = false;
    private String textValue = null;
    private String settingsName;
    private String settingsTitle = null;
}
