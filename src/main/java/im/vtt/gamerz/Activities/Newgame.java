/*
 * Builds a "new game event" form backed by a map. onCreate loads the game list from the server and
 * waits for the map. onMapReady then gets location permission and the last known device location,
 * and from that loads nearby grounds into a searchable spinner; choosing a ground puts a marker on
 * the map and records its coordinates. Date, time and duration come from picker dialogs, text
 * watchers keep copies of the typed fields, and onStart and onResume write form values back into
 * the views. The create button validates the form, blocks input and sends one GET request; a
 * Public reply closes the screen, while a Private reply opens ShareGameActivity.
 */
package im.vtt.gamerz.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.Model.LoadGroundData;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LocationListener and GoogleApiClient callbacks near the end have empty bodies. Location
 * comes from the fused client's last known location in requestLocation, and ground loading waits
 * until that location arrives.
 */
public class Newgame extends Connection_check implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    private static final String logTag = "Newgame";
    /**
     * gameList and groundList back the two spinner adapters. Each starts with the "Select One"
     * placeholder at index 0, and the create button compares the selected item against that text.
     */
    private ArrayList<String> gameList, historyList, pendingList, groundList, tempList;
    private EditText titleField, dateField, timeField, durationField, descriptionField;
    private Spinner gameSpinner;
    private SearchableSpinner groundSpinner;
    private RadioButton selectedRadio;
    private RadioGroup typeGroup;
    private Button createButton;
    private ImageView addButton;
    private FusedLocationProviderClient locationClient;
    private ArrayAdapter<String> groundAdapter, gameAdapter;
    /**
     * The saved* strings hold the last non-empty text of each form field, written by the text
     * watchers and put back in onResume. selectedDate, selectedTime and time24 come from the
     * pickers. The ground* fields and area, city, address and locationKey are overwritten on each
     * pass through the loadGrounds loop.
     */
    private String savedTitle, savedDate, savedTime, savedDuration, savedDescription,
            selectedGame, groundType, selectedDate, address, area, selectedLatitude, selectedLongitude, eventTitle,
            dayText, selectedTime, time24, todayDate, city,
            groundLatitude, groundLongitude, groundName, groundImage, locationKey, addedGround, selectedGround;
    private Utils preferences;
    private RequestQueue requestQueue;
    /**
     * Device coordinates, 0.0 until requestLocation's success callback fills them. loadGrounds
     * sends them to the server, and the ground listener centres the map on them when the
     * placeholder is chosen.
     */
    private double latitude, longitude;
    private LocationManager locationManager;
    private GoogleMap googleMap;
    private ShimmerFrameLayout shimmerLayout;
    private BitmapDescriptor pinLocation;
    private NestedScrollView scrollView;
    private GoogleApiClient apiClient;
    private SupportMapFragment mapFragment;
    private RelativeLayout dataContainer;

    /**
     * Maps a spinner label such as "name, area" to a comma-joined string of latitude, longitude,
     * city, area, image and address. When two labels are equal, the later ground's string replaces
     * the earlier one.
     */
    private final HashMap<String, String> groundLocations = new HashMap<>();

    /* date picker */
    private DatePickerDialog selectorDialog;
    private TimePickerDialog timeDialog;
    private AlertDialog loadingDialog;
    /**
     * formattedTime is computed by createEvent from selectedTime. id goes out unchanged as the
     * eventid parameter of every create request.
     */
    private String formattedTime = null, gamesUrl = "https://events.example/php//list_of_games.php", playerId, duration, id = "sample";
    private Calendar calendar = Calendar.getInstance();
    /**
     * These values are taken once, when the activity is constructed. The date picker always opens
     * on them, and month is zero-based as Calendar.MONTH returns it, which is the form
     * DatePickerDialog expects.
     */
    private int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH), dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Holds one entry per ground with its bare name and its latitude and longitude strings. The
     * ground listener searches it by name, and the create button refuses to continue while it is
     * empty.
     */
    private List<LoadGroundData> groundData = new ArrayList<>();

    /**
     * The activity itself, used for the toast shown when a time is picked before any date.
     */
    private Context context = this;
    /**
     * Counts the game spinner's selection callbacks so that the first one, fired without a user
     * choice, does not set selectedGame.
     */
    private int spinnerClicks = 0;

    /*Setting User status*/
    private void setUserStatus(String status) {
        // Only the "status" child under Users/<uid> is written; updateChildren leaves the node's
        // other children in place. getUid is called directly on the current user, so a signed-in
        // user is required.
        DatabaseReference userRef = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> statusUpdate = new HashMap<>();
        statusUpdate.put("status", status);
        userRef.updateChildren(statusUpdate);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Going to the background marks the user offline and pauses the placeholder animation;
        // onResume reverses both steps.
        setUserStatus("offline");
        shimmerLayout.stopShimmerAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserStatus("online");
        shimmerLayout.startShimmerAnimation();
        // These run after onStart has set the fields from the intent extras, so the saved copies
        // take precedence. Because the watchers only save non-empty text, a cleared field comes
        // back: type "Match", erase it, pause and resume, and the field shows "Match" again.
        titleField.setText(savedTitle);
        dateField.setText(savedDate);
        timeField.setText(savedTime);
        durationField.setText(savedDuration);

        descriptionField.setText(savedDescription);
    }

    /*Loading a games List*/
    private void loadGames(String url) {
        // This local queue shadows the requestQueue field. The games request never touches that
        // field.
        RequestQueue requestQueue = Utils.getRequestQueue(getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply is expected to be an object whose "Name" array holds items that
                    // each carry a "Game" string. Any other shape throws and is caught below.
                    JSONArray jsonArray = jsonObject.getJSONArray("Name");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String game = jsonObject.getString("Game");
                        gameList.add(game);
                        // The list is rebuilt through a LinkedHashSet on every pass. This drops
                        // repeated names but keeps first-seen order, so "Select One" stays at
                        // index 0. Example: ["Select One", "Cricket", "Cricket"] becomes ["Select
                        // One", "Cricket"].
                        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
                        hashSet.addAll(gameList);
                        gameList.clear();
                        gameList.addAll(hashSet);
                    }

                    gameSpinner.setPrompt("Games");
                    gameAdapter = new ArrayAdapter<>(Newgame.this, android.R.layout.simple_spinner_dropdown_item, gameList);
                    gameSpinner.setAdapter(gameAdapter);

                    // These restore the positions sent back through the "valueOfGame" and
                    // "valueOfGround" extras; both default to 0, the placeholder. The ground
                    // position applies to whatever adapter the ground spinner holds when this
                    // reply arrives, and loadGrounds replaces that adapter when its own reply
                    // comes.
                    gameSpinner.setSelection(getIntent().getIntExtra("valueOfGame", 0));
                    groundSpinner.setSelection(getIntent().getIntExtra("valueOfGround", 0));

                } catch (JSONException e) {
                    // A parse failure leaves the game spinner with no adapter, so gameList holds
                    // only the placeholder and the spinner shows nothing.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // The timeout is 30 s, with one retry and a backoff multiplier of 1. Volley adds timeout ×
        // multiplier before the retry, so the second attempt waits 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        requestQueue.add(stringRequest);

    }


    /*Loading the grounds near the current location*/
    private void loadGrounds() {
        // The query carries the player id and the device latitude and longitude as decimal
        // strings. The only caller is requestLocation's success callback, which runs after those
        // fields are set.
        String grounds_nearUrl = "https://events.example/php/Newgame.php?player_id=" + preferences.getPreference("PlayerID") + "&lat=" + String.valueOf(latitude)
                + "&long=" + String.valueOf(longitude);

        Log.d(logTag, "sendCurrentLocation :" + grounds_nearUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, grounds_nearUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Every reply rebuilds both lists from scratch, so a repeated call does not
                    // stack entries. The placeholder goes back in first.
                    groundList.clear();
                    groundData.clear();
                    groundList.add("Select One");

                    JSONObject jsonObject = new JSONObject(response);

                    /*Check the status*/
                    if (jsonObject.getString("status").equals("success")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("Name");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject objGrounds = jsonArray.getJSONObject(i);

                            /*Getting Nearest Ground Details From Response*/
                            groundName = objGrounds.getString("Ground");
                            // getString throws on any missing key. That jumps straight to the
                            // catch, leaving the lists partly filled, the spinner on its old
                            // adapter and the shimmer still running.
                            groundLatitude = objGrounds.getString("lati");
                            groundLongitude = objGrounds.getString("long");
                            area = objGrounds.getString("Area");
                            city = objGrounds.getString("City");
                            address = objGrounds.getString("Address");
                            groundImage = objGrounds.getString("Ground_img");

                            // Joins the ground's details in a fixed order: latitude, longitude,
                            // city, area, image, address. The code relies on that order.
                            locationKey = groundLatitude + "," + groundLongitude + "," + city + "," + area + "," + groundImage + "," + address;
                            // This local shadows the field of the same name. The spinner shows
                            // "name, area", for example "Central Park, Midtown", while groundData
                            // below keeps the bare name for the match in the ground listener.
                            String groundName = Newgame.this.groundName + ", " + area;
                            groundList.add(groundName);

                            /*Storing values in LoadGroundData objects and making ArrayList of the same*/
                            groundData.add(new LoadGroundData(Newgame.this.groundName, groundLatitude, groundLongitude));

                            // Shows one toast for each ground in the reply.
                            Toast.makeText(Newgame.this, "Im loaded", Toast.LENGTH_SHORT).show();

                            // "added_g" carries the label of a ground added on another screen. The
                            // inner scan runs again after each append, so the ground is selected
                            // once its label is in the list. The adapter built inside the scan is
                            // not attached to the spinner; only getPosition uses it.
                            if(getIntent().getStringExtra("added_g")!=null){

                                for(int j=0;j<groundList.size();j++){
                                    if(getIntent().getStringExtra("added_g").equals(groundList.get(j))){
                                        groundAdapter = new ArrayAdapter<>(Newgame.this, android.R.layout.simple_spinner_dropdown_item, groundList);
                                        groundSpinner.setSelection(j);

                                        Intent intent = getIntent();
                                        addedGround = intent.getStringExtra("added_g");

                                        // getPosition returns the first index holding an equal
                                        // string, or -1 when there is none. On a match this is j
                                        // unless an earlier label is equal.
                                        int spinnerPosition =groundAdapter.getPosition(addedGround);
                                        groundSpinner.setSelection(spinnerPosition);

                                    }
                                }

                            }


                            /*Removing Duplicate Items from Spinner*/
                            LinkedHashSet<String> hashSet = new LinkedHashSet<>();
                            // De-duplicates after every append and keeps first-seen order.
                            // Example: ["Select One", "A, X", "A, X"] becomes ["Select One", "A,
                            // X"].
                            hashSet.addAll(groundList);
                            groundList.clear();
                            groundList.addAll(hashSet);
                            // Keys on the "name, area" label built above, not on the field
                            // groundName.
                            groundLocations.put(groundName, locationKey);
                        }
                        // After the loop, the shimmer placeholder is swapped for the real form.
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        dataContainer.setVisibility(View.VISIBLE);

                    } else {
                        Spannable spannable = new SpannableString("No more Grounds available" + "\n" + "(click '+' to create an own ground)");
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 26, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // On a non-success status the spinner gets the placeholder plus this
                        // message line and no ground entries. groundData stays empty, so the
                        // create button reports select_ground.
                        groundList.add(spannable.toString());
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        dataContainer.setVisibility(View.VISIBLE);
                    }

                    // The adapter is attached only here, after the final list is built, so the
                    // spinner sees the de-duplicated labels.
                    groundAdapter = new ArrayAdapter<>(Newgame.this, android.R.layout.simple_spinner_dropdown_item, groundList);
                    groundSpinner.setAdapter(groundAdapter);

                    // A non-zero "Key" preference means a ground was just added; the spinner then
                    // moves to the "added_g" label in the adapter that is now attached.
                    if (preferences.getInt("Key") != 0) {
                        Intent intent = getIntent();
                        addedGround = intent.getStringExtra("added_g");
                        int spinnerPosition =groundAdapter.getPosition(addedGround);
                        groundSpinner.setSelection(spinnerPosition);

                    }


                } catch (JSONException e) {
                    // Both catch blocks only log. The shimmer keeps running and dataContainer
                    // stays hidden.
                    Log.d(logTag, "JSONException :" + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.d(logTag, "Exception :" + e.toString());
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d(logTag, "Volley Error :" + error.toString());
                // A network error hides the shimmer, but dataContainer is made visible only on the
                // success and empty-result paths, so it stays hidden here.
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
                Toast.makeText(Newgame.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
        // This stores the shared queue in the field, unlike loadGames, which keeps its own local.
        requestQueue = Utils.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    /*Creating New Event*/
    private void createEvent() {

        // The text shown in the time field, for example "3:05 PM". Only its "PM" suffix is
        // checked.
        String org_time = timeField.getText().toString();
        Log.d(logTag, "selected Time :" + org_time);
        // The check goes by the displayed text, not by selectedTime. Noon and every hour from 13
        // to 23 show "PM", so they take this branch. Midnight shows "12:mm AM", so it falls
        // through and selectedTime is sent without its suffix.
        if (org_time.contains("PM")) {
            // SimpleDateFormat is lenient by default and stops reading after the minutes. "3:05
            // PM" parses as 03:05, and adding 12 hours gives "15:05". Noon on either date path is
            // stored as "24:30 ", which rolls to 00:30 of the next day, so adding 12 hours gives
            // "12:30".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Date date = null;

            try {
                date = simpleDateFormat.parse(selectedTime);
            } catch (ParseException e) {
                Log.d(logTag, "Exception :" + e.toString());
                e.printStackTrace();
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR, 12);

            formattedTime = simpleDateFormat.format(calendar.getTime());
        } else {
            // Keeps the text before the first space. "9:05 AM" becomes "9:05", and midnight's
            // "0:05 AM" or "0:05 " becomes "0:05".
            formattedTime = selectedTime.trim().split(" ")[0];
        }

        String date = dateField.getText().toString();
        String description = descriptionField.getText().toString();
        String title = titleField.getText().toString();
        String playerId = preferences.getPreference("PlayerID");


        try {
             // Spaces in the game name become '+'. Description, ground name and title are
             // URL-encoded as UTF-8, and URLEncoder already turns spaces into '+'. Date, time and
             // duration go in as they are, for example Date=05/03/<year>, Time=15:05 and
             // Duration=2:0. The image parameter is sent empty.
             final String url = "https://events.example/php/Newgame_details.php?Game=" + selectedGame.replace(" ", "+") + "&Date=" + date + "&Time=" + formattedTime + "&Duration=" +duration+
                    "&Ground_Type=" + groundType + "&lat=" + selectedLatitude + "&long=" + selectedLongitude + "&image=" +
                    "&desc=" + URLEncoder.encode(description, "utf-8") + "&player_id=" + playerId + "&Ground_Name=" + URLEncoder.encode(selectedGround, "utf-8").replace(" ", "+")
                    + "&Event_title=" + URLEncoder.encode(title, "utf-8") + "&eventid=" + id;

            Log.d(logTag, "Event Url :" + url);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String mString) {
                    // Any reply re-enables the create button, including one that cannot be parsed.
                    createButton.setEnabled(true);
                    Log.d(logTag, "Response Messages :" + mString);
                    try {
                        JSONObject jsonObject = new JSONObject(mString);

                        // The reply must carry "game_type" and "event_id". If either is missing,
                        // the catch below shows the exception text as a toast.
                        String typeOfGame = jsonObject.getString("game_type");
                        final String eventId = jsonObject.getString("event_id");

                        Log.d(logTag, "GameType :" + typeOfGame);
                        // "Public" shows a toast and closes this screen. "Private" opens the share
                        // screen with the player id and new event id and leaves this screen open.
                        // Any other value only dismisses the dialog.
                        switch (typeOfGame) {

                            case "Public":
                                Toast.makeText(Newgame.this, R.string.event_created_successfully, Toast.LENGTH_SHORT).show();
                                finish();
                                break;

                            case "Private":
                                Log.d(logTag, "Game was private");
                                Intent intent = new Intent(Newgame.this, ShareGameActivity.class);
                                intent.putExtra("PlayerID", playerId);
                                intent.putExtra("event_id", eventId);
                                startActivity(intent);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Newgame.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    // The dialog is dismissed after the switch, so it also closes after a JSON
                    // error.
                    loadingDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(logTag, "Error :" + error.toString());
                    error.printStackTrace();
                    createButton.setEnabled(true);
                    loadingDialog.dismiss();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));

            // Stores the shared queue in the field, as loadGrounds does.
            requestQueue = Utils.getRequestQueue(this);
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /*Validating Title Length*/
    private boolean isValidTitle(String title) {

        // A title needs at least 3 characters, and its first character must be an ASCII letter.
        // "Go" fails the length check and shows the length toast; "5 a side" fails the letter
        // check. A null title also gets the length toast.
        if (title != null && title.length() > 2) {
            // The first character is turned into a one-character string. Because matches must
            // cover the whole string, the pattern accepts exactly one letter, A–Z or a–z.
            if (("" + title.charAt(0)).matches("^[a-zA-Z]")) {
                return true;
            } else {
                Toast.makeText(this, "First letter of event title should be an alphabet", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Title length should be minimum 3", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /*Creating A Loading Dialog*/
    private void showLoadingDialog() {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed as parent only to resolve layout params; attachToRoot is
        // false, so the dialog, not the activity, holds the view.
        final View view = LayoutInflater.from(this).inflate(R.layout.loading_event, viewGroup, false);

        // The dialog cannot be cancelled, so the form stays blocked while the request is in
        // flight. The response and error listeners dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.transparent_theme);
        builder.setView(view);
        loadingDialog = builder.create();
        loadingDialog.setCancelable(false);
        // getWindow is non-null once create has run. Width matches the screen, height wraps the
        // content, and the dialog is centred.
        Window window = loadingDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        loadingDialog.show();
    }

    /*Requesting for Location*/
    private void requestLocation() {

        // With neither fine nor coarse permission granted, the method returns without doing
        // anything. Location is fetched again only after onRequestPermissionsResult or
        // onActivityResult calls back in.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION
       ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // With GPS off, control goes to the settings check instead. Its resolution result comes
        // back in onActivityResult with request code 1.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            locationClient = LocationServices.getFusedLocationProviderClient(this);
            // getLastLocation gives the cached fix, which can be null right after GPS is turned
            // on. A null makes the callback call requestLocation again, and this repeats until a
            // fix is cached or GPS goes off.
            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        // Centres the map on the device at zoom 10 and then loads grounds for
                        // these coordinates. googleMap must already be set, which holds because
                        // every caller runs after onMapReady.
                        googleMap.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(new LatLng(latitude, longitude), 10.0f));
                        googleMap.setMyLocationEnabled(true);
                        loadGrounds();


                    } else {
                        requestLocation();
                    }
                }
            });
        } else {
            checkLocationSettings();
        }
    }

    /*Checking Location Settings*/
    private void checkLocationSettings() {

        // A separate client is built just for the settings check; the apiClient field is not used
        // here.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // These values only describe the accuracy to check against: high accuracy, 10 s interval,
        // 5 s fastest. No location updates are requested from them.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // setAlwaysShow asks Play services to show the enable-location dialog every time the check
        // needs a change.
        builder.setAlwaysShow(true);
        PendingResult result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        //noinspection unchecked
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {

                final Status status = locationSettingsResult.getStatus();

                int statusCode = status.getStatusCode();
                switch (statusCode) {
                    // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE end without further action, so no
                    // location fetch follows from them here.
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            // Request code 1 sends the dialog result to onActivityResult's case 1.
                            status.startResolutionForResult(Newgame.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(logTag, "PendingIntent unable to execute request.");
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        break;
                }
            }
        });
    }


    /*Checking permissions*/
    private void checkPermissions() {
        // Request code 1 is the one onRequestPermissionsResult checks.
        String[] permissionsArray = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
        } else {
            // Asks for both location permissions at once. The answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionsArray, 1);
        }
    }

    /*Connecting Google API Client*/
    private void connectGoogleApi() {

        // The activity is registered for connection callbacks, but their bodies below are empty,
        // so connecting has no further effect in this class.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /*On map ready method
     *  checking whether the map will load or not*/
    @Override
    public void onMapReady(GoogleMap mMap) {
        // Every later use of googleMap depends on this assignment, including requestLocation's
        // camera move and the ground listener's markers.
        googleMap = mMap;
        // MAP_TYPE_NORMAL is the street map, without the satellite or terrain layers the other map
        // types add.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); // Displays the street map without terrain or feature details.


        // Below API 23 the permissions are granted at install, so location is requested at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //Checking whether location permission is allowed or not
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                connectGoogleApi();
                requestLocation();
            } else {
                checkPermissions(); //Checking whether the required permissions are given or not
            }
        } else {
            connectGoogleApi();
            requestLocation();
        }
    }

    /*Location allowed on checkPermissions' request: location and grounds load as in onMapReady*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is fine location, the first entry in
        // checkPermissions' array.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            connectGoogleApi();
            requestLocation();
        }
    }

    /*Hiding Keyboard on Touch Outside*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();

        // Acts only when an EditText has focus and the finger lifts or moves; focused web content
        // is left alone.
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the view's parent coordinates. Example: a view
            // at screen x 100 with left 20, touched at raw x 50, gives 50 + 20 − 100 = −30, which
            // is below left = 20, so the touch is outside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);

            }
        }
        return super.dispatchTouchEvent(event);
    }

    /*Creating alert dialog for enabling location*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        // After the user turns location on, requestLocation now finds GPS enabled
                        // and fetches the fix.
                        requestLocation();
                        break;
                    case RESULT_CANCELED:

                        // The dialog cannot be dismissed by tapping outside it. "ok" calls
                        // requestLocation, which opens the settings check again while GPS is off;
                        // "cancel" closes the screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                .setTitle("Enable Location")
                                .setMessage("Allow the location to create game events").setCancelable(false)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestLocation();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                        builder.create().show();

                        break;
                }
                break;
        }
    }
    /*Handling back Press event*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgame);

        //Initializing Views
        titleField = findViewById(R.id.title);
        dateField = findViewById(R.id.ed_date);
        timeField = findViewById(R.id.ed_time);
        groundSpinner = findViewById(R.id.sp_groundName);
        gameSpinner = findViewById(R.id.sp_gameName);
        typeGroup = findViewById(R.id.rg_type);
        RadioButton publicButton = findViewById(R.id.rb_public);
        RadioButton privateButton = findViewById(R.id.rb_private);
        createButton = findViewById(R.id.btn_create);
        addButton = findViewById(R.id.btn_add);
        descriptionField = findViewById(R.id.grp_ed_description);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        dataContainer = findViewById(R.id.data_container);
        scrollView = findViewById(R.id.mNestedScrollView);

        // Starts the form scrolled to the top.
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
        shimmerLayout.startShimmerAnimation();
        Toolbar myToolbar = findViewById(R.id.gamtoolbar);
        setSupportActionBar(myToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setTitle(R.string.addevent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = new Utils(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Fills the playerId field. createEvent reads the same preference into its own local.
        playerId = preferences.getPreference("PlayerID");
        final String currentLocation = preferences.getPreference("CurrentLocation");
        Log.d(logTag, "CurrentLocation :" + currentLocation);

        /* Receiving details passed in the intent*/
        String title = getIntent().getStringExtra("valueOfTitle");
        titleField.setText(title);

        String date = getIntent().getStringExtra("valueOfDate");
        dateField.setText(date);

        String time = getIntent().getStringExtra("valueOfTime");
        timeField.setText(time);
        // The carried time and duration are also what is sent: 12 o'clock reads as 0 so that
        // createEvent's PM shift gives noon, and "2h:0m" goes out as "2:0".
        selectedTime = time == null ? null : time.replace("12:", "0:");
        String carriedDuration = getIntent().getStringExtra("valueOfDuration");
        // Example: "2h:0m" becomes "2:0". Removing every 'h' and 'm' assumes the carried text is
        // exactly the duration field's own format.
        duration = carriedDuration == null ? null : carriedDuration.replaceAll("[hm]", "");

        String description = getIntent().getStringExtra("valueOfDescription");
        descriptionField.setText(description);

        // Seeds the saved copies from the extras. Duration is not seeded here because
        // durationField is looked up further down; onStart's setText later fires its watcher.
        if (titleField.getText().toString().length() > 0) {
            savedTitle = titleField.getText().toString();
        }

        if (dateField.getText().toString().length() > 0) {
            savedDate = dateField.getText().toString();
        }

        if (timeField.getText().toString().length() > 0) {
            savedTime = timeField.getText().toString();
        }

        if (descriptionField.getText().toString().length() > 0) {
            savedDescription = descriptionField.getText().toString();
        }

        pinLocation = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

        // Only the game list gets its placeholder here; loadGrounds adds the ground placeholder
        // when it rebuilds groundList.
        gameList = new ArrayList<>();
        gameList.add("Select One");
        groundList = new ArrayList<>();
        tempList = new ArrayList<>();
        historyList = new ArrayList<>();
        pendingList = new ArrayList<>();


        /*Loading games into Game Spinner*/
        loadGames(gamesUrl);

        //Finding map fragment and adding map ready callback reference
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady runs later on the main thread, and it is what starts the permission, location
        // and ground-loading steps.
        mapFragment.getMapAsync(this);

        /*Setting the duration for the event*/
        durationField = findViewById(R.id.ed_duration);
        durationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at 0:00 in 24-hour mode, because the last argument is true.
                CustomTimePickerDialog timePickerDialog =
                        new CustomTimePickerDialog(Newgame.this, android.R.style.Theme_Holo_Dialog_MinWidth,

                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                                        // A zero duration is rejected and leaves the previous
                                        // duration in place.
                                        if (hourOfDay == 0 && min == 0){

                                            Toast.makeText(Newgame.this, R.string.invalid_duration, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Minutes are not zero-padded. Example: 1 h 30 m gives
                                            // duration "1:30" and text "1h:30m"; 2 h 5 m gives
                                            // "2:5" and "2h:5m".
                                            duration = hourOfDay + ":" + min;
                                            durationField.setText(hourOfDay + "h:" + min + "m");
                                        }
                                    }
                                }, 0, 0, true);

                timePickerDialog.setTitle(getString(R.string.set_duration));
                timePickerDialog.show();

            }
        });

        /*Date picker Dialog */
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Set maximum date to pick

                Calendar maxCalendar = Calendar.getInstance();
                // The latest date the picker allows is 90 days from the moment of the tap.
                maxCalendar.add(Calendar.DATE,90); // Adding 90 days
                selectorDialog = new DatePickerDialog(Newgame.this, R.style.DialogTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {

                                String monthString;

                                //Adding extra 0 in case of single digit month
                                if ((monthOfYear + 1) < 10) {
                                    monthString = "0" + Integer.toString(monthOfYear + 1);
                                } else {
                                    monthString = Integer.toString(monthOfYear + 1);
                                }

                                // Adding extra 0 in case of single digit day
                                if (dayOfMonth < 10) {
                                    dayText = "0" + Integer.toString(dayOfMonth);
                                    // selectedDate is always zero-padded as dd/MM/yyyy, matching
                                    // the todayDate format the time listener compares it with.
                                    // Example: dayOfMonth 5 and monthOfYear 2 give "05/03/<year>".
                                    selectedDate = dayText + "/" + monthString + "/" + year;
                                } else {
                                    selectedDate = dayOfMonth + "/" + monthString + "/" + year;
                                }
                                Log.d(logTag, "Compare_mDays" + selectedDate);
                                // The shown text pads the month only, so the same pick displays
                                // "5/03/<year>". selectedDate is set only by this picker; a date
                                // carried in through the intent leaves it null until the picker is
                                // used.
                                dateField.setText(dayOfMonth + "/" + monthString + "/" + year);

                            }
                        }, year, month, dayOfMonth);

                selectorDialog.setTitle(getString(R.string.select_date_));
                selectorDialog.show();
                // Subtracting one second from now keeps today selectable as the minimum date.
                selectorDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                selectorDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
            }
        });


        /*Time picker Dialog*/
        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar cal = Calendar.getInstance();
                final Calendar calendar = Calendar.getInstance();
                final Calendar mCalendar = Calendar.getInstance();

                // The dialog opens at the current time in 12-hour mode (false). updateTime below
                // sets the same hour and minute again.
                timeDialog = new TimePickerDialog(Newgame.this, R.style.DialogTheme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, final int hourOfDay, final int min) {

                                // Today's date with the chosen hour and minute; seconds and
                                // milliseconds stay those of now.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, min);
                                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                                /*Getting Current Date*/
                                Date date = Calendar.getInstance().getTime();
                                todayDate = dateFormat.format(date);
                                Log.d(logTag, "Compare_cal :" + todayDate);

                                try {

                                    /*Conditions for choosing a selecting event time like today or other date*/

                                    /*if selected date is today then it check for current time
                                     * also checks for specified date time*/

                                    if (selectedDate.compareTo(todayDate) == 0) {


                                        // On today's date the time must be later than now;
                                        // otherwise the field is cleared and a toast is shown.
                                        if (calendar.getTime().after(Calendar.getInstance(Locale.getDefault()).getTime())) {
                                            Calendar now = Calendar.getInstance();
                                            now.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                            now.set(Calendar.MINUTE, min);
                                            int hour = hourOfDay;


                                            String amPm = null;
                                            // Converts to 12-hour form: hours 13–23 drop by 12 and
                                            // become PM, 0 stays 0 as AM, and 12 is PM.
                                            if (hourOfDay > 12) {
                                                hour -= 12;
                                                amPm = "PM";
                                            } else if (hour == 0) {
                                                amPm = "AM";
                                            } else if (hour == 12) {
                                                amPm = "PM";
                                            } else {
                                                amPm = "AM";
                                            }
                                            String m;
                                            if (min < 10) {
                                                m = "0" + min;
                                            } else {
                                                m = String.valueOf(min);
                                            }

                                            // Examples: 0:30 shows "12:30 AM" and stores "0:30
                                            // AM"; 12:30 shows "12:30 PM" and stores "24:30 ",
                                            // which createEvent turns into "12:30"; 15:05 shows
                                            // and stores "3:05 PM" with time24 "3:05".
                                            if (hour == 0) {
                                                timeField.setText("12" + ":" + m + " " + amPm);

                                                selectedTime = hour + ":" + m + " " + amPm;

                                            } else if (hour == 12) {

                                                timeField.setText("12" + ":" + m + " " + amPm);
                                                selectedTime = "24" + ":" + m + " ";

                                            } else {
                                                selectedTime = hour + ":" + m + " " + amPm;
                                                time24 = hour + ":" + m;
                                                timeField.setText(selectedTime);
                                            }

                                        } else {
                                            timeField.setText("");
                                            Toast.makeText(Newgame.this, R.string.please_select_valid_time, Toast.LENGTH_SHORT).show();

                                        }

                                    } else {

                                        // Same conversion as the today branch, without the "later
                                        // than now" check. Midnight is stored as "0:30 " and noon
                                        // as "24:30 PM"; createEvent handles both as it handles
                                        // the today forms.
                                        Calendar now = Calendar.getInstance();
                                        now.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        now.set(Calendar.MINUTE, min);
                                        int hour = hourOfDay;


                                        String amPm = null;
                                        if (hourOfDay > 12) {
                                            hour -= 12;
                                            amPm = "PM";
                                        } else if (hour == 0) {
                                            amPm = "AM";
                                        } else if (hour == 12) {
                                            amPm = "PM";
                                        } else {
                                            amPm = "AM";
                                        }
                                        String m;
                                        if (min < 10) {
                                            m = "0" + min;
                                        } else {
                                            m = String.valueOf(min);
                                        }

                                        if (hour == 0) {
                                            timeField.setText("12" + ":" + m + " " + amPm);

                                            selectedTime = hour + ":" + m + " ";

                                        } else if (hour == 12) {

                                            timeField.setText("12" + ":" + m + " " + amPm);
                                            selectedTime = "24" + ":" + m + " " + "PM";

                                        } else {
                                            selectedTime = hour + ":" + m + " " + amPm;
                                            time24 = hour + ":" + m;
                                            timeField.setText(selectedTime);
                                        }

                                    }


                                } catch (Exception e) {
                                    /*Catching exception when user select time without selecting date*/
                                    Log.d(logTag, "Exception :" + e.toString());
                                    // Any exception in the listener shows this toast, not just the
                                    // one caused by a missing date.
                                    Toast.makeText(context, R.string.please_select_event_date_first, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);

                timeDialog.setTitle(R.string.select_time);
                timeDialog.updateTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
                timeDialog.show();
            }
        });

        /*Setting predefined ground type passed from the previous activity*/
        groundType = getIntent().getStringExtra("valueOfgroundType");


        // With no ground type in the extras, the type defaults to the public resource string.
        if (groundType == null || groundType.isEmpty()) {
            groundType = getString(R.string.public_groundtype);
        } else {
            groundType = getIntent().getStringExtra("valueOfgroundType");
        }

        // Checks the radio button whose label equals groundType. A value matching neither label
        // leaves both unchecked, and the create button then asks for a type.
        if (publicButton.getText().toString().equals(groundType)) {
            publicButton.setChecked(true);
        } else if (privateButton.getText().toString().equals(groundType)) {
            privateButton.setChecked(true);
        }

        /* Checking the ground type selection*/

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio is relabelled with its resource string, and groundType takes that
                // label. The label text is what the create request sends as Ground_Type.
                selectedRadio = findViewById(checkedId);
                if (selectedRadio.getId() == R.id.rb_public) {
                    selectedRadio.setText(R.string.public_groundtype);
                }
                if (selectedRadio.getId() == R.id.rb_private) {
                    selectedRadio.setText(R.string.private_groundtype);
                }
                if (selectedRadio.getId() == checkedId) {
                    groundType = selectedRadio.getText().toString();
                }
                Log.d("Ground_Type", groundType);
            }
        });

        /*Storing the added data in strings*/
        titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only non-empty text is stored, so savedTitle keeps its last non-empty value when
                // the field is cleared.
                if (titleField.getText().toString().length() > 0) {
                    savedTitle = titleField.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dateField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (dateField.getText().toString().length() > 0) {
                    savedDate = dateField.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        timeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (timeField.getText().toString().length() > 0) {
                    savedTime = timeField.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        durationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (durationField.getText().toString().length() > 0) {
                    savedDuration = durationField.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        descriptionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (descriptionField.getText().toString().length() > 0) {
                    savedDescription = descriptionField.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /*Validating Data and Creating New Event*/
        createButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"ResourceType", "StaticFieldLeak"})
            @Override
            public void onClick(View v) {

                // The checks run in this order, and only the first one that fails shows a toast.
                eventTitle = titleField.getText().toString();
                /*Checking whether data has been correctly given or not*/
                if (groundData.isEmpty() || groundSpinner.getSelectedItem().toString().trim().equals("Select One")) {
                    Toast.makeText(Newgame.this, R.string.select_ground, Toast.LENGTH_SHORT).show();
                } else if (gameSpinner.getSelectedItem().toString().trim().equals("Select One")) {
                    Toast.makeText(Newgame.this, R.string.select_game, Toast.LENGTH_SHORT).show();
                } else if (dateField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Newgame.this, R.string.select_event_date, Toast.LENGTH_SHORT).show();
                } else if (timeField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Newgame.this, R.string.select_event_time, Toast.LENGTH_SHORT).show();
                } else if (durationField.getText().toString().isEmpty()) {
                    Toast.makeText(Newgame.this, R.string.select_event_duration, Toast.LENGTH_SHORT).show();
                } else if (typeGroup.getCheckedRadioButtonId() <= 0) {
                    Toast.makeText(Newgame.this, R.string.select_game_type, Toast.LENGTH_SHORT).show();
                } else if (descriptionField.getText().toString().isEmpty()) {
                    Toast.makeText(Newgame.this, R.string.enter_description, Toast.LENGTH_SHORT).show();
                } else {

                    if (!isValidTitle(eventTitle)) {
                        return;
                    }
                    // This blocks repeated taps while the request runs. The response and error
                    // listeners re-enable the button.
                    createButton.setEnabled(false);
                    /*Showing Loading dialog*/
                    showLoadingDialog();
                    // The button is disabled and the dialog shown before the request is queued, so
                    // the listeners always have a dialog to dismiss.
                    createEvent();

                }
            }
        });

        /*Sending data to Ground profile Activity for adding the ground details*/
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the whole form into extras. Spinner values go as positions, and
                // groundType goes as its label text.
                Intent intent1 = new Intent(Newgame.this, Groundprofile.class);
                intent1.putExtra("valueOfTitle", titleField.getText().toString());
                intent1.putExtra("valueOfDate", dateField.getText().toString());
                intent1.putExtra("valueOfTime", timeField.getText().toString());
                intent1.putExtra("valueOfDuration", durationField.getText().toString());
                intent1.putExtra("valueOfDescription", descriptionField.getText().toString());
                intent1.putExtra("valueOfGame", gameSpinner.getSelectedItemPosition());
                intent1.putExtra("valueOfGround", groundSpinner.getSelectedItemPosition());
                intent1.putExtra("valueOfgroundType",groundType);
                startActivity(intent1);
                // This screen closes, so the form state exists only in these extras. onCreate and
                // onStart read them back under the same keys.
                finish();
            }
        });



        /**
         * Game spinner logic
         *
         * Logic to get the user selected game, ignoring the initial selection callback
         */

        gameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first callback is skipped. After that, position 0 (the placeholder) leaves
                // selectedGame at its previous value. Example: setting the adapter fires callback
                // 1, which is ignored; the user then picks "Cricket", callback 2 fires, and
                // selectedGame becomes "Cricket".
                spinnerClicks++;
                if (spinnerClicks > 1){
                    if (position != 0){

                        selectedGame = gameSpinner.getItemAtPosition(gameSpinner.getSelectedItemPosition()).toString();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        /*Getting the selected item name and location from Event Ground Spinner*/
        groundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String groundSelectedItem = String.valueOf(groundSpinner.getItemAtPosition(groundSpinner.getSelectedItemPosition()));
                // Labels look like "Central Park, Midtown", so names[0] is "Central Park", the
                // bare name stored in groundData. A ground whose name itself contains a comma
                // would not match any entry.
                String names[] = groundSelectedItem.split(",");
                if (!names[0].equals("Select One")) {

                    selectedGround = names[0];
                    for (int i = 0; i < groundData.size(); i++) {
                        if (names[0].equals(groundData.get(i).getName())) {
                            // Each match clears all markers, adds a single default marker at zoom
                            // 15, and stores the ground's latitude and longitude strings, which
                            // createEvent sends as lat and long.
                            googleMap.clear();   //Clearing previous markers on Map

                            double groundLat = Double.parseDouble(groundData.get(i).getLatitude());
                            double groundLng = Double.parseDouble(groundData.get(i).getLongitude());

                            CameraUpdate cameraUpdate = CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(groundLat, groundLng), 15.0f);


                            googleMap.addMarker(new MarkerOptions().position(new LatLng(groundLat, groundLng)).icon(BitmapDescriptorFactory
                                    .defaultMarker()));


                            googleMap.moveCamera(cameraUpdate);

                            selectedLatitude = groundData.get(i).getLatitude();
                            selectedLongitude = groundData.get(i).getLongitude();

                        }
                    }
                } else {

                    // Choosing the placeholder puts the camera back on the device location at zoom
                    // 15 without clearing the last marker.
                    googleMap.setMyLocationEnabled(true);
                    CameraUpdate cameraUpdate = CameraUpdateFactory
                            .newLatLngZoom(new LatLng(latitude, longitude), 15.0f);
                    googleMap.moveCamera(cameraUpdate);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        // The toolbar's up arrow closes the screen, as the back button does.
        if(id == android.R.id.home){            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag, "onStart");
        Intent intent = getIntent();
        // Runs on every start, before onResume. It writes the intent extras back into the fields,
        // the watchers copy non-empty values into the saved fields, and onResume then shows those
        // saved values.
        addedGround = intent.getStringExtra("added_g");
        Log.d(logTag, "spin value in string" + addedGround);
        titleField.setText(getIntent().getStringExtra("valueOfTitle"));
        dateField.setText(getIntent().getStringExtra("valueOfDate"));
        timeField.setText(getIntent().getStringExtra("valueOfTime"));
        durationField.setText(getIntent().getStringExtra("valueOfDuration"));

        descriptionField.setText(getIntent().getStringExtra("valueOfDescription"));


        // The searchable spinner's prompt shows the label of the ground that was added, or no
        // prompt when the extra is absent.
        groundSpinner.setPrompt(addedGround);

    }

}
