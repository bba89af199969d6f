/*
 * Shows a Google map with a marker for the user, plus nearby zones (a circle and a marker each)
 * and seals (a marker each) fetched from the server, and a popup of actions for a tapped marker or
 * a long-pressed point. Control starts with the fused location client: once connected it asks for
 * one-second updates, fetches nearby items through refreshCallback into drawPois, and centres the
 * camera on the user. Each later fix only moves the user marker. A marker tap or long press fills
 * the popup and stores selectedLatLng and selectedSeal, and onClick reads both to choose a server
 * call or screen from the button's text. The camera listener treats skipCameraCheck as a one-shot
 * flag, so that it does not correct moves started by this class; otherwise it pulls far views back
 * to the user and re-applies the stored tilt.
 */
package com.tortador.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.Corner;
import com.tortador.PeopleActivity;
import com.tortador.R;
import com.tortador.connection.ApiCallback;
import com.tortador.connection.ServerApi;
import com.tortador.model.Loc;
import com.tortador.model.PoiOrSeal;
import com.tortador.model.Sealvl;
import com.tortador.poi.CreatePoi;
import com.tortador.poi.PoiProfileMapActivity;
import com.tortador.seal.DigSealActivity;
import com.tortador.seal.LootSealActivity;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.DataManager;
import com.tortador.utils.GlobalVariable;
import com.tortador.utils.JsonParser;
import com.tortador.utils.StringUtils;
import com.tortador.utils.UiLabels;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Map fragment that displays zones, seals and the user's marker.
 */
public class LocationMapFragment extends SupportMapFragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback {

    //Different types of google maps
    public final int[] mapTypes = {
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_NONE};

    //Set to skip check for drastic camera changes
    public boolean skipCameraCheck;
    //Map type index
    public int mapTypeIndex;
    /**
     * Built in onViewCreated and connected in onStart; onConnected and onStop depend on it for
     * location updates.
     */
    public GoogleApiClient apiClient;
    public LocationRequest locationRequest;
    //Request counter
    public int requestCount;
    //User marker icon
    public BitmapDescriptor userIcon;
    //English number formatter
    public NumberFormat numberFormat = DecimalFormat.getNumberInstance(Locale.ENGLISH);
    /**
     * Holds each MarkerIconTarget created by refreshMeMarker until the target's own load callback
     * removes it.
     */
    public Set<MarkerIconTarget> iconTargets = new HashSet<>();

    /**
     * Main-looper handler set in onViewCreated and cleared in onDestroyView; refreshTask is posted
     * on it once.
     */
    public Handler handler;
    //Periodic task posted on the main looper
    public Runnable refreshTask;


    //Marker for the user
    public Marker meMarker;
    //Fields for popup window
    public View popupView;
    /**
     * The cast in onCreateView requires the popup's parent to be an AbsoluteLayout.
     */
    public AbsoluteLayout.LayoutParams popupParams;
    /**
     * Written by LayoutListener after every layout pass of the popup. For example, a popup 300 px
     * wide gives popupHalfWidth 150.
     */
    public int popupHalfWidth, popupHeight;
    public TextView titleText;
    public TextView distText;
    public ImageView poiImage;
    public TextView articleButton;
    public TextView viewButton;
    public ImageView wordImage;
    public FrameLayout circleFrame;
    public LinearLayout buttonLayout;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public int defaultZoom;

    public BitmapDescriptor spotIcon;
    public BitmapDescriptor buzzIcon;
    /**
     * Maps each drawn zone or seal marker to its item so onMarkerClick can look it up. The user
     * marker is never put here, so a tap on it finds null. It is cleared whenever the map is
     * cleared.
     */
    public Map<Marker, PoiOrSeal> markerSeals;
    /**
     * Null until the first successful drawPois, which focusSeal depends on.
     */
    public ArrayList<PoiOrSeal> sealList;

