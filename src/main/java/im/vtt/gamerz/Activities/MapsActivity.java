/*
 * Runs the main map screen. It shows nearby events as icon markers on a Google map, with a shaded
 * circle around the device position, a horizontal card list of the same events and a row of
 * game-title filters. onCreate wires the views, listeners and map callback. Once the map is ready
 * and location permission is held, requestLocation stores the last known position and calls
 * loadEvents. loadEvents fetches event positions, redraws the markers, and after one second loads
 * game titles and, through loadEventList, the cards. The lists eventLatLngs, eventIds and
 * eventIcons share one index per event, which links a card to its marker. Reaching the end of the
 * list raises loadingCount and appends the next page through reloadEvents. Distance choices, title
 * filters and the refresh button reset loadingCount to 0 and reload.
 */
package im.vtt.gamerz.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.persistence.room.Room;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.facebook.stetho.Stetho;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import im.vtt.gamerz.Adapter.ShowEventAdapter;
import im.vtt.gamerz.Adapter.TitleFilterAdapter;
import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.BroadcastReceiver.NetworkChangeReceiver;
import im.vtt.gamerz.Config.AppSignatureHelper;
import im.vtt.gamerz.LocalDataStorage.MyAppDatabase;
import im.vtt.gamerz.Model.CreateMarker;
import im.vtt.gamerz.Model.EventItem;
import im.vtt.gamerz.Model.LatLong;
import im.vtt.gamerz.Model.ShowEventData;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the listener for the drawer, the GoogleApiClient, the map
 * fragment's getMapAsync and location updates. The bodies of onConnected, onConnectionSuspended,
 * onLocationChanged and onConnectionFailed are empty, and onMenuItemClick only returns false.
 */
