/*
 * Supplies the custom info window for the location marker: a centred 12sp TextView with the
 * address colour and background, wrapped in a RelativeLayout with a 100 pixel top margin.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelvatix.v4b.R;

class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    final LocationMarkerUpdater owner;

    MarkerInfoWindowAdapter(LocationMarkerUpdater owner) {
        this.owner = owner;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        RelativeLayout myContentsView = new RelativeLayout((Context) owner.owner.activityRef.get());
        TextView tvTitle=new TextView((Context) owner.owner.activityRef.get());
        tvTitle.setTextColor(((Activity) owner.owner.activityRef.get()).getResources().getColor(R.color.message_attachments_location_address_color));
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        tvTitle.setBackground(((Activity) owner.owner.activityRef.get()).getResources().getDrawable(R.drawable.aa_share_location_address_background));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Takes the title from the controller's stored marker, not from the marker argument.
        tvTitle.setText(owner.owner.marker.getTitle());

        myContentsView.addView(tvTitle);

        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parms.setMargins(0, 100, 0, 0);
        myContentsView.setLayoutParams(parms);

        return myContentsView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map calls this only when getInfoWindow returns null, which this adapter's
        // getInfoWindow never does.
        return null;
    }

}