    //Server connection reference
    public ServerApi connection = GlobalVariable.connectionManager;
    //User location
    public Loc userLoc;
    //Location of the last clicked popup position
    public Loc clickedLoc;
    //Position of the selected marker
    public LatLng selectedLatLng;
    //Selected POI or seal
    public PoiOrSeal selectedSeal;
    /**
     * Tilt in degrees used by the camera methods; setTilt changes it and onCameraChange re-applies
     * it after gestures.
     */
    public float tilt = 90;

    //Label of the last clicked button
    public String action;

    /**
     * Last fix from the fused provider. onCameraChange measures distances from it and skips the
     * far-view pull-back while it is null.
     */
    public Location lastLocation;
    public Transformation markerTransform = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
            .borderColor(Color.parseColor("#ffffff"))
            .borderWidth(1.0F)
            .cornerRadius(Corner.TOP_RIGHT, 80.0F)
            .cornerRadius(Corner.TOP_LEFT, 80.0F)
            .cornerRadius(Corner.BOTTOM_LEFT, 80.0F)
            .cornerRadius(Corner.BOTTOM_RIGHT, 80.0F)
            .oval(false)
            .build();

    //Load nearby POIs and seals task
    public final ApiCallback refreshCallback = new ApiCallback() {

        @Override
        public void onProgress() {
        }

        @Override
        public void onResult(String jsonString) {
            // Results of every fetch land here, whether from onConnected, loadNearbyPois or
            // reloadNearbyPois, and each one redraws the whole map.
            drawPois(jsonString);

        }

    };

    //Request nearby POIs and seals with the next request number
    public void loadNearbyPois() {
        // The pre-increment gives each call a new number; for example, 1 set in onConnected
        // becomes 2 here. The Loc is built from the current coordinates, longitude first.
        connection.getPoisAndSeals(new Loc(userLoc.getLon(), userLoc.getLat()), ++requestCount, null, refreshCallback);
    }

    //View click listener
    @Override
    public void onClick(View v) {
        //Remember last clicked coordinates
        clickedLoc = new Loc(selectedLatLng.longitude, selectedLatLng.latitude);
        // selectedLatLng, read just above, is set by onMarkerClick or onMapLongClick before the
        // popup becomes visible. For a long-press popup, selectedSeal still holds the last tapped
        // item, or null.
        DataManager.setCurrentPoiOrSeal(selectedSeal);
        // The action is chosen by the button's current text, which onMarkerClick and
        // onMapLongClick set from UiLabels. Text that matches no label only hides the popup.
        action = String.valueOf(((TextView) v).getText());
        if (action.equals(UiLabels.digSealLabel)) {
            openDigSeal();
        } else if (action.equals(UiLabels.createPoiLabel)) {
            showConfirmDialog(getActivity(), getString(R.string.app_name), getString(R.string.zone_create));
        } else if (action.equals(UiLabels.enterPoiLabel)) {
            // The result goes to joinCallback, which on a non-empty response hides the popup and
            // flies to selectedLatLng.
            connection.enterPoi(selectedSeal.getUid(), userLoc, joinCallback);
            GlobalVariable.updateLocation(userLoc.getLat(), userLoc.getLon());
        } else if (action.equals(UiLabels.showOffersLabel)) {
            // A non-positive dim marks a seal rather than a zone, as in drawPois. Its fid is
            // copied into uid before the profile screen opens.
            if (selectedSeal.getDim() <= 0) {
                selectedSeal.setUid(selectedSeal.getFid());
            }
            Intent intent = new Intent(getActivity(), PoiProfileMapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (action.equals(UiLabels.getSealLabel)) {
            // lootCheckCallback opens the loot screen only when the server returns a non-empty
            // body.
            connection.canLootSeal(selectedSeal.getUid(), userLoc, lootCheckCallback);
        }
        // Runs for every button, including the create-zone case, whose dialog stays open on top.
        popupView.setVisibility(View.INVISIBLE);
    }

    //Join zone task
    public final ApiCallback joinCallback = new ApiCallback() {

        @Override
        public void onProgress() {
            // Blocks repeated taps while the enter request is pending; onResult makes the button
            // clickable again.
            articleButton.setClickable(false);
        }

        @Override
        public void onResult(String jsonString) {
            articleButton.setClickable(true);
            onZoneLoaded(jsonString);
        }
    };

    //Loot seal check task
    public final ApiCallback lootCheckCallback = new ApiCallback() {

        @Override
        public void onProgress() {
        }

        @Override
        public void onResult(String jsonString) {
            openLootSeal(jsonString);
        }
    };

    /**
     * Tilt the camera.
     */
    public void setTilt(int tilt) {
        // The animation below triggers onCameraChange, which consumes this flag instead of
        // re-tilting.
        skipCameraCheck = true;
        this.tilt = tilt;

        // Keeps the current target and zoom. The bearing is not set, so the builder's default of 0
        // applies.
        CameraPosition oldPosition = getMap().getCameraPosition();
        CameraPosition newPosition = CameraPosition.builder()
                .target(new LatLng(oldPosition.target.latitude, oldPosition.target.longitude))
                .zoom(oldPosition.zoom)
                .tilt(this.tilt)
                .build();
        getMap().animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), null);
    }

