/*
 * Shows a map with a place search box and a my-location button, and passes all user input to the
 * shared LocationShareController singleton. onCreateView inflates the layout, binds the views,
 * gives the activity and search box to the controller, then starts the map and gives that to the
 * controller as well. The fragment drives the MapView by hand, forwarding onCreate, onResume,
 * onPause and onDestroy from its own lifecycle. Typing starts a place search, and a long press on
 * the map reports that point as the found location.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.controllers.LocationShareController;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class ShareLocationAttachmentFragment extends Fragment implements TextWatcher,
        View.OnClickListener, GoogleMap.OnMapLongClickListener {

    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Package-private so AttachmentButtonTouchListener and LocationButtonTouchListener can scale
     * these buttons on touch.
     */
    ImageView myLocationButton;
    ImageView attachmentButton;
    private AutoCompleteTextView completionText;
    /**
     * One controller instance is shared through getInstance(), so each new view of this fragment
     * hands its own activity, search box and map to the same object.
     */
    LocationShareController controller = LocationShareController.getInstance();
    /**
     * To check if user tablet / phone.
     */
    private DeviceType deviceType;


    //==============================================================================================
    // Life Cycle
    //==============================================================================================

    public static ShareLocationAttachmentFragment newInstance() {
        return new ShareLocationAttachmentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug("ShareLocationAttachmentFragment", ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug("ShareLocationAttachmentFragment", " : onCreateView");
        // attachToRoot is false: the fragment manager adds the returned view to container, so
        // inflate must not add it.
        View fragmentRoot = inflater.inflate(R.layout.aa_share_location_attachment_view, container, false);
        deviceType = DeviceTypeResolver.getDeviceType(getActivity());
        if (deviceType == DeviceType.PHONE){
            //hide the shadow on the outer edge of the phone
            fragmentRoot.findViewById(R.id.left_shadow).setVisibility(View.GONE);
        }

        // Order matters: initViews must run first, because setupControllers passes completionText
        // and initMap uses mapView, and both are set there.
        initViews(fragmentRoot, savedInstanceState);

        setupControllers();

        initMap();

        return fragmentRoot;
    }

    //==============================================================================================
    // Initialisation
    //==============================================================================================

    private void initViews(View fragmentRoot, Bundle savedInstanceState) {

        mapView = (MapView) fragmentRoot.findViewById(R.id.mapView);
        // MapView needs its lifecycle calls forwarded, and onCreate must come before any other
        // MapView call; it receives the fragment's saved state, which is null on first creation.
        mapView.onCreate(savedInstanceState);

        myLocationButton = (ImageView) fragmentRoot.findViewById(R.id.my_location_button);
        myLocationButton.setOnClickListener(this);

        attachmentButton = (ImageView) fragmentRoot.findViewById(R.id.attachment_button);
        attachmentButton.setOnClickListener(this);

        // Both touch listeners return false, so the click listeners set above still fire after the
        // scale animation begins.
        attachmentButton.setOnTouchListener(new AttachmentButtonTouchListener(this));

        myLocationButton.setOnTouchListener(new LocationButtonTouchListener(this));

        completionText = (AutoCompleteTextView) fragmentRoot.findViewById(R.id.completion_text);
        completionText.addTextChangedListener(this);

    }

    private void setupControllers() {
        controller.setActivity(getActivity());
        controller.setAutoCompleteView(completionText);
    }

    private void initMap() {
        // mapView.onResume() runs here as well as in onResume, so the map starts as soon as the
        // view is built rather than waiting for the fragment to resume.
        mapView.onResume();
        try {
            // An initialisation failure is only printed; execution continues and getMap is still
            // tried.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getMap can return null; in that case the controller gets no map and long presses on the
        // map are not listened for.
        googleMap = mapView.getMap();
        if(googleMap != null) {
            controller.setMap(googleMap);
            googleMap.setOnMapLongClickListener(this);
        }
    }

    //==============================================================================================
    // Listener callbacks (onClick, etc.)
    //==============================================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_location_button:
                controller.requestLocation();
                break;
            case R.id.attachment_button:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before super.onPause, the reverse of the order in onResume, so the map
        // stops before the fragment does.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed together with the fragment's view, matching initViews where it
        // was created, so a rebuilt view gets a fresh MapView.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Runs when the fragment instance itself is destroyed, not when only its view is, so
        // MessageController shows the composer plus button once per instance.
        MessageController.getInstance().showComposerPlusButton();
        super.onDestroy();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // The long-pressed point is passed to the controller as a found location, split into
        // latitude and longitude.
        controller.onLocationFound(latLng.latitude, latLng.longitude);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change sends the full current text to the controller; nothing here delays or
        // batches the calls, so each keystroke starts a search.
        controller.searchPlaces(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
