/*
 * Caches the views of one forwarding settings row so a recycled row is rebound without new
 * lookups, and keeps its adapter.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

class ForwardRowViewHolder {
    final SettingsForwardAdapter adapter;
    public TextView name;
    public TextView choiceText;
    public ImageView icon;
    public SwitchCompat switcher;

    ForwardRowViewHolder(SettingsForwardAdapter adapter) {
        this.adapter = adapter;
    }
}