    /**
     * Show a confirmation dialog before creating a new zone.
     */
    public void showConfirmDialog(Activity context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent newIntent;
                        newIntent = new Intent(getActivity(), CreatePoi.class);
                        // clickedLoc was captured in onClick from selectedLatLng before this
                        // dialog was shown.
                        newIntent.putExtra("loc", clickedLoc);
                        startActivity(newIntent);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Move the camera to the selected latlng, then refresh PeopleActivity.
     */
    public void moveToLatLng(LatLng latLng) {
        // Consumed by the next onCameraChange call, which the instant move below produces.
        skipCameraCheck = true;
        getMap().moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // Zoom 70 is above the map's maximum, so the Maps API clamps it; bearing and tilt are
        // reset to 0.
        CameraPosition newPosition = CameraPosition.builder()
                .target(new LatLng(latLng.latitude, latLng.longitude))
                .zoom(70f)
                .bearing(0.0f)
                .tilt(0)
                .build();
        getMap().animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), null);
        // This Handler uses the calling thread's looper. After 1000 ms it plays the message sound
        // and brings PeopleActivity to the front with the action "Refresh".
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                GlobalVariable.playRingtone(GlobalVariable.messageSoundUri);
                Intent intent = new Intent(getActivity(), PeopleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setAction("Refresh");
                startActivity(intent);
            }

        }, 1000L); // 1000 ms delay
    }

    public void focusSeal(PoiOrSeal seal) {
        // Needs sealList to be non-null. An item not yet drawn is added as a zone circle whatever
        // its dim, and it is not added to sealList.
        if (!sealList.contains(seal)) {
            drawZone(seal);
        }
        CameraPosition newPosition = CameraPosition.builder()
                .target(new LatLng(seal.getP0().getLat(), seal.getP0().getLon()))
                .zoom(18f)
                .bearing(0.0f)
                .tilt(this.tilt)
                .build();
        getMap().animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), null);
    }

    /**
     * Parse the server response and draw its zones and seals.
     */
    public void drawPois(String jsonString) {
        // A null or empty response leaves the current map untouched.
        if (!StringUtils.isEmpty(jsonString)) {
            try {
                // Clearing removes every marker and circle, including the user marker, so that
                // marker is redrawn and the marker map reset before the new items are added.
                getMap().clear();
                refreshMeMarker();
                markerSeals.clear();
                // Replaces the whole list: items with dim > 0 become circles with a marker, the
                // rest plain seal markers.
                sealList = JsonParser.parsePoisAndSeals(jsonString);
                for (PoiOrSeal p : sealList) {
                    if (p.getDim() > 0) {
                        drawZone(p);
                    } else {
                        drawMarker(p);
                    }
                }
                if (sealList.isEmpty()) {
                    GlobalVariable.serverKeySender.showNoZonesFound();
                }
                MapActivity.showAddButton();
            } catch (Exception e) {
                // A parse or drawing error is only logged, and the map may be left partly drawn.
                e.printStackTrace();
            }
        }
    }

    /**
     * Refresh again.
     */
    public void reloadNearbyPois() {
        // Unlike loadNearbyPois, this repeats the current request number instead of advancing it.
        connection.getPoisAndSeals(new Loc(userLoc.getLon(), userLoc.getLat()), requestCount, null, refreshCallback);
    }

    /**
     * Draw a zone circle and its marker.
     */
    public void drawZone(PoiOrSeal seal) {
        LatLng latLng = new LatLng(seal.getP0().getLat(), seal.getP0().getLon());
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        // Circle radius is in metres, so dim is used directly as the zone's radius.
        circleOptions.radius(seal.getDim());
        circleOptions.strokeWidth(3f);
        // Only the group "bsns" gets the purple colours; a null or any other group gets green.
        if (seal.getGroup() != null && seal.getGroup().equals("bsns")) {
            circleOptions.fillColor(getResources().getColor(R.color.deep_purple_trans));
            circleOptions.strokeColor(getResources().getColor(R.color.deep_purple));
        } else {
            circleOptions.fillColor(getResources().getColor(R.color.ligh_green_trans));
            circleOptions.strokeColor(getResources().getColor(R.color.ligh_green));
        }
        getMap().addCircle(circleOptions);
        Marker marker = getMap().addMarker(new MarkerOptions()
                .position(latLng)
                .title("Title")
                .snippet("Subtitle")
                .icon(spotIcon));
        // onMarkerClick resolves the marker to this item; the circle itself does not respond to
        // taps.
        markerSeals.put(marker, seal);
    }

    /**
     * Hide the popup and move to the entered zone.
     */
    public void onZoneLoaded(String jsonString) {
        // Runs after enterPoi. An empty response leaves the popup open and the camera where it is.
        if (!StringUtils.isEmpty(jsonString)) {
            try {
                popupView.setVisibility(View.INVISIBLE);
                moveToLatLng(selectedLatLng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Loc getUserLoc() {
        return userLoc;
    }

    /**
     * Draw a seal marker.
     */
    public void drawMarker(PoiOrSeal seal) {
        LatLng latLng = new LatLng(seal.getP0().getLat(), seal.getP0().getLon());
        Marker marker = getMap().addMarker(new MarkerOptions()
                .position(latLng)
                .title("Title")
                .snippet("Subtitle")
                .icon(buzzIcon));
        markerSeals.put(marker, seal);
    }

    public void openLootSeal(String jsonString) {
        if (!StringUtils.isEmpty(jsonString)) {
            try {
                // Parses the body as a Sealvl and passes it with the selected item and user
                // location to LootSealActivity. If parsing fails, the error is only logged and
                // nothing opens.
                Sealvl level = new Gson().fromJson(jsonString, Sealvl.class);
                Intent intent = new Intent(getActivity(), LootSealActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("selectedPoiOrSeal", selectedSeal);
                intent.putExtra("loc", userLoc);
                intent.putExtra("lvl", level);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add map listeners.
     */
    public void addMapListeners() {
        getMap().setOnMarkerClickListener(this);
        getMap().setOnMapLongClickListener(this);
        getMap().setOnInfoWindowClickListener(this);
        getMap().setOnMapClickListener(this);
        getMap().setOnCameraChangeListener(this);
        // Top padding of 100 px moves the map's controls and its centre point below the top edge.
        getMap().setPadding(0, 100, 0, 0);
    }

    /**
     * Remove map listeners.
     */
    public void removeMapListeners() {
        // Guarded because getMap may return null once the fragment's view is gone.
        if (getMap() != null) {
            getMap().setOnMarkerClickListener(null);
            getMap().setOnMapLongClickListener(null);
            getMap().setOnInfoWindowClickListener(null);
            getMap().setOnMapClickListener(null);
            getMap().setOnCameraChangeListener(null);
        }
    }

    /**
     * Move the camera to user location and set up the map.
     */
    public void moveToUser() {
        skipCameraCheck = true;
        // Zoom 10 matches the lower limit that onCameraChange enforces.
        CameraPosition newPosition = CameraPosition.builder()
                .target(new LatLng(userLoc.getLat(), userLoc.getLon()))
                .zoom(10f)
                .bearing(0.0f)
                .tilt(this.tilt)
                .build();
        getMap().animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), null);
        // mapTypeIndex comes from preferences in onCreateView and must lie in 0..4 for this
        // lookup.
        getMap().setMapType(mapTypes[mapTypeIndex]);
        getMap().setTrafficEnabled(true);
        getMap().setMyLocationEnabled(true);
        getMap().getUiSettings().setZoomControlsEnabled(false);
        getMap().getUiSettings().setMyLocationButtonEnabled(false);
        getMap().getUiSettings().setCompassEnabled(false);
    }

    /**
     * Zoom to user location.
     */
    public void zoomToUser() {
        CameraPosition newPosition = CameraPosition.builder()
                .target(new LatLng(userLoc.getLat(), userLoc.getLon()))
                .zoom(18f)
                .bearing(0.0f)
                .tilt(this.tilt).build();
        getMap().animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), null);
    }

    /**
     * Toggle traffic layer.
     */
    public void toggleTraffic() {
        getMap().setTrafficEnabled(!getMap().isTrafficEnabled());
    }

    /**
     * Circular cycle through the map type array and save the choice.
     */
    public void cycleMapType() {
        // Wraps around: with five types, index 3 goes to 4 and index 4 goes back to 0 (satellite).
        if (mapTypeIndex < mapTypes.length - 1) {
            mapTypeIndex++;
        } else {
            mapTypeIndex = 0;
        }
        getMap().setMapType(mapTypes[mapTypeIndex]);
        // Stored as a string, matching the Integer.valueOf parse in onCreateView.
        GlobalVariable.preferences.setMapTypeIndex(String.valueOf(mapTypeIndex));
    }

    /**
     * Refresh the user marker.
     */
    public void refreshMeMarker() {
        // Removes the previous marker first, so each call leaves one user marker created here.
        if (meMarker != null) meMarker.remove();
        Log.w("drawFotoMarker", "drawFotoMarker");
        meMarker = getMap().addMarker(new MarkerOptions()
                .position(new LatLng(userLoc.getLat(), userLoc.getLon()))
                .title("me"));
        // The target only wraps the new marker; the fixed userIcon is set right away.
        final MarkerIconTarget target = new MarkerIconTarget(this, meMarker);
        target.marker.setIcon(userIcon);
        iconTargets.add(target);
    }

    /**
     * Open the dig seal screen.
     */
    public void openDigSeal() {
        Intent intent = new Intent(getActivity(), DigSealActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("loc", userLoc);
        startActivity(intent);
    }

    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {

        // The provider-less Location is used only to measure the camera centre's distance from
        // lastLocation, in metres.
        Location target = new Location("");
        target.setLatitude(cameraPosition.target.latitude);
        target.setLongitude(cameraPosition.target.longitude);
        // If the camera centre is more than 40 000 m from the last fix (for example, panned 50 km
        // away), the camera flies back to the user at zoom 9. This branch leaves skipCameraCheck
        // unchanged.
        if (lastLocation != null && lastLocation.distanceTo(target) > 40000) {
            CameraPosition newPosition = CameraPosition.builder()
                    .target(new LatLng(userLoc.getLat(), userLoc.getLon()))
                    .zoom(9f)
                    .bearing(0.0f)
                    .tilt(this.tilt)
                    .build();
            getMap().animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), null);

        } else if (skipCameraCheck) {
            // This is a move this class started, so the flag is consumed and the view is left as
            // it is.
            skipCameraCheck = false;

        } else {
            // Re-applies the stored tilt after a user gesture, keeping target, zoom and bearing;
            // the change this animation reports is skipped.
            skipCameraCheck = true;
            CameraPosition newPosition = CameraPosition.builder()
                    .target(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude))
                    .zoom(cameraPosition.zoom)
                    .bearing(cameraPosition.bearing)
                    .tilt(this.tilt).build();
            getMap().animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), null);
        }
        // Applies in every branch and checks the incoming position, so zooming out below 10 is
        // undone. The zoom-9 pull-back above is itself raised to 10 when its own camera change
        // arrives.
        if (cameraPosition.zoom < 10f) {
            getMap().animateCamera(CameraUpdateFactory.zoomTo(10));
        }
    }

    /*** GOOGLE PLAY SERVICES FRAGMENT METHODS ***/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's root is this inflated layout, with the map's own view nested inside its
        // container_map frame.
        View rootView = inflater.inflate(R.layout.fragment_map_popup, null);
        //Load the map into the custom frame
        FrameLayout mapFrame = (FrameLayout) rootView.findViewById(R.id.container_map);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        //Add the map to the frame
        mapFrame.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //Restore the saved map type
        mapTypeIndex = Integer.valueOf(AppPreferences.getMapTypeIndex());
        // userLoc starts from GlobalVariable.location and is updated by fixes in onConnected and
        // onLocationChanged.
        userLoc = new Loc(GlobalVariable.location.getLon(), GlobalVariable.location.getLat());
        markerSeals = new HashMap<>();
        defaultZoom = 10;

        spotIcon = BitmapDescriptorFactory.fromResource(R.drawable.spot);
        buzzIcon = BitmapDescriptorFactory.fromResource(R.drawable.buzz);
        userIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_man_2);

        //Get references to views
        popupView = rootView.findViewById(R.id.container_popup);

        //Get the size of the popup window
        layoutListener = new LayoutListener(this);
        // Removed again in onDestroyView.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        popupParams = (AbsoluteLayout.LayoutParams) popupView.getLayoutParams();
        titleText = (TextView) popupView.findViewById(R.id.textview_title);
        distText = (TextView) popupView.findViewById(R.id.textview_dist);
        poiImage = (ImageView) popupView.findViewById(R.id.poiImageView);

        //Add listeners
        articleButton = (TextView) popupView.findViewById(R.id.button_view_article);
        wordImage = (ImageView) popupView.findViewById(R.id.wordImg);
        circleFrame = (FrameLayout) popupView.findViewById(R.id.circleFrame);
        buttonLayout = (LinearLayout) popupView.findViewById(R.id.buttonLay);
        articleButton.setOnClickListener(this);
        // Both popup buttons share onClick, which tells them apart only by their text.
        viewButton = (Button) popupView.findViewById(R.id.button_view);
        viewButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshTask, an OverlayPositionUpdater, is posted once here; onDestroyView removes it
        // before nulling the handler.
        handler = new Handler(Looper.getMainLooper());
        //Post the periodic task
        refreshTask = new OverlayPositionUpdater(this);
        handler.post(refreshTask);
        //Create a new location client
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Listeners are attached before the location client connects in onStart, so the camera
        // changes from moveToUser reach onCameraChange.
        addMapListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect the client.
        if (!apiClient.isConnected()) apiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates are removed before disconnecting. onStart reconnects, which runs onConnected
        // again and refetches starting from request number 1.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        popupView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        handler.removeCallbacks(refreshTask);
        handler = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeMapListeners();
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Makes onCameraChange skip the camera change from the centring animation below.
        skipCameraCheck = true;
        final GoogleMap map = getMap();
        Projection projection = map.getProjection();
        selectedLatLng = marker.getPosition();
        // Converting to screen coordinates and back gives the marker's own position; the camera
        // pans there over 500 ms.
        map.animateCamera(CameraUpdateFactory.newLatLng(projection.fromScreenLocation(projection.toScreenLocation(selectedLatLng))), 500, null);
        // Null for the user marker: the camera still pans, but no popup is shown.
        final PoiOrSeal seal = markerSeals.get(marker);
        if (seal != null) {
            selectedSeal = seal;
            titleText.setText(seal.getDname());
            distText.setText(StringUtils.formatDistance(seal.getDist()));
            viewButton.setVisibility(View.VISIBLE);
            // Zones (dim > 0) offer enter and offers, with the image URL built from the uid as a
            // long. Seals offer looting, with the URL built from fid.
            if (seal.getDim() > 0) {
                articleButton.setText(UiLabels.enterPoiLabel);
                viewButton.setText(UiLabels.showOffersLabel);
                wordImage.setImageResource(R.drawable.zone_word);
                Picasso.with(getActivity()).load(StringUtils.getPoiImageUrl(Long.valueOf(seal.getUid())))
                        .resize(200, 200).centerInside()
                        .placeholder(getActivity().getResources().getDrawable(R.drawable.poi_placeholder))
                        .into(poiImage);
            } else {
                articleButton.setText(UiLabels.getSealLabel);
                viewButton.setText(UiLabels.showOffersLabel);
                wordImage.setImageResource(R.drawable.coin_word);
                Picasso.with(getActivity()).load(StringUtils.getSealImageUrl(seal.getFid()))
                        .resize(200, 200).centerInside()
                        .placeholder(getActivity().getResources().getDrawable(R.drawable.poi_placeholder))
                        .into(poiImage);
            }
            // Both popup parts flip in over one second each time an item's marker is tapped.
            YoYo.with(Techniques.FlipInX).duration(1000L).playOn(popupView.findViewById(R.id.circleFrame));
            YoYo.with(Techniques.FlipInX).duration(1000L).playOn(popupView.findViewById(R.id.buttonLay));
            popupView.setVisibility(View.VISIBLE);
        }
        // Returning true consumes the tap, so the map's default info-window and centring behaviour
        // does not run.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Toast.makeText(getActivity(), "Clicked on marker", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on open map hides the popup; only a marker tap or a long press shows it again.
        popupView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        final GoogleMap map = getMap();
        Projection projection = map.getProjection();
        // No marker is involved, so selectedSeal keeps its earlier value. onClick later uses this
        // point as the new zone's location.
        selectedLatLng = latLng;
        map.animateCamera(CameraUpdateFactory.newLatLng(projection.fromScreenLocation(projection.toScreenLocation(selectedLatLng))), 500, null);
        titleText.setText(R.string.new_zone);
        articleButton.setText(UiLabels.createPoiLabel);
        viewButton.setText(UiLabels.digSealLabel);
        // The dig-seal label goes on a hidden button, so only the create-zone button can be used
        // from this popup.
        viewButton.setVisibility(View.GONE);
        poiImage.setImageResource(R.drawable.map_menu_create_poi_big);
        popupView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnected(Bundle i) {
        // getLastLocation can return null, in which case userLoc keeps its starting value from
        // onCreateView.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // The map and the marker lookup are reset. The user marker comes back when the fetch
        // result reaches drawPois or at the next location fix.
        getMap().clear();
        markerSeals.clear();
        //Request updates every second
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        // Asks for high-accuracy fixes at most once per second, each delivered to
        // onLocationChanged.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        if (lastLocation != null) {
            userLoc.setLon(lastLocation.getLongitude());
            userLoc.setLat(lastLocation.getLatitude());
        }
        // Request numbering restarts at 1 on every connection.
        requestCount = 1;
        connection.getPoisAndSeals(new Loc(userLoc.getLon(), userLoc.getLat()), requestCount, null, refreshCallback);
        moveToUser();
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Each fix only moves the user marker; nearby items are not refetched here.
        lastLocation = location;
        userLoc.setLon(location.getLongitude());
        userLoc.setLat(location.getLatitude());
        refreshMeMarker();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        //Start an activity that tries to resolve the error
        if (result.hasResolution()) {
            try {
                // Opens the resolution screen on the host activity with request code 9000; if
                // sending fails, the error is only logged.
                result.startResolutionForResult(getActivity(), 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("MapFragment", "Location services connection failed with code " + result.getErrorCode());
        }
    }
}
