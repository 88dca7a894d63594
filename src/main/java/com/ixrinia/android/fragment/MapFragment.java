/*
 * Shows nearby projects as coloured markers on a Google map around the device's last known
 * location, with a radius slider and a status filter. onCreateView builds the views, connects a
 * location client tied to the activity and fetches the status names; onConnected then asks for the
 * map, and onMapReady triggers getLocationData, which reads the location before calling
 * dashboardQuery. Each response refills projectList and markers, and the status dialog redraws a
 * subset of markers from projectList without a new request. mMap must exist before any marker is
 * added, and getNearbyProjects needs mLastKnownLocation, so the location step always runs first.
 */
package com.ixrinia.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mancj.slideup.SlideUp;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.ixrinia.android.DetailsActivity;
import com.ixrinia.android.MainActivity;
import com.ixrinia.android.MasterActivity;
import com.ixrinia.android.R;
import com.ixrinia.android.custom.MyJsonHttpResponseHandler;
import com.ixrinia.android.helper.RESTClient;
import com.ixrinia.android.helper.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as map-ready callback and as location-client callback, so the client's
 * connection starts the map stage.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Smallest search radius in km; the slider reaches it at progress 0, since it stores progress
     * + 1.
     */
    public static final int MIN_DISTANCE = 1;
    /**
     * Matches the slider's top end: setMax(4) plus one gives 5 km.
     */
    private final int MAX_DISTANCE = 5;
    Context myContext;
    CameraPosition mCameraPosition;
    GoogleMap mMap;
    Location mLastKnownLocation;
    SlideUp slideUp;
    /**
     * Set once the map arrives; the slider only refetches after this, because getNearbyProjects
     * needs mMap.
     */
    boolean isMapReady = false;
    /**
     * Once set to true, nothing in this class sets it back to false.
     */
    boolean mLocationPermissionGranted = false;
    /**
     * Markers now on the map, kept so they can be removed and fed into the camera bounds; after a
     * filter they are a subset of projectList.
     */
    List<Marker> markers = new ArrayList<>();
    /**
     * Raw project objects from the latest dashboardQuery response; filtering reads from here and
     * leaves it unchanged.
     */
    ArrayList<JSONObject> projectList = new ArrayList<>();
    /**
     * Project count from the previous response, compared against the new count to decide whether
     * the camera moves.
     */
    int projectCount = 0;
    TextView marqueeTextView, distanceTextView;
    AppCompatSeekBar distanceSeekbar;
    FloatingActionButton listFab, searchFab;
    /**
     * JSON text of the last non-empty project array, unfiltered, handed to MasterActivity by the
     * list button.
     */
    String projects;
    /**
     * Indices into statusList that are checked in the filter; null means no choice yet, and the
     * dialog then starts with every status checked.
     */
    Integer[] selectedStatus;
    /**
     * Status names taken from the keys of the searchParam response.
     */
    ArrayList<String> statusList = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;

    public MapFragment() {
        // Required empty public constructor
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used for REST calls, preference
        // helpers, toasts and intents.
        myContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        view.findViewById(R.id.nearby_project_slide_up_view).setVisibility(View.GONE);

        // enableAutoManage ties connect and disconnect to the activity lifecycle and makes this
        // fragment the failure listener.
        mGoogleApiClient = new GoogleApiClient.Builder(myContext)
                .enableAutoManage(getActivity(), this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();

        listFab = view.findViewById(R.id.nearby_project_list_fab);
        listFab.setImageDrawable(new IconicsDrawable(myContext).icon(FontAwesome.Icon.faw_list).color(Color.WHITE));
        listFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty list means a response has arrived; the extra passed on is the full
                // array, whatever filter is active.
                if(projectList.size() > 0) {
                    Intent intent = new Intent(myContext, MasterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", "project");
                    intent.putExtra("jsonArray", projects);
                    startActivity(intent);
                }
                else {
                    Utils.toaster(myContext, "Fetching projects. Please try again.");
                }
            }
        });

        searchFab = view.findViewById(R.id.nearby_project_search_fab);
        searchFab.setImageDrawable(new IconicsDrawable(myContext).icon(FontAwesome.Icon.faw_filter).color(Color.WHITE));
        searchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons stay hidden while the dialog is open; the dialog's two callbacks
                // show them again.
                searchFab.hide();
                listFab.hide();
                showStatusPicker();
            }
        });
        // Hidden until getStatusParam succeeds, because the filter dialog needs statusList.
        searchFab.hide();

        setupNotice(view);
        setupDistanceSlider(view);
        // The status request starts before the map is ready; it does not depend on location.
        getStatusParam();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The next onCreateView builds a new auto-managed client, so this one is let go.
        mGoogleApiClient.stopAutoManage(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onConnected(@Nullable Bundle savedInstanceState) {
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_project_map)).getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        isMapReady = true;
        // Hides the map toolbar so a marker tap only opens its info window.
        mMap.getUiSettings().setMapToolbarEnabled(false);

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(myContext, DetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", "project");
                // The tag is the project JSONObject set in addMarker; toString passes its JSON
                // text to the details screen.
                intent.putExtra("jsonObject", marker.getTag().toString());
                startActivity(intent);
            }
        });

        ((MainActivity) getActivity()).requestAppPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                R.string.permissions_location, MainActivity.PERMISSION_FINE_LOCATION);
        // If permission has not been granted yet, no location is found and getNearbyProjects
        // returns early; a later slider release or call to the public getLocationData fetches
        // again.
        getLocationData();
        // A fresh map starts with no filter, so the next dialog opens with all statuses checked.
        selectedStatus = null;
    }

    private void getStatusParam() {

        RequestParams requestParams = new RequestParams("userToken", Utils.loadToken(myContext));

        RESTClient.get(myContext, "searchParam", requestParams, new MyJsonHttpResponseHandler(((MainActivity) getActivity()).myContext, ((MainActivity) getActivity()).getProgressDialog(), "searchParam", requestParams.toString()) {
            @Override
            protected void action(JSONObject response) {
                // Only the keys are used as status names; the values are ignored, and the order
                // follows the JSONObject key iteration.
                JSONObject jsonStatus = response.optJSONObject("project_status");
                statusList.clear();
                if (jsonStatus != null) {
                    Iterator<String> iterator = jsonStatus.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        statusList.add(key);
                    }
                }

                // The null fallback makes a missing upload_folder skip the save instead of storing
                // an empty value.
                String folder = response.optString("upload_folder", null);

                if (folder != null) Utils.saveUploadFolder(myContext, folder);

                // Shown only here, so the filter can never open with an empty status list from a
                // failed request.
                searchFab.show();
            }
        });
    }

    private void showStatusPicker() {

        // On first open every index is preselected, e.g. three statuses give {0, 1, 2}.
        if (selectedStatus == null) {
            selectedStatus = new Integer[statusList.size()];
            for (int i = 0; i < selectedStatus.length; i++) {
                selectedStatus[i] = i;
            }
        }

        MaterialDialog statusDialog = new MaterialDialog.Builder(((MainActivity) getActivity()).myContext)
                .title("Filter by Status")
                .items(statusList)
                .itemsCallbackMultiChoice(selectedStatus, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {

                        // The checked indices are kept so the next dialog opens with the same
                        // choice.
                        selectedStatus = which;
                        filterProjectsByStatus();
                        searchFab.show();
                        listFab.show();
                        return true;
                    }
                })
                .positiveText("Filter")
                .negativeText("Cancel")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        searchFab.show();
                        listFab.show();
                    }
                }).show();
    }

    private void filterProjectsByStatus() {

        // Turns checked indices into names, e.g. {0, 2} over [A, B, C] gives [A, C].
        ArrayList<String> whichStatus = new ArrayList<>();

        for (Integer status : selectedStatus) {
            whichStatus.add(statusList.get(status));
        }

        // Every marker is removed and only the matching ones are re-added; projectList is kept
        // whole, so a wider filter later needs no new request.
        removeAllMarkers();

        if (projectList.size() > 0) {
            int count = 0;
            String jsonStatus, lat, lng, title;
            for (JSONObject obj : projectList) {
                jsonStatus = obj.optString("ppstatus");

                // optString yields an empty string for a missing key, so projects without a status
                // never appear under a filter, even with every status checked.
                if (jsonStatus != null && !jsonStatus.isEmpty() && whichStatus.contains(jsonStatus)) {
                    lat = obj.optString("latitude");
                    lng = obj.optString("longitude");
                    title = obj.optString("project_code");
                    float colour = getColor(jsonStatus);
                    addMarker(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), title, colour, obj);
                    count++;
                }
            }

            // With no match the old markers are already gone and the camera stays where it was.
            if (count <= 0)
                ((MainActivity) getActivity()).showSnackbar("No Projects Nearby", Snackbar.LENGTH_SHORT);
            else {
                try {
                    updateCamera();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Utils.logger("Snackbar Null");
                }
            }
        }
    }

    /**
     * Returns a marker hue in degrees (0–360) for BitmapDescriptorFactory.defaultMarker, matched
     * exactly and with case; any other status gets 240, the same as Partly Complete.
     */
    private float getColor(String jsonStatus) {
        if (jsonStatus.equals("Recomendation"))
            return 210;
        else if (jsonStatus.equals("Estimate Pending"))
            return 180;
        else if (jsonStatus.equals("Estimate Received"))
            return 300;
        else if (jsonStatus.equals("Sanctioned"))
            return 30;
        else if (jsonStatus.equals("UC Pending"))
            return 60;
        else if (jsonStatus.equals("Partly Complete"))
            return 240;
        else if (jsonStatus.equals("Full Complete"))
            return 120;
        else if (jsonStatus.equals("Cancelled"))
            return 330;
        else if (jsonStatus.equals("Diverted"))
            return 270;
        else
            return 240;
    }

    private void setupNotice(View view) {

        marqueeTextView = view.findViewById(R.id.nearby_project_marquee_text);

        // A marquee only scrolls while the view is selected and single-line, hence the setSelected
        // and setSingleLine calls.
        marqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marqueeTextView.setEnabled(true);
        marqueeTextView.setSelected(true);
        marqueeTextView.setSingleLine(true);
    }

    private void setupDistanceSlider(View view) {

        distanceTextView = view.findViewById(R.id.nearby_project_distance_text);
        distanceSeekbar = view.findViewById(R.id.nearby_project_distance_seekbar);

        // Progress runs 0 to 4, which maps to 1 to 5 km.
        distanceSeekbar.setMax(4);

        distanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // E.g. progress 2 saves 3 km; it is saved on every step, and getNearbyProjects
                // reads it back from storage.
                int distance = progress + 1;
                Utils.logger("Saved Distance: " + distance);
                Utils.saveDistance(myContext, distance);
                distanceTextView.setText(distance + " km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The refetch waits for release so dragging across steps sends one request, not
                // one per step.
                if (isMapReady) {
                    getLocationData();
                    // Cleared right after the request is sent and before its response, so the new
                    // results show unfiltered.
                    selectedStatus = null;
                }
            }
        });
        // The saved km minus one gives the position; the text is also set directly because the
        // listener fires only when the progress actually changes.
        distanceSeekbar.setProgress(Utils.loadDistance(myContext) - 1);
        distanceTextView.setText(Utils.loadDistance(myContext) + " km");
    }

    public void getLocationData() {
        Utils.logger("getting position and data");
        // Location first: getNearbyProjects returns early until mLastKnownLocation is set.
        getUserLocation();
        getNearbyProjects();
    }

    /**
     * random point within the given radius (in metres) around the given latitude and longitude
     */
    private LatLng getLocation(double lat0, double lng0, int radius) {
        Random random = new Random();

        double radiusInDegrees = radius / 111000f;

        double u = random.nextDouble();
        double v = random.nextDouble();
        double w = radiusInDegrees * Math.sqrt(u);
        double t = 2 * Math.PI * v;
        double x = w * Math.cos(t);
        double y = w * Math.sin(t);

        double newX = x / Math.cos(Math.toRadians(lat0));

        double foundLongitude = newX + lng0;
        double foundLatitude = y + lat0;
        Utils.logger("Longitude: " + foundLongitude + "  Latitude: " + foundLatitude);
        return new LatLng(foundLatitude, foundLongitude);
    }

    public void getNearbyProjects() {

        // Each guard returns silently and nothing retries; the fetch runs again only on the next
        // getLocationData call.
        if (mMap == null) return;
        if (mLastKnownLocation == null) return;
        if (getActivity() == null) return;
        if (!isAdded()) return;

        final String latitude = String.valueOf(mLastKnownLocation.getLatitude());
        final String longitude = String.valueOf(mLastKnownLocation.getLongitude());

        Utils.logger("Loaded Distance: " + Utils.loadDistance(myContext));

        RequestParams requestParams = new RequestParams();
        // The radius goes as the stored km value in text, e.g. "3"; paged is fixed at 0, so only
        // the first page is requested.
        requestParams.add("search_radius", "" + Utils.loadDistance(myContext));
        requestParams.add("paged", "0");
        requestParams.add("search", "scheme");
        requestParams.add("userToken", Utils.loadToken(myContext));
        requestParams.add("latitude", latitude);
        requestParams.add("longitude", longitude);

        // A plain handler is used here, with progress shown and hidden through MainActivity while
        // the activity is still attached.
        RESTClient.get(myContext, "dashboardQuery", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (getActivity() != null) ((MainActivity) getActivity()).showProgress();
            }

            @Override
            public void onFinish() {
                if (getActivity() != null) ((MainActivity) getActivity()).hideProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Utils.logger(response.toString());
                // The user may have left the screen while the request was in flight.
                if (getActivity() == null) return;

                // Both are cleared first so the map and the list hold only this response's
                // projects.
                projectList.clear();
                removeAllMarkers();

                JSONArray nearbyProjects = response.optJSONArray("project_search_details");

                for (int i = 0; i < nearbyProjects.length(); i++) {
                    JSONObject obj = nearbyProjects.optJSONObject(i);
                    projectList.add(obj);
                    String lat = obj.optString("latitude");
                    String lng = obj.optString("longitude");
                    String title = obj.optString("project_code");
                    String jsonStatus = obj.optString("ppstatus");
                    float colour = getColor(jsonStatus);
                    // Markers are added for every project, then trimmed by the filter below if one
                    // is active.
                    addMarker(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), title, colour, obj);
                }
                // A chosen status filter outlasts the refresh; the slider's release clears it.
                if (selectedStatus != null)
                    filterProjectsByStatus();

                if (projectList.size() < 1)
                    ((MainActivity) getActivity()).showSnackbar("No Projects Nearby", Snackbar.LENGTH_SHORT);
                else {
                    // Only updated for a non-empty result, but the list button checks projectList,
                    // so an empty result still shows the toast.
                    projects = nearbyProjects.toString();
                    try {
                        // The camera moves only when the count differs from the last response,
                        // e.g. 7 then 7 leaves a user's pan alone, while 7 then 9 refits.
                        if (projectCount != projectList.size())
                            updateCamera();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Utils.logger("Snackbar Null");
                    }
                }
                // Recorded even for an empty result, so a later non-empty result always refits.
                projectCount = projectList.size();
            }
        });
    }

    /**
     * update camera to fit current location and markers
     */
    private void updateCamera() {
        // Without a location there is no anchor point for the bounds, so the camera is left alone.
        if (mLastKnownLocation == null)
            return;
        // getResources below needs the fragment to be attached.
        if (!isAdded())
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The user's own position is always inside the bounds, so it stays in view beside the
        // markers.
        builder.include(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()));

        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }


        LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Padding is 20% of screen width on each side, e.g. 1080 px wide gives 216 px.
        int padding = (int) (width * 0.20);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        mMap.animateCamera(cameraUpdate);
    }

    private void addMarker(LatLng position, String title, float colour, JSONObject obj) {
        // Needs mMap; the tag holds the project object so an info-window tap can open its details.
        Marker marker = mMap.addMarker(new MarkerOptions().position(position).title(title));
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(colour));
        marker.setTag(obj);
        markers.add(marker);
    }

    private void removeAllMarkers() {
        // Each marker is taken off the map before the list is cleared, so no marker is left on the
        // map without a reference.
        for (Marker marker : markers)
            marker.remove();
        markers.clear();
    }

    public void getUserLocation() {
        if (mMap == null) return;

        // The flag only turns on here, so a permission granted earlier keeps location enabled.
        if (ActivityCompat.checkSelfPermission(myContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        }

        if (mLocationPermissionGranted) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Without permission any old location is dropped, so getNearbyProjects then skips the
            // request.
            mLastKnownLocation = null;
        }

        if (mLocationPermissionGranted) {
            // getLastLocation can return null when no fix is available; the value is also shared
            // with MainActivity.
            mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            ((MainActivity) getActivity()).mLastKnownLocation = mLastKnownLocation;
        }

        // The camera is only moved here while no projects are loaded, so it does not undo the fit
        // done by updateCamera.
        if (mCameraPosition != null) {
            if (projectList.size() < 1)
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        } else if (mLastKnownLocation != null) {
            // With no saved camera position, it centres on the user at zoom 14.
            if (projectList.size() < 1)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                        mLastKnownLocation.getLongitude()), 14));
        } else {
            // With neither a position nor a location there is nothing to go back to, so the
            // location button is hidden.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }
}