public class MapsActivity extends Connection_check implements NavigationView.OnNavigationItemSelectedListener, MenuItem.OnMenuItemClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

    private static final String TAG = MapsActivity.class.getSimpleName();
    /**
     * This request code is passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult. It is a final int set from a constant expression, which is why
     * it can serve as a case label in that switch.
     */
    private final int locationRequestCode = 123;
    private final Context context = this;
    /**
     * Parallel lists: index i in eventLatLngs, eventIds and eventIcons describes the same event.
     * loadEvents clears and refills all three, and reloadEvents appends each later page. The
     * scroll listener finds an index through eventIds and the marker-click listener through
     * eventLatLngs.
     */
    private final List<LatLng> eventLatLngs = new ArrayList<>();
    private final List<String> eventIds = new ArrayList<>();
    private final List<String> eventIcons = new ArrayList<>();
    /**
     * Titles for the filter row, refilled by loadGameTitles. TitleFilterAdapter is built with this
     * same list instance, so clearing it, adding to it and then notifying the adapter changes what
     * the row shows.
     */
    private final List<String> gameNames = new ArrayList<>();
    /**
     * This is the starting value of selectedDistance and is sent as the distanz value until a
     * response supplies a real distance. loadEvents compares selectedDistance against it before
     * cutting off a unit suffix.
     */
    private final String distanceKey = "distans";
    /**
     * Radio-button labels for the distance dialog. Each loadEvents response rebuilds them from its
     * "limits" array with a " Miles" or " Km" suffix and drops duplicates.
     */
    private final ArrayList<String> distanceOptions = new ArrayList<>();
    private final ArrayList<EventItem> eventItems = new ArrayList<>();
    private final ArrayList<EventItem> pendingEvents = new ArrayList<>();
    /**
     * Position and icon URL for each marker to draw. loadEvents refills it, reloadEvents appends
     * to it, and addCircleMarkers draws from it.
     */
    private final ArrayList<CreateMarker> markers = new ArrayList<>();
    /**
     * Holds the "metrics" value from the player's privacy settings. Only the asynchronous success
     * path of loadDistanceMetrics writes it.
     */
    private String distanceMetric = "distance_range";
    private boolean initialized = false;
    /**
     * Game titles chosen in the filter row. onCreate may replace it with the "gamesorted" intent
     * extra before TitleFilterAdapter receives it. The list is later passed to
     * ListofEventsActivity, and gameSortOrder is built from it.
     */
    private List<String> selectedGames = new ArrayList<>();
    private boolean permissionGranted = false;
    private boolean feedbackShown = false;
    private android.support.v7.app.AlertDialog distanceDialog = null;
    /**
     * After an events response this holds a label with a unit, such as "10 Km". loadEvents and the
     * distance dialog cut it back to "10" before sending, and reloadEvents sends only the part
     * before the first space. loadEventList and loadGameTitles send the label as it stands.
     */
    private String selectedDistance = distanceKey;
    /**
     * Value of the gamesorted query parameter. It is the literal "gamesorted" when no title is
     * selected, otherwise the Gson JSON array of selectedGames, for example ["Chess","Go"].
     */
    private String gameSortOrder = "gamesorted";
    private RecyclerView titleRecyclerView;
    private ImageView roundImage;
    private ImageView profileImage;
    private MenuItem terrainItem;
    private MenuItem sateliteItem;
    private MenuItem normalItem;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private Toast toast;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always takes the toast branch of onBackPressed.
     */
    private long lastBackPressTime;
    private FirebaseAuth firebaseAuth;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Static so that the static showNetworkBanner can reach it. It points at the banner found by
     * the most recent initViews call.
     */
    private static CardView networkBanner;
    private Button getStartedButton;
    private TextView usernameView;
    /**
     * Card data for ShowEventAdapter. initViews creates it before onCreate builds the adapter.
     * parseEventList empties and refills it for page 0, and reloadEvents appends later pages.
     */
    private ArrayList<ShowEventData> events;
    private FloatingActionButton addEventButton;
    private FloatingActionButton newGameButton;
    private RecyclerView eventRecyclerView;
    private BroadcastReceiver networkReceiver;
    private ImageButton refreshButton;
    private LinearLayoutManager eventLayoutManager;
    private ShowEventAdapter eventAdapter;
    private RequestQueue requestQueue;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * The device position. Both values stay 0.0 until the requestLocation success callback sets
     * them. Every events and titles URL, and every circle centre and camera target, reads them.
     */
    private double latitude;
    private double longitude;
    private String playerId;
    private String markerLat;
    private String markerLng;
    private String eventId;
    private SharedPreferences prefs;
    private TitleFilterAdapter titleAdapter;
    private SwipeRefreshLayout refreshLayout;
    private int visibleCount;
    private int itemCount;
    private int firstPosition;
    /**
     * Set when a drag starts and cleared once the end of the list is reached. This way a page is
     * requested once per drag that hits the end, not on every onScrolled call after it.
     */
    private boolean scrolledByUser = false;
    private LocationManager locationManager;
    /**
     * Page index sent as loading_events. It is 0 for a fresh load, goes up by one for each page
     * the scroll listener requests, and goes back down in reloadEvents when that request fails.
     */
    private int loadingCount = 0;
    /**
     * The Room database built in onCreate, kept static. The sign-out dialog calls deleteAll on its
     * DAO.
     */
    private static MyAppDatabase appDatabase;
    private Utils utils;

    /**
     * Asks the map fragment again for its GoogleMap so that onMapReady runs once more. It is
     * called after location permission is granted, so onMapReady can then enable the my-location
     * layer and start requestLocation.
     */
    private void initMapFragment() {
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        assert fragment != null;
        fragment.getMapAsync(this);
    }

    /**
     * Moves the map's built-in location button to the top of the map and picks its top margin from
     * the screen's diagonal size. The size is computed from pixel dimensions, density and dpi. It
     * reads mapFragment.getView() and is called from onMapReady.
     */
    private void adjustMapButtonLayout() {
        // Get the button view
        View locationButton = ((View) mapFragment.getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        // The cast needs the button's parent to be a RelativeLayout; any other parent type throws
        // ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // Aligning to: parent-on-top
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        // ALIGN_PARENT_TOP is first set to 0 on the previous line and then to TRUE here, so the
        // rule ends up active whatever the params held before.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics fills displayMetrics with the display's pixel size, density and per-axis dpi,
        // which the lines below use.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;


        double diagonalPixels = Math.sqrt(height * height + width * width);


        float density = displayMetrics.density;
        // For example, a 1080×1920 display with density 3.0 and xdpi = ydpi = 480 gives hi =
        // 1920·3/480 = 12 and wi = 1080·3/480 = 6.75.
        float hi = height * density / displayMetrics.ydpi;
        float wi = width * density / displayMetrics.xdpi;

        // Continuing the example: diagonal = √(144 + 45.56) ≈ 13.77, which falls in the middle band
        // below.
        double diagonal = Math.sqrt(hi * hi + wi * wi);


        // Only the diagonal is logged. The band test below uses the same value.
        Log.d(TAG, String.valueOf(diagonal));

        // Bands are diagonal ≤ 11, 11 < diagonal ≤ 15, and above 15. Only the top margin changes
        // (170, 220, 370). The right margin is 170 in every band. setMargins takes raw pixels.
        if (diagonal <= 11.0) {
            Log.d(TAG, "jnfg 5.3");
            layoutParams.setMargins(0, 170, 170, 0);
        } else if (diagonal > 11.0 && diagonal <= 15.0) {
            Log.d(TAG, "jnfg 5.3 && 6");
            layoutParams.setMargins(0, 220, 170, 0);
        } else {
            Log.d(TAG, "jnfg above 6");
            layoutParams.setMargins(0, 370, 170, 0);
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    private synchronized void buildApiClient() {
        // The client is built and connected at once and is not kept in a field. The connection
        // callbacks it reports to are the empty onConnected and onConnectionFailed methods.
        new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build().connect();
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Fetches the player's record from Player_Info.php. When Response_message is "success", it
     * copies total_detail.userdetails.privacysettings.metrics into distanceMetric. The request is
     * queued and answered later, so loadEvents, which calls this first, does not wait for the
     * value.
     */
    private void loadDistanceMetrics() {

        String url = "https://api.example/php/Player_Info.php?playerid=" + utils.getPreference("PlayerID");
        Log.wtf(TAG, "load Metrics :" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A missing key or a non-JSON body throws here or in the getters below. The
                    // catch logs it and leaves distanceMetric unchanged.
                    JSONObject MyResponse = new JSONObject(response);
                    String response_messages = MyResponse.getString("Response_message");
                    if (response_messages.equals("success")) {
                        JSONObject detailedInfo = MyResponse.getJSONObject("total_detail");
                        JSONObject userDetail = detailedInfo.getJSONObject("userdetails");
                        JSONObject privacySettings = userDetail.getJSONObject("privacysettings");
                        distanceMetric = privacySettings.getString("metrics");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Keeps the map and hides the compass, map toolbar, zoom controls and indoor picker. It then
     * moves the location button. On API 23 and above, ACCESS_FINE_LOCATION lets it connect a
     * client, enable the my-location layer and call requestLocation. Without the permission,
     * checkLocationPermissions asks for it. Below API 23 neither branch runs, so this method does
     * not request location there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        // adjustMapButtonLayout runs before the permission check, so the button is placed even
        // when location is not yet allowed.
        adjustMapButtonLayout();

        // The fine-location check here must pass before setMyLocationEnabled, which needs that
        // permission.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                    .PERMISSION_GRANTED) {
                buildApiClient();
                this.googleMap.setMyLocationEnabled(true);
                requestLocation();
            } else {
                checkLocationPermissions();
            }
        }
    }

    private void setNavDrawerListener() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void loadEvents() {
        // A fresh load always asks for page 0. Later pages come only through reloadEvents.
        loadingCount = 0;
        loadDistanceMetrics();
        try {
            // Turns a label such as "10 Km" into "10" before sending. The starting value
            // distanceKey skips this step and is sent as it is.
            if (!selectedDistance.equals(distanceKey)) {
                String[] split = selectedDistance.split(" ");
                selectedDistance = split[0];
            }
            // distanz and gamesorted are URL-encoded, so a JSON array such as ["Chess"] in
            // gameSortOrder survives the query string. lat and long use Double's string form,
            // which is "0.0" before a fix.
            String url = "https://api.example/php/events.php?" + "lat=" + String.valueOf(latitude) + "&long=" + String.valueOf(longitude) + "&distanz=" +
                    URLEncoder.encode(selectedDistance, "utf-8") + "&playerid=" + utils.getPreference("PlayerID") +
                    "&gamesorted=" + URLEncoder.encode(gameSortOrder, "utf-8") + "&loading_events=" + loadingCount;
            Log.wtf(TAG, "event_location Valid URL :" + url);
            // The spinner is turned off in every outcome: the non-success return, the delayed
            // Runnable, the parse catch and the error listener.
            refreshLayout.setRefreshing(true);

            StringRequest mapRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    List<LatLong> gpsData = new ArrayList<>();

                    try {
                        // The positions, ids, icons and markers are reset here; the map itself is
                        // cleared on the next line, so markers from an earlier load do not stay on
                        // screen.
                        eventLatLngs.clear();
                        eventIds.clear();
                        eventIcons.clear();
                        markers.clear();
                        googleMap.clear();

                        JSONObject eventDetails = new JSONObject(response);
                        String event_msg = eventDetails.getString("Response_message");
                        // limits, key and selected_distance are read before the success check. A
                        // response without any of them throws into the catch, leaving the map
                        // already cleared and no markers drawn.
                        JSONArray limits = eventDetails.getJSONArray("limits");
                        String key = eventDetails.getString("key");
                        JSONObject selectedDistanceObj = eventDetails.getJSONObject("selected_distance");
                        // Any key containing "miles" gives the " Miles" suffix, and every other
                        // key gives " Km". For example, set_distance "25" with key "miles" becomes
                        // "25 Miles", which the distance dialog later matches against its options.
                        if (key.contains("miles")) {
                            selectedDistance = selectedDistanceObj.getString("set_distance").concat(" Miles");
                        } else {
                            selectedDistance = selectedDistanceObj.getString("set_distance").concat(" Km");
                        }
                        distanceOptions.clear();
                        for (int i = 0; i < limits.length(); i++) {
                            if (key.contains("miles")) {
                                distanceOptions.add(limits.getString(i).concat(" Miles"));
                            } else {
                                distanceOptions.add(limits.getString(i).concat(" Km"));
                            }
                        }
                        // LinkedHashSet drops repeated labels but keeps first-seen order. Limits
                        // ["5","10","5"] with key "km" become "5 Km", "10 Km".
                        Set<String> set = new LinkedHashSet<>(distanceOptions);
                        distanceOptions.clear();
                        distanceOptions.addAll(set);
                        // On a non-success message, a known player sees the no-events view instead
                        // of the list. The placeholder PlayerID "playerid" leaves the views as
                        // updateUiForUser set them.
                        if (!event_msg.equals("success")) {
                            if (!utils.getPreference("PlayerID").equals("playerid")) {
                                findViewById(R.id.no_events_preview).setVisibility(View.VISIBLE);
                                eventRecyclerView.setVisibility(View.GONE);
                            }
                            refreshLayout.setRefreshing(false);
                            return;
                        }
                        // Each event's lat and lng strings are parsed as doubles. A non-numeric
                        // value throws NumberFormatException into the catch. The lists then keep
                        // the events parsed before it, but no markers are drawn for this response.
                        JSONArray eventArray = eventDetails.getJSONArray("Name");
                        for (int i = 0; i < eventArray.length(); i++) {
                            JSONObject eventObject = eventArray.getJSONObject(i);
                            markerLat = eventObject.getString("lat");
                            markerLng = eventObject.getString("lng");
                            eventId = eventObject.getString("Id");
                            eventIds.add(eventObject.getString("Id"));
                            eventIcons.add(eventObject.getString("icon"));
                            gpsData.add(new LatLong(eventId, markerLat, markerLng));
                            LatLng latLng = new LatLng(Double.valueOf(eventObject.getString("lat")), Double.valueOf(eventObject.getString("lng")));
                            markers.add(new CreateMarker(new LatLng(Double.parseDouble(markerLat), Double.parseDouble(markerLng)), eventObject.getString("icon")));
                            eventLatLngs.add(latLng);
                        }

                        // A marker tap scrolls the card list to the card at the index whose stored
                        // position equals the marker's position. The match uses LatLng.equals, so
                        // coordinates must be exactly equal. The offset is the mean of the first
                        // and last visible indexes, used as pixels from the start. For example, if
                        // cards 2 to 4 are visible, the offset is 3.
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                int position = (eventLayoutManager.findFirstVisibleItemPosition() + eventLayoutManager.findLastVisibleItemPosition()) / 2;
                                for (int i = 0; i < eventLatLngs.size(); i++) {

                                    if (eventLatLngs.get(i).equals(marker.getPosition())) {
                                        eventLayoutManager.scrollToPositionWithOffset(i, position);
                                    }
                                }
                                // Returning false lets the map's default marker handling run after
                                // this listener.
                                return false;
                            }
                        });
                        // Markers are drawn right away from this response. The delayed Runnable
                        // below draws them again on top of these, without clearing the map.
                        addCircleMarkers(markers);

                        // new Handler() binds to the calling thread's looper. Volley delivers
                        // responses on the main thread, so the Runnable, which touches views and
                        // the map, runs there one second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addCircleMarkers(markers);
                                loadGameTitles();
                                // The card list is fetched only for a real player. With the
                                // placeholder "playerid", updateUiForUser keeps the list hidden
                                // anyway.
                                if (!utils.getPreference("PlayerID").equals("playerid")) {
                                    loadEventList();
                                }
                                refreshLayout.setRefreshing(false);
                            }
                        }, 1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    refreshLayout.setRefreshing(false);
                }
            });
            // 3000 ms initial timeout, with Volley's default retry count and backoff multiplier.
            mapRequest.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(mapRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a zoom level that fits the circle in view. It takes 1.5 times the radius, divides by
     * 500 and subtracts the base-2 log of that from 16, then truncates to an int. Each doubling of
     * the radius lowers the zoom by one. A null circle gives zoom 0.
     */
    private float zoomLevelFor(Circle circle) {
        int zoomLevel = 0;

        if (circle != null) {
            double radius = circle.getRadius() + circle.getRadius() / 2;
            double scale = radius / 500;
            // Worked example with the 1750 m radius that addCircleMarkers uses: 2625 / 500 = 5.25,
            // log2(5.25) ≈ 2.39, so zoom ≈ 13.61, which truncates to 13.
            double zoom = 16 - Math.log(scale) / Math.log(2);
            zoomLevel = (int) zoom;
            Log.d("Zoom_level :", String.valueOf(zoomLevel));
        }
        return zoomLevel;
    }

    /**
     * Renders the map_marker layout, with the given icon URL loaded into its round image, into an
     * ARGB_8888 bitmap for BitmapDescriptorFactory. The context must be an Activity, because its
     * window manager supplies the display metrics.
     */
    private Bitmap createMarkerBitmap(Context context, String drawable) {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        // Inflate the marker layout
        View markerLayout = layoutInflater.inflate(R.layout.map_marker, null);

        markerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView markerImageView = markerLayout.findViewById(R.id.gameicon_round_image);
        // The Picasso callbacks are empty. The view is measured and drawn right after into()
        // returns, without waiting for them.
        Picasso.with(context).load(drawable).into(markerImageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });


        // Convert the view to bitmap
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        markerLayout.setLayoutParams(new ViewGroup.LayoutParams(1 + 1 + 50, ViewGroup.LayoutParams.WRAP_CONTENT));
        markerLayout.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerLayout.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerLayout.buildDrawingCache();

        // The bitmap takes the measured size, so measure must run before this line. A measured
        // width or height of 0 would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        markerLayout.draw(canvas);
        return bitmap;
    }

    // user online offline status

    private void setUserStatus(String status) {
        try {
            // Objects.requireNonNull throws when Utils.auth.getCurrentUser() is null; the catch turns
            // that into no status write.
            DatabaseReference userRef = Utils.database.getReference("Users").child(Objects.requireNonNull(Utils.auth.getCurrentUser()).getUid());
            // updateChildren writes only the status child under the user's node and leaves the
            // other fields alone. The write is not awaited, and its failures are not reported
            // here.
            HashMap<String, Object> statusUpdate = new HashMap<>();
            statusUpdate.put("status", status);
            userRef.updateChildren(statusUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each entry it adds a translucent circle (radius in metres) centred on the device
     * position and an icon marker at the event's position. It then moves the camera, and animates
     * it, to the circle's centre at the zoom from zoomLevelFor. An empty list adds nothing and
     * leaves the camera where it is. googleMap must already be set by onMapReady.
     */
    private void addCircleMarkers(ArrayList<CreateMarker> markers) {
        for (int i = 0; i < markers.size(); i++) {
            double radius;
            if (distanceKey.contains(distanceKey)) {
                radius = 1750;
            } else {
                radius = Double.valueOf(distanceKey) * 70;
            }
            CircleOptions circleOptions = new CircleOptions();
            // The circle is centred on latitude and longitude, not on the event, so every circle
            // shares the device position as its centre.
            Circle circle = googleMap.addCircle(circleOptions
                    .center(new LatLng(latitude, longitude))
                    .strokeWidth(0.0F)
                    .fillColor(Color.parseColor("#22a1ceea"))
                    .radius(radius));
            googleMap.addMarker(new MarkerOptions()
                    .position(markers.get(i).getLocation()).icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this,
                            markers.get(i).getLabel()))));
            // The camera jumps with moveCamera and then animates to the same centre and zoom.
            // circleOptions.getCenter() is the same latitude and longitude.
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevelFor(circle));
            googleMap.moveCamera(center);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(), zoomLevelFor(circle)));
        }
    }

    /**
     * Passing true hides the banner at once and again after 3 seconds. Passing false shows it.
     * networkBanner is set only in initViews, so this needs a MapsActivity to have created its
     * views. The Handler needs a Looper on the calling thread.
     */
    public static void showNetworkBanner(boolean networkStatus) {
        if (networkStatus) {
            networkBanner.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkBanner.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            networkBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Centres the camera on one event at zoom 15 and adds a marker for it. The marker bitmap is
     * built even when no marker gets added.
     */
    public void addEventMarker(LatLng latLng, String imageUrl) {

        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 15);

        Bitmap markerBitmap = createMarkerBitmap(this, imageUrl);

        for (int i = 0; i < eventLatLngs.size(); i++) {

            // == compares references. A marker is added only when the caller passes the very
            // LatLng object stored in eventLatLngs, as the scroll listener does.
            if (latLng == eventLatLngs.get(i)) {
                googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
            }
        }

        googleMap.animateCamera(center);
    }

    /**
     * Routes drawer items. Most open an activity. Events first needs a stored PlayerID and
     * otherwise shows an alert that leads to Login. Sign out asks for confirmation. Every path
     * closes the drawer and returns true, which marks the item as the selected one.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;

        if (id == R.id.nav_events) {
            // Here the test is whether MyPrefs holds any PlayerID key at all. Elsewhere the screen
            // compares utils.getPreference("PlayerID") with the placeholder "playerid".
            if (prefs.getString("PlayerID", null) != null) {
                intent = new Intent(this, Joined_Events.class);
                startActivity(intent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.alert);
                builder.setMessage(R.string.create_your_account);

                builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(MapsActivity.this, Login.class));
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else if (id == R.id.nav_login_person) {
            String playerIDs = prefs.getString("PlayerID", null);
            intent = new Intent(this, DetailsActivity.class);
            // Objects.requireNonNull throws NullPointerException when firebaseAuth.getCurrentUser() returns
            // null.
            intent.putExtra("player_UID", Objects.requireNonNull(firebaseAuth.getCurrentUser()).getUid());
            intent.putExtra("Player_Id", playerIDs);
            startActivity(intent);
        } else if (id == R.id.nav_feedback) {
            intent = new Intent(this, App_feedback.class);
            startActivity(intent);
        } else if (id == R.id.nav_notification) {
            intent = new Intent(this, NotificationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_home) {
            intent = new Intent(this, MapsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_newEvent) {
            intent = new Intent(this, Newgame.class);
            startActivity(intent);
        } else if (id == R.id.nav_Sign_in) {
            intent = new Intent(this, Login.class);
            startActivity(intent);
        } else if (id == R.id.nav_Sign_out) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(R.string.do_you_want_to_sign_out)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @SuppressLint("RestrictedApi")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginManager.getInstance().logOut();
                            // Sign-out order: Facebook logout, then every MyPrefs entry is
                            // cleared, then updateUiForUser redraws from the cleared preferences,
                            // then all Room rows are deleted, then Firebase signs out. deleteAll
                            // runs on the UI thread, which the allowMainThreadQueries flag set in
                            // onCreate permits.
                            SharedPreferences.Editor editPrefs = prefs.edit();
                            editPrefs.clear();
                            editPrefs.apply();
                            updateUiForUser();
                            appDatabase.getDao().deleteAll();
                            firebaseAuth.signOut();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (id == R.id.nav_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.play_console_applink));
            // The chooser lists every app that accepts plain-text ACTION_SEND, here carrying the
            // play_console_applink string.
            intent = Intent.createChooser(shareIntent, "Share via");
            startActivity(intent);
        }

        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one requestLocationSettings passes to startResolutionForResult.
        // RESULT_OK means the settings change was accepted, so requestLocation tries again. A
        // cancel is only logged.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        requestLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the activity. The first press shows the toast and
        // records the time, so toast is always set before toast.cancel() runs.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            toast.cancel();
            super.onBackPressed();
        } else {
            toast = Toast.makeText(this, getString(R.string.please_click_back_again_to_exit), Toast.LENGTH_SHORT);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. initViews must run first, because the later code uses the
        // refresh layout, buttons, recycler views and request queue it finds. utils must exist
        // before updateUiForUser, which is called last and starts the first loadEvents.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        initViews();

        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        Log.d(TAG, "SMS Retriver appSignatureHelper :" + appSignatureHelper.toString());
        AppSignatureHelper appSignature = new AppSignatureHelper(getApplicationContext());
        String hashcodes = appSignature.getAppSignatures().get(0);
        Log.d(TAG, "SMS Retriver Hash :" + hashcodes);

        // Launch extras can preset the screen. "mSelectedDistance" replaces the distance, and a
        // non-empty "gamesorted" list becomes the title filter as JSON. For example, ["Chess"]
        // gives gameSortOrder "[\"Chess\"]".
        if (getIntent() != null) {
            if (getIntent().getStringExtra("mSelectedDistance") != null) {
                selectedDistance = getIntent().getStringExtra("mSelectedDistance");
            }
            if (getIntent().getStringArrayListExtra("gamesorted") != null) {
                selectedGames = getIntent().getStringArrayListExtra("gamesorted");
                if (selectedGames.size() > 0) {
                    gameSortOrder = new Gson().toJson(selectedGames);
                }
            }
        }

        utils = new Utils(this);
        playerId = utils.getPreference("PlayerID");

        // The Room database "notifyDB" is kept in a static field. allowMainThreadQueries permits
        // the DAO call made in the sign-out dialog on the UI thread.
        appDatabase = Room.databaseBuilder(getApplicationContext(), MyAppDatabase.class, "notifyDB").allowMainThreadQueries().build();

        firebaseAuth = FirebaseAuth.getInstance();

        // Stetho for debugging db using 'chrome://inspect/#devices' server
        Stetho.initializeWithDefaults(this);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // feedbackShown mirrors the stored "keyValue" flag, so markFeedbackShown runs the feedback
        // check only while that flag is false in MyPrefs.
        feedbackShown = prefs.getBoolean("keyValue", false);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // requireNonNull makes a missing map fragment fail here with NullPointerException.
        // initMapFragment later asks the same fragment for the map again.
        Objects.requireNonNull(mapFragment).getMapAsync(this);
        MapsInitializer.initialize(getApplicationContext());


        networkReceiver = new NetworkChangeReceiver();
        registerNetworkReceiver();

        // The swipe gesture is disabled. The layout serves only as a spinner driven by
        // setRefreshing calls, and onRefresh turns it off again if a swipe gets through.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_purple);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setEnabled(false);
                refreshLayout.setRefreshing(false);
            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Besides the direct loadEvents call, requestLocation calls loadEvents again once a last
        // location arrives. Both calls start from page 0.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
                loadingCount = 0;
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(true);
                loadEvents();
            }
        });

        FirebaseAuth.getInstance();
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapsActivity.this, Login.class));
            }
        });

        // Events adapter
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        // LinearSnapHelper snaps the horizontal list so that one card settles in the centre after
        // a fling.
        snapHelper.attachToRecyclerView(eventRecyclerView);
        // The adapter is created here but attached in parseEventList. Until that method runs, the
        // event list has no adapter.
        eventAdapter = new ShowEventAdapter(this, events);
        eventRecyclerView.setHasFixedSize(true);
        eventLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        eventRecyclerView.setLayoutManager(eventLayoutManager);

        // This adapter shares gameNames and selectedGames with the activity. loadGameTitles
        // attaches it once titles arrive.
        titleAdapter = new TitleFilterAdapter(this, gameNames, selectedGames);
        titleRecyclerView.setHasFixedSize(true);
        titleRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        // Sends the position as strings, the current distance label, the page count and the
        // selected titles. The cast holds because selectedGames is always an ArrayList, whether
        // created here or taken from getStringArrayListExtra.
        addEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapsActivity.this, ListofEventsActivity.class);
                intent.putExtra("lattitude", String.valueOf(latitude));
                intent.putExtra("longtitude", String.valueOf(longitude));
                intent.putExtra("mSelectedDistance", selectedDistance);
                intent.putExtra("count", loadingCount);
                // The receiving activity gets the same list object's contents under "gamesorted",
                // the extra onCreate reads.
                intent.putStringArrayListExtra("gamesorted", (ArrayList<String>) selectedGames);
                startActivity(intent);
            }
        });

        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapsActivity.this, Newgame.class));
            }
        });

        // On every scroll-state change the listener finds the middle visible card and reads its
        // tag as an event id. It then looks up that id in eventIds and passes the matching
        // position and icon to addEventMarker, which centres the camera on it.
        eventRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        scrolledByUser = true;
                    }
                    int start = eventLayoutManager.findFirstVisibleItemPosition();
                    int end = eventLayoutManager.findLastVisibleItemPosition();
                    // Middle card example: first visible 3 and last 5 give 3 + 2/2 = 4.
                    int mid = start + (Math.abs(end - start) / 2);
                    View listItem = eventLayoutManager.findViewByPosition(mid);
                    // A null view, a card without a tag, or an id not in eventIds ends in the
                    // catch with no camera move. indexOf returns -1, and get(-1) throws.
                    String tag = (String) Objects.requireNonNull(listItem).getTag();
                    int index = eventIds.indexOf(tag);
                    addEventMarker(eventLatLngs.get(index), eventIcons.get(index));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = eventLayoutManager.getChildCount();
                itemCount = eventLayoutManager.getItemCount();
                firstPosition = eventLayoutManager.findFirstVisibleItemPosition();

                // Loads the next page once the user has dragged and the last item is visible. For
                // example, 3 visible children starting at index 7 of 10 items give 3 + 7 = 10.
                // Clearing scrolledByUser first stops later onScrolled calls from asking for the
                // same page before the next drag.
                if (scrolledByUser && (visibleCount + firstPosition == itemCount)) {
                    scrolledByUser = false;
                    loadingCount = loadingCount + 1;
                    reloadEvents();
                }
            }
        });
        // onStart and onResume also call updateUiForUser, and each call starts its own loadEvents.
        updateUiForUser();

    }

    /**
     * Fetches the page given by loadingCount and appends its events to the card list. It appends
     * their positions, ids, icons and markers to the parallel lists without clearing the map. It
     * does not check Response_message, so a body without a "Name" array throws into the catch.
     */
    private void reloadEvents() {
        try {
            // Only the number before the first space is sent. "10 Km" goes out as "10", and
            // selectedDistance itself is not changed.
            String url = "https://api.example/php/events.php?" + "lat=" + String.valueOf(latitude) + "&long=" + String.valueOf(longitude) + "&distanz=" +
                    URLEncoder.encode(selectedDistance.split(" ")[0], "utf-8") + "&playerid=" + utils.getPreference("PlayerID") +
                    "&gamesorted=" + URLEncoder.encode(gameSortOrder, "utf-8") + "&loading_events=" + loadingCount;
            Log.wtf(TAG, "event_location Valid URL :" + url);
            refreshLayout.setRefreshing(true);
            StringRequest mapRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    List<LatLong> gpsData = new ArrayList<>();

                    try {
                        JSONObject eventDetails = new JSONObject(response);

                        JSONArray eventArray = eventDetails.getJSONArray("Name");
                        for (int i = 0; i < eventArray.length(); i++) {
                            JSONObject eventObject = eventArray.getJSONObject(i);
                            String eventStarter = eventObject.getString("Game");
                            String groundName = eventObject.getString("Ground");
                            String date = eventObject.getString("Date");
                            String eventID = eventObject.getString("Id");
                            String time = eventObject.getString("Time");
                            String area_finder = eventObject.getString("Area");
                            String descriptions = eventObject.getString("Event_description");
                            String gameImage = eventObject.getString("icon");
                            String Event_title = eventObject.getString("Event_title");
                            String remaining_distance = eventObject.getString("Distance");

                            // The unit key is read once per event from the top-level object. Here
                            // it must equal "miles" exactly, while loadEvents accepts any key that
                            // contains "miles".
                            String key = eventDetails.getString("key");
                            Log.d(TAG, "Value of Distance :" + remaining_distance);

                            double distance_value = Double.parseDouble(remaining_distance);
                            String distance;
                            // Distances are rounded to two decimals. With key "miles", a value of
                            // 10 becomes round(10 × 0.621 × 100) / 100 = 6.21 Miles. Any other key
                            // gives km, so 3.14159 becomes round(314.159) / 100 = 3.14 Km.
                            if (key.equals("miles")) {
                                double distanceMiles = Math.round(distance_value * 0.621 * 100);
                                double roundedMiles = distanceMiles / 100;
                                distance = String.valueOf(roundedMiles) + " Miles from you";
                            } else {
                                double distanceKm = Math.round(distance_value * 100);
                                double roundedKm = distanceKm / 100;
                                distance = String.valueOf(roundedKm) + " Km from you";
                            }
                            Log.d(TAG, "DIstance Double" + remaining_distance);

                            events.add(new ShowEventData(distance, Event_title, eventStarter, groundName, date, eventID, time, area_finder, descriptions, gameImage));
                            markerLat = eventObject.getString("lat");
                            markerLng = eventObject.getString("lng");
                            eventId = eventObject.getString("Id");
                            eventIds.add(eventObject.getString("Id"));
                            eventIcons.add(eventObject.getString("icon"));
                            gpsData.add(new LatLong(eventId, markerLat, markerLng));
                            LatLng latLng = new LatLng(Double.valueOf(eventObject.getString("lat")), Double.valueOf(eventObject.getString("lng")));
                            markers.add(new CreateMarker(new LatLng(Double.parseDouble(markerLat), Double.parseDouble(markerLng)), eventObject.getString("icon")));
                            eventLatLngs.add(latLng);

                        }
                        // notifyDataSetChanged redraws the cards from events, which now includes
                        // this page.
                        eventAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);

                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                int position = (eventLayoutManager.findFirstVisibleItemPosition() + eventLayoutManager.findLastVisibleItemPosition()) / 2;
                                for (int i = 0; i < eventLatLngs.size(); i++) {

                                    if (eventLatLngs.get(i).equals(marker.getPosition())) {
                                        eventLayoutManager.scrollToPositionWithOffset(i, position);
                                    }
                                }
                                return false;
                            }
                        });
                        // The full marker list is drawn again, so markers from earlier pages are
                        // added to the map a further time along with this page's.
                        addCircleMarkers(markers);

                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // The page did not arrive: the next drag asks for it again.
                    loadingCount--;
                    refreshLayout.setRefreshing(false);
                }
            });
            mapRequest.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(mapRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers NetworkChangeReceiver for CONNECTIVITY_ACTION on API 23 and above. Below API 23
     * nothing is registered, and unregisterNetworkReceiver then reaches its catch.
     */
    private void registerNetworkReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterNetworkReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps onDestroy going in that case.
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once without fine or coarse permission. When the GPS provider is off, it opens
     * the location settings request instead. Otherwise it takes the fused client's last known
     * location, stores it in latitude and longitude and as CurrentLat and CurrentLong strings in
     * MyPrefs, moves the camera to zoom 10 and calls loadEvents.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. With GPS off, the settings request runs even if
        // another provider is on.
        boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (locationEnabled) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // googleMap is dereferenced here, so this callback expects onMapReady to
                        // have run first.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));
                        String lat = String.valueOf(location.getLatitude());
                        String lng = String.valueOf(location.getLongitude());
                        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("CurrentLat", lat);
                        editor.putString("CurrentLong", lng);
                        editor.apply();
                        loadEvents();
                    } else {
                        // A null last location starts another getLastLocation request through a
                        // new call, and this repeats for as long as the result stays null.
                        requestLocation();
                    }
                }
            });

        } else {
            requestLocationSettings();
        }
    }

    /**
     * Builds and connects a separate GoogleApiClient. It asks the Settings API whether a
     * high-accuracy request (10 s interval, 5 s fastest) can be met. On RESOLUTION_REQUIRED it
     * shows the system dialog with request code 1, which onActivityResult handles. SUCCESS and
     * every other status code do nothing more.
     */
    private void requestLocationSettings() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow(true) makes the resolution dialog appear without a "never" option.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The result arrives in onActivityResult with request code 1. A
                            // SendIntentException is only logged, and location is then not
                            // requested.
                            status.startResolutionForResult(MapsActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Finds every view the other methods use and inflates the drawer header to reach its name and
     * image views. It sets the toolbar as the action bar with a menu icon that opens the drawer,
     * and takes the shared Volley queue.
     */
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        refreshLayout = findViewById(R.id.swipeToRefresh);
        refreshButton = findViewById(R.id.swipeRefresh);


        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        getStartedButton = findViewById(R.id.btn_getStarted);
        eventRecyclerView = findViewById(R.id.event_recyclerview);
        titleRecyclerView = findViewById(R.id.event_titleLIst);
        // events is created here, so it exists when onCreate passes it to ShowEventAdapter right
        // after this method returns.
        events = new ArrayList<>();

        // inflateHeaderView adds a new header each time it is called. This method runs once per
        // activity instance, from onCreate.
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);

        addEventButton = findViewById(R.id.fab);
        newGameButton = findViewById(R.id.fabNewGame);
        addEventButton.setBackgroundColor(R.color.colorPrimary);


        networkBanner = findViewById(R.id.networkConnected);

        usernameView = headerView.findViewById(R.id.nav_username);
        profileImage = headerView.findViewById(R.id.nav_profile_image);
        roundImage = headerView.findViewById(R.id.nav_round_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHideOnContentScrollEnabled(false);
        setNavDrawerListener();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Every request in the activity goes through this one queue from Utils.getRequestQueue.
        requestQueue = Utils.getRequestQueue(this);
    }

    /**
     * Repeats the events.php query of loadEvents and passes the body to parseEventList. By this
     * point selectedDistance is a label such as "10 Km", which is sent URL-encoded as "10+Km".
     * Errors are only logged.
     */
    private void loadEventList() {
        try {
            // loadingCount is 0 here, because loadEvents reset it before this runs from its
            // delayed Runnable.
            String url = "https://api.example/php/events.php?" + "lat=" + String.valueOf(latitude) + "&long=" + String.valueOf(longitude) + "&distanz=" +
                    URLEncoder.encode(selectedDistance, "utf-8") + "&playerid=" + utils.getPreference("PlayerID") +
                    "&gamesorted=" + URLEncoder.encode(gameSortOrder, "utf-8") + "&loading_events=" + loadingCount;
            Log.wtf(TAG, "Load LoadEventList :" + url);

            StringRequest eventRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseEventList(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            requestQueue.add(eventRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On success it empties events and rebuilds it from the "Name" array, formatting distances as
     * reloadEvents does. It then shows the list or the no-events view depending on whether events
     * holds anything. A JSONException stops parsing partway, and the visibility and spinner
     * updates are then skipped.
     */
    private void parseEventList(String response) {
        try {
            JSONObject eventDetails = new JSONObject(response);
            String event_msg = eventDetails.getString("Response_message");
            // On a non-success message, events keeps its previous contents, and the visibility
            // below follows those contents.
            if (event_msg.equals("success")) {
                events.clear();
                JSONArray eventArray = eventDetails.getJSONArray("Name");
                for (int i = 0; i < eventArray.length(); i++) {
                    JSONObject eventObject = eventArray.getJSONObject(i);

                    String eventStarter = eventObject.getString("Game");
                    String groundName = eventObject.getString("Ground");
                    String date = eventObject.getString("Date");
                    String eventID = eventObject.getString("Id");
                    String time = eventObject.getString("Time");
                    String area_finder = eventObject.getString("Area");
                    String descriptions = eventObject.getString("Event_description");
                    String gameImage = eventObject.getString("icon");
                    String Event_title = eventObject.getString("Event_title");
                    String remaining_distance = eventObject.getString("Distance");

                    String key = eventDetails.getString("key");
                    double distanceValue = Double.parseDouble(remaining_distance);
                    String distance;
                    if (key.equals("miles")) {
                        double distanceMiles = Math.round(distanceValue * 0.621 * 100);
                        double roundedMiles = distanceMiles / 100;
                        distance = String.valueOf(roundedMiles) + " Miles from you";
                    } else {
                        double distanceKm = Math.round(distanceValue * 100);
                        double roundedKm = distanceKm / 100;
                        distance = String.valueOf(roundedKm) + " Km from you";
                    }
                    Log.d(TAG, "DIstance Double" + remaining_distance);

                    events.add(new ShowEventData(distance, Event_title, eventStarter, groundName, date, eventID, time, area_finder, descriptions, gameImage));
                    // The adapter is attached inside the loop. A success response with an empty
                    // array leaves the list without an adapter if none was attached before.
                    eventAdapter.notifyDataSetChanged();
                    eventRecyclerView.setAdapter(eventAdapter);
                }
            }
            // At this point events holds either this response's events or, after a non-success
            // message, the earlier ones.
            if (events.size() > 0) {
                eventRecyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.no_events_preview).setVisibility(View.GONE);
            } else {
                eventRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.no_events_preview).setVisibility(View.VISIBLE);
            }
            refreshLayout.setRefreshing(false);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh loadEvents, then switches between two layouts depending on whether PlayerID
     * equals the placeholder "playerid". A known player gets the member drawer menu, list, filter
     * row and action buttons. They also get the profile header, Firebase Messaging auto-init and
     * possibly the one-time feedback check. Otherwise the default drawer menu and Get Started
     * button show and the lists are hidden.
     */
    @SuppressLint("RestrictedApi")
    private void updateUiForUser() {
        loadEvents();
        // Title loading runs here for known players as well as from the loadEvents Runnable, so
        // titles can be requested twice per refresh.
        if (!utils.getPreference("PlayerID").equals("playerid")) {
            loadGameTitles();
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);

            roundImage.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
            usernameView.setVisibility(View.VISIBLE);
            eventRecyclerView.setVisibility(View.VISIBLE);
            titleRecyclerView.setVisibility(View.VISIBLE);
            getStartedButton.setVisibility(View.GONE);
            addEventButton.setVisibility(View.VISIBLE);
            newGameButton.setVisibility(View.VISIBLE);

            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            // The photo and name are applied only when an ImageURL is stored. Otherwise the header
            // keeps whatever it showed before.
            if (!prefs.getString("ImageURL", "").isEmpty()) {
                //Set the Profile photo and name to the TextView
                Glide.with(context).load(prefs.getString("ImageURL", "")).into(roundImage);
                usernameView.setText(prefs.getString("Name", ""));
            }
            // The feedback check is reached only while the "state" flag in MyPrefs is false.
            if (!prefs.getBoolean("state", false)) {
                markFeedbackShown();
            }
        } else {

            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.nav_default_user);
            profileImage.setVisibility(View.VISIBLE);
            roundImage.setVisibility(View.GONE);
            usernameView.setVisibility(View.GONE);
            addEventButton.setVisibility(View.GONE);
            newGameButton.setVisibility(View.GONE);
            getStartedButton.setVisibility(View.VISIBLE);
            eventRecyclerView.setVisibility(View.GONE);
            titleRecyclerView.setVisibility(View.GONE);
            findViewById(R.id.no_events_preview).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches title names for the current position and distance into gameNames, which
     * TitleFilterAdapter reads. An empty "sorted_list" clears gameNames without notifying the
     * adapter.
     */
    private void loadGameTitles() {
        try {
            // selectedDistance is sent in whatever form it has at the time, either the starting
            // value or a label such as "10 Km".
            String distance_lat_long = "https://api.example/php/gameNameRecycle.php?lat=" + String.valueOf(latitude) + "&long=" + String.valueOf(longitude) + "&distanz=" +
                    URLEncoder.encode(selectedDistance, "utf-8");

            StringRequest gameListRequest = new StringRequest(Request.Method.GET, distance_lat_long, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        gameNames.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray gameArray = jsonObject.getJSONArray("sorted_list");
                        for (int i = 0; i < gameArray.length(); i++) {
                            gameNames.add(gameArray.getString(i));
                        }
                        // The adapter is attached and the click listener is set only when at least
                        // one title arrived.
                        if (gameNames.size() > 0) {
                            titleAdapter.notifyDataSetChanged();
                            titleRecyclerView.setAdapter(titleAdapter);
                            // Tapping a title toggles it. The title is added to or removed from
                            // selectedGames, gameSortOrder is rebuilt, and the events reload from
                            // page 0.
                            titleAdapter.setClickListener(new TitleFilterAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                    TextView name = view.findViewById(R.id.titleName);
                                    try {
                                        // Drawables loaded from the same resource share one
                                        // ConstantState, so == on ConstantState tells which of the
                                        // two backgrounds the tapped item currently shows. A
                                        // background matching neither leaves the selection as it
                                        // is.
                                        if (view.findViewById(R.id.container).getBackground().getConstantState() == getResources().getDrawable(R.drawable.title_default_background).getConstantState()) {
                                            view.findViewById(R.id.container).setBackground(getResources().getDrawable(R.drawable.title_select_background));
                                            Log.d(TAG, "Selected ADapter postion :" + position);
                                            name.setTextColor(getColor(android.R.color.white));
                                            selectedGames.add(name.getText().toString());
                                        } else if (view.findViewById(R.id.container).getBackground().getConstantState() == getResources().getDrawable(R.drawable.title_select_background).getConstantState()) {
                                            view.findViewById(R.id.container).setBackground(getResources().getDrawable(R.drawable.title_default_background));
                                            name.setTextColor(getColor(R.color.ic_gray));
                                            Log.d(TAG, "unSelect ADapter postion :" + position);
                                            if (selectedGames.size() > 0) {
                                                for (int i = 0; i < selectedGames.size(); i++) {
                                                    if (selectedGames.get(i).equals(name.getText().toString())) {
                                                        selectedGames.remove(i);
                                                    }
                                                }
                                            } else {
                                                selectedGames.clear();
                                            }

                                        }
                                        // The filter is rebuilt as a JSON array of the selected
                                        // titles, such as ["Chess","Go"].
                                        Gson gson = new Gson();
                                        gameSortOrder = gson.toJson(selectedGames);
                                        // With nothing selected, the parameter goes back to the
                                        // literal "gamesorted". For example, deselecting "Chess"
                                        // from ["Chess"] leaves [] and sends "gamesorted".
                                        if (selectedGames.size() == 0) {
                                            gameSortOrder = "gamesorted";
                                        }
                                        // Any filter change restarts paging at 0, so appended
                                        // pages from the old filter are replaced by the reload.
                                        loadingCount = 0;
                                        loadEvents();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            requestQueue.add(gameListRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs checkFeedbackStatus only while feedbackShown is false, then stores "keyValue" = true.
     */
    private void markFeedbackShown() {

        if (!feedbackShown) {
            checkFeedbackStatus();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("keyValue", true);
            editor.apply();
            // apply() updates the in-memory preferences at once, so this read returns true and
            // later calls skip the check.
            feedbackShown = prefs.getBoolean("keyValue", false);
        }
    }

    /**
     * Asks Player_Info.php for the player's feedback status. When
     * total_detail.Response_message.status is the string "true", it opens GameReviewActivity and
     * finishes this activity. Any other value, a missing key or a network error leaves the screen
     * as it is.
     */
    private void checkFeedbackStatus() {
        String checkFeedbackStatus = "https://api.example/php/Player_Info.php?playerid=" + utils.getPreference("PlayerID");
        Log.d(TAG, "getFeedback URL :" + checkFeedbackStatus);

        StringRequest feedbackStatusQuery = new StringRequest(Request.Method.GET, checkFeedbackStatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject MainObjects = jsonObject.getJSONObject("total_detail");
                    // In this response Response_message is read as an object inside total_detail,
                    // unlike the top-level string that loadDistanceMetrics checks.
                    JSONObject objects = MainObjects.getJSONObject("Response_message");
                    String message = objects.getString("status");

                    if (message.equals("true")) {
                        startActivity(new Intent(MapsActivity.this, GameReviewActivity.class));
                        finish();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "getFeedback Exception :" + e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        requestQueue.add(feedbackStatusQuery);
    }

    /**
     * If fine and coarse are both granted, it sets permissionGranted, asks for the map again and
     * requests location. If fine is not granted, it requests both permissions. If fine is granted
     * but coarse is not, neither happens.
     */
    private void checkLocationPermissions() {

        /*Location Permission for above Marshmello device*/
        String[] perm = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // permissionGranted is only set here. This activity's other permission checks call
                // checkSelfPermission directly.
                permissionGranted = true;
                initMapFragment();
                requestLocation();
            }
        } else {
            // locationRequestCode is what onRequestPermissionsResult matches. Both permissions must
            // already be granted to skip the request.
            ActivityCompat.requestPermissions(this, perm, locationRequestCode);
        }
        // updateUiForUser runs in every branch, starting another loadEvents whether or not
        // permission was granted.
        updateUiForUser();
    }

    /**
     * Inflates the action-bar menu and keeps the three map-type items, which onOptionsItemSelected
     * reads. That method therefore depends on this one having run first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        terrainItem = menu.findItem(R.id.action_terrain);
        sateliteItem = menu.findItem(R.id.action_satelite);
        normalItem = menu.findItem(R.id.action_normal);

        MenuItem refreshItem = menu.findItem(R.id.refresh);
        // The action-bar refresh item stays hidden. Reloading goes through refreshButton in the
        // layout instead.
        refreshItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy.
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        return false;
    }

    /**
     * The three map-type items act as a radio group. Normal always checks itself. Terrain and
     * satellite toggle, and unchecking either falls back to normal. action_notification opens the
     * distance filter dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_normal does not return here. None of the later ids match it, so it ends at
        // super.onOptionsItemSelected.
        if (id == R.id.action_normal) {
            item.setChecked(true);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            sateliteItem.setChecked(false);
            terrainItem.setChecked(false);
        }

        // Example: tapping terrain while it is checked unchecks it and restores the normal map.
        // Tapping it while unchecked selects terrain and clears the other two items.
        if (id == R.id.action_terrain) {
            if (item.isChecked()) {
                item.setChecked(false);
                normalItem.setChecked(true);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                if (sateliteItem.isChecked()) {
                    sateliteItem.setChecked(false);
                }
            } else {
                item.setChecked(true);
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                sateliteItem.setChecked(false);
                normalItem.setChecked(false);
            }
            return true;
        }

        if (id == R.id.action_satelite) {
            if (item.isChecked()) {
                item.setChecked(false);
                normalItem.setChecked(true);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                if (terrainItem.isChecked()) {
                    terrainItem.setChecked(false);
                }
            } else {
                item.setChecked(true);
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                terrainItem.setChecked(false);
                normalItem.setChecked(false);
            }
            return true;
        }

        // Builds a dialog with one radio button per entry in distanceOptions. An empty options
        // list, as before the first events response, gives a dialog with no choices.
        if (id == R.id.action_notification) {
            Log.d(TAG, "mSelectedDistance " + selectedDistance);
            android.support.v7.app.AlertDialog.Builder distanceSelector = new AlertDialog.Builder(this, R.style.FilterDialogTheme);
            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.fragment_distance, null);
            final RadioGroup show_distance = view.findViewById(R.id.mDistanceValue);
            // show_distance.getChildAt(i) assumes the inflated RadioGroup starts with no children,
            // so that the i-th child is the button just added.
            for (int i = 0; i < distanceOptions.size(); i++) {
                final RadioButton buttons = new RadioButton(this);
                buttons.setText(distanceOptions.get(i));
                show_distance.addView(buttons);
                if (selectedDistance.equals(distanceOptions.get(i))) {
                    // The button whose label equals selectedDistance, such as "10 Km", starts
                    // checked. After a pick stores only "10", no label matches until the next
                    // events response restores the unit.
                    show_distance.check(show_distance.getChildAt(i).getId());
                }
                buttons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String distance = buttons.getText().toString();
                        String[] split = distance.split(" ");
                        // Only the number is kept: "25 Km" becomes "25". The reload then starts
                        // from page 0, and distanceDialog, set before the dialog is shown, is
                        // dismissed.
                        selectedDistance = split[0];
                        loadingCount = 0;
                        loadEvents();
                        distanceDialog.dismiss();
                    }
                });
            }

            distanceSelector.setTitle(R.string.filter_by_distance);
            distanceSelector.setView(view);
            distanceDialog = distanceSelector.create();
            distanceDialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Firebase status goes to "offline" whenever the activity leaves the foreground, and
        // onResume sets it back to "online".
        setUserStatus("offline");

    }

    /**
     * Only the first result is checked, which is ACCESS_FINE_LOCATION from the order in
     * checkLocationPermissions. On denial that method runs again and asks again while fine
     * location is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case locationRequestCode:
                // grantResults[0] assumes at least one result. An empty array throws
                // ArrayIndexOutOfBoundsException here.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initMapFragment();
                    requestLocation();
                } else {
                    checkLocationPermissions();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUiForUser();
        // The online status is written after updateUiForUser has started its loads. The write is
        // skipped quietly when no Firebase user is signed in.
        setUserStatus("online");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is the second updateUiForUser call on a cold start after onCreate's, and onResume
        // then makes a third.
        updateUiForUser();

    }
}
