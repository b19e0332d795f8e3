/*
 * Moves keyboard focus to the adapter's zip code field whenever the state spinner reports a
 * selection or loses it, so a selection set by fillForm can move focus as well.
 */
package aa.com.summit.beam.settings;

import android.view.View;
import android.widget.AdapterView;

class EmergencyStateListener implements AdapterView.OnItemSelectedListener {
    final EmergencyAddressAdapter controller;

    EmergencyStateListener(EmergencyAddressAdapter controller) {
        this.controller = controller;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        controller.zipCodeInput.requestFocus();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        controller.zipCodeInput.requestFocus();
    }
}
