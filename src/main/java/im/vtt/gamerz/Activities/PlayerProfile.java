/*
 * Lets a player review their profile, pick games with skill levels, set a city and a short bio,
 * and send all of it to the server. Loading is chained: onCreate rebuilds rows for games passed in
 * the intent, loadProfile fetches the player's details, its success calls loadGames to fill the
 * game spinner, and that success calls detectLocation to prefill the city. interestNames backs the
 * game spinner and selectedInterests holds the chosen rows; adding a row moves a game from the
 * first list to the second, and the row's remove button moves it back. The done button validates
 * the form and calls submitProfile, which opens DetailsActivity once the server reports success.
 */
package im.vtt.gamerz.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import im.vtt.gamerz.Model.SelectedInterest;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the network callbacks and the view listeners, all of
 * which run on the main thread.
 */
public class PlayerProfile extends AppCompatActivity {
    private static final String TAG = "PlayerProfile";
    private TextView nameView,ageView,mobileView,genderView,cancelButton, doneButton;
    private ImageView profileImage,addInterestButton,locationButton;
    private NestedScrollView scrollView;
    private LinearLayout interestContainer;
    private Spinner gameSpinner, levelSpinner;
    private ArrayAdapter<String> gameAdapter, levelAdapter;
    private EditText addressField, aboutField;
    private String[] levels;
    private String selectedGame, selectedLevel;
    private RelativeLayout mainLayout,playerDataContainer;
    /**
     * Backing list of the game spinner's adapter: index 0 is the "Select one" placeholder, then
     * the outdoor and indoor games, minus any game already shown as a row. Adding and removing
     * rows edits this list in place, so the adapter sees those changes.
     */
    private List<String> interestNames = new ArrayList<>();
    /**
     * One entry per interest row on screen; serialized with Gson as the GameList parameter on
     * submit.
     */
    private List<SelectedInterest> selectedInterests =new ArrayList<>();
    private Snackbar snackbar;
    /**
     * Game catalogue endpoint read by loadGames; it is requested only after the profile has
     * loaded.
     */
    private String gameListUrl = "https://app.example/php/game_list.php";
    private AlertDialog progressDialog;
    private Utils utils;
    /**
     * Games already chosen before this screen opened, with their levels at the same indexes in
     * excludedLevels; onCreate turns them into rows and loadGames filters them out of the spinner
     * list.
     */
    private ArrayList<String> excludedGames = new ArrayList<>();
    private ArrayList<String> excludedLevels = new ArrayList<>();
    private String aboutUser;
    /**
     * Placeholder animation started in onCreate and stopped by one of the request callbacks.
     */
    private ShimmerFrameLayout shimmerLayout;


    /**
     * Fetches the game catalogue, a JSON object with "Outdoor" and "Indoor" arrays of objects that
     * each hold a "Game" name, and turns it into the spinner list. Called only from loadProfile's
     * success callback.
     */
    private void loadGames(String url) {
        RequestQueue requestQueue = Utils.getRequestQueue(getApplicationContext());
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        StringRequest gameListRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                            try {
                                // Clearing first makes the list a fresh rebuild; the placeholder
                                // at index 0 is what the game listener treats as no selection.
                                interestNames.clear();
                                interestNames.add("Select one");
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray outDoorGameArray = jsonObject.getJSONArray("Outdoor");
                                JSONArray indoorGameArray = jsonObject.getJSONArray("Indoor");
                                // Outdoor games come first, then indoor; e.g. Outdoor [Cricket]
                                // and Indoor [Chess] give ["Select one", "Cricket", "Chess"].
                                for (int i = 0; i < outDoorGameArray.length(); i++) {
                                    JSONObject object = outDoorGameArray.getJSONObject(i);

                                    String gameName = object.getString("Game");
                                    interestNames.add(gameName);
                                }
                                for (int i = 0; i < indoorGameArray.length(); i++) {
                                    JSONObject object = indoorGameArray.getJSONObject(i);
                                    String gameName = object.getString("Game");
                                    interestNames.add(gameName);
                                }

                                // Rows for intent games are built in onCreate while this list is
                                // still empty, so their names can only be dropped here, once the
                                // list is filled; removeAll drops every equal entry.
                                interestNames.removeAll(excludedGames);

                                // The adapter wraps the same list object that addInterestRow and
                                // the row remove buttons edit.
                                gameAdapter = new ArrayAdapter<>(PlayerProfile.this, android.R.layout.simple_spinner_dropdown_item, interestNames);
                                gameSpinner.setAdapter(gameAdapter);

                                // Enabled here, once the spinner has data.
                                addressField.setEnabled(true);

                                // Location lookup starts only after both requests have succeeded,
                                // and may fill the address field just enabled.
                                detectLocation();
                                shimmerLayout.stopShimmerAnimation();
                                // The player data is shown only after a successful parse. A
                                // network error hides the placeholder and asks to try again; on
                                // a JSON error the shimmer stays.
                                shimmerLayout.setVisibility(View.GONE);
                                playerDataContainer.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        Toast.makeText(PlayerProfile.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        gameListRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(gameListRequest);
    }


    // **************************************************************************************
    // Method to fill the games or interests chosen
    // **************************************************************************************

    private void addInterestRow(final String game, final String level){
        // Builds one interest row, shows the game and level, records the pair in selectedInterests
        // and takes the game out of the spinner list. Called for intent games in onCreate and for
        // each accepted add-button press.
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the wrap-content layout params are set by hand on the next
        // line.
        final View row = layoutInflater.inflate(R.layout.spinner, null);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView gameNameView = row.findViewById(R.id.tv_newtv);
        TextView levelView = row.findViewById(R.id.tv_10);
        final View buttonRemove_view = row.findViewById(R.id.button4);
        gameNameView.setText(game);
        levelView.setText(level);
        // The stored pair is read back from the views, so it equals the game and level strings
        // passed in.
        selectedInterests.add(new SelectedInterest(gameNameView.getText().toString(),levelView.getText().toString()));
        // Takes the game out of the spinner list so it cannot be chosen twice; e.g. ["Select one",
        // "Chess", "Cricket"] with game "Chess" becomes ["Select one", "Cricket"].
        for(int i=0;i<interestNames.size();i++){
            if(game.equals(interestNames.get(i))){
                interestNames.remove(i);
            }
        }
        // The remove button reverses the add: the game goes back into the spinner list, its entry
        // leaves selectedInterests and the row leaves the container.
        buttonRemove_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String removeGame = gameNameView.getText().toString();
                // Appended rather than put back in place, so a restored game moves to the end of
                // the dropdown.
                interestNames.add(removeGame);
                if(selectedInterests.size()>0){
                    for(int i = 0;i < selectedInterests.size();i++ ){
                        if(removeGame.equals(selectedInterests.get(i).getGameName())){
                            selectedInterests.remove(i);
                        }
                    }
                }
                ((LinearLayout)row.getParent()).removeView(row);
                // Needed because the list was changed directly; without it the spinner keeps
                // showing the old dropdown.
                gameAdapter.notifyDataSetChanged();
            }
        });

        interestContainer = findViewById(R.id.container);
        interestContainer.addView(row);
    }


    // **************************************************************************************
    // Method to submit the update to the server
    // **************************************************************************************

    private void submitProfile(){

        // Sends city, about text, player id and the chosen games as query parameters of a GET
        // request, then moves on to DetailsActivity if the reply contains "success". The player id
        // comes from the stored "PlayerID" preference.
        final String playerId = utils.getPreference( "PlayerID");
        try {
            String testURL ="https://app.example/php/update_profile.php?city="+(addressField.getText().toString())
                    +"&about="+(aboutField.getText().toString())+"&playerid="+playerId+"&GameList="+ (new Gson().toJson(selectedInterests));

            Log.d(TAG,"TestURL :"+testURL);

            // URLEncoder uses form encoding, so a city of "New Town" travels as "New+Town" and the
            // Gson JSON of the list has its quotes, brackets and commas percent-escaped; the named
            // charset is what can raise UnsupportedEncodingException.
            String urlSubmit ="https://app.example/php/update_profile.php?city="+ URLEncoder.encode(addressField.getText().toString(),"utf-8")
                    +"&about="+URLEncoder.encode(aboutField.getText().toString(),"utf-8")
                    +"&playerid="+playerId+"&GameList="+URLEncoder.encode(new Gson().toJson(selectedInterests),"utf-8");

            Log.d(TAG,"UpdateProfile :"+urlSubmit);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, urlSubmit,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any reply containing that substring counts as success; anything else
                            // keeps the screen open with a retry toast.
                            if(response.contains("success")){

                                Intent intent = new Intent(PlayerProfile.this,DetailsActivity.class);
                                // DetailsActivity receives the player id, the uid of the current
                                // user from Utils.auth, and a "from" marker.
                                intent.putExtra("Player_Id",playerId);
                                intent.putExtra("player_UID",Utils.auth.getCurrentUser().getUid());
                                intent.putExtra("from","mFrom");
                                startActivity(intent);
                                // finish takes this screen off the back stack, so going back from
                                // DetailsActivity does not return to the form.
                                finish();

                            }else {
                                Toast.makeText(PlayerProfile.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            Utils.getRequestQueue(this).add(stringRequest);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


private LocationManager locationManager;

// **************************************************************************************
// Method to detect the user's location
// **************************************************************************************

    private void detectLocation(){

        // Fills the address field from the device's last known position. Returns at once when
        // neither location permission is granted, and falls back to requestLocationSettings when
        // the GPS provider is off. Called after the game list loads, from the location button and
        // after the settings dialog is accepted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Kept in a field but used only for the provider check below.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            // Passing the activity scopes the listener to it, so the callback is dropped if the
            // activity stops first.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Without a last location the player is asked to enter the city, as when
                    // the GPS dialog is cancelled.
                    if (location != null) {

                        try {
                            Geocoder geocoder = new Geocoder(PlayerProfile.this, Locale.getDefault());
                            List<Address> addressList = null;
                            // Asks for at most one address; the geocoder may throw an IOException,
                            // which the catch below swallows, leaving the field unchanged.
                            addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            if (addressList != null && addressList.size() > 0) {
                                Address address = addressList.get(0);
                                StringBuilder sb = new StringBuilder();

                                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                                    sb.append(address.getAddressLine(i)).append("\n");
                                }
                                String subLocality = addressList.get(0).getSubLocality();
                                String locality = addressList.get(0).getLocality();
                                String fullAddress = "";
                                // With a sub-locality the field reads e.g. "Old Quarter,
                                // Springfield"; otherwise it holds the locality alone.
                                if (subLocality != null) {
                                    fullAddress = subLocality + ", " + locality;
                                    addressField.setText(fullAddress);
                                }else {
                                    addressField.setText(locality);
                                }
                                // Moves the cursor to the end of the inserted text so typing
                                // continues after it.
                                if(addressField.getText().toString().length()>0) {
                                    addressField.setSelection(addressField.getText().toString().length());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        snackbar = Snackbar.make(mainLayout,"Couldn't find the location,enter manually", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            });
        }else {
            requestLocationSettings();
        }


    }



    // **************************************************************************************
    // Method to make the user enable the GPS
    // **************************************************************************************

    private void requestLocationSettings() {
        // Checks the device location settings against a high-accuracy request and, when the user
        // can change them, shows the system dialog under request code 1, which onActivityResult
        // handles. SETTINGS_CHANGE_UNAVAILABLE and any other status do nothing.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval 10 s and fastest 5 s only describe the request whose settings are checked; no
        // location updates are requested here.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()){
                    // Nothing is shown; the city can still be typed, or the location button
                    // pressed again.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(PlayerProfile.this,
                                    1);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }



    // **************************************************************************************
    // Method to enable Adding a game or interests
    // **************************************************************************************

    private void enableAddButton(){
        // The enabled state is mirrored in the background colour: primary when an interest can be
        // added, grey otherwise.
        addInterestButton.setEnabled(true);
        addInterestButton.setBackgroundColor(getColor(R.color.colorPrimary));
    }

    private void disableAddButton(){
        addInterestButton.setEnabled(false);
        addInterestButton.setBackgroundColor(getColor(R.color.br_grey));
    }


    // **************************************************************************************
    // Method to fill the levels in the spinner
    // **************************************************************************************
    private void setupLevelSpinner(){
        // Position 0 of the levels array is the no-level choice: the level listener enables adding
        // only for positions above 0.
        levelAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,levels);
        levelSpinner.setAdapter(levelAdapter);
        levelSpinner.setSelection(0);
    }


    // **************************************************************************************
    // Method to view the user data
    // **************************************************************************************

    private void loadProfile(){
        // Fetches the player's stored details and shows name, age, mobile, gender and photo. A
        // JSON error here also leaves the shimmer running and the game list unloaded.
        String profileUrl = "https://app.example/php/ed_details.php?playerid="+utils.getPreference("PlayerID");

        StringRequest profileRequest = new StringRequest(Request.Method.GET, profileUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    nameView.setText(jsonObject.getString("Fb_name"));
                    ageView.setText(jsonObject.getString("Fb_age"));
                    mobileView.setText(jsonObject.getString("Mobile_no"));
                    genderView.setText(jsonObject.getString("Fb_gender"));
                    // Glide loads the photo from the URL in "Fb_image" into the image view
                    // asynchronously.
                    Glide.with(PlayerProfile.this).load(jsonObject.getString("Fb_image")).into(profileImage);
                    // Chaining here orders the requests: the game list is requested only once the
                    // profile has parsed.
                    loadGames(gameListUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
                Toast.makeText(PlayerProfile.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });


        Utils.getRequestQueue(this).add(profileRequest);
    }

    /**
     * Request code 1 is the one passed to startResolutionForResult in requestLocationSettings; any
     * other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        // The user accepted the settings dialog, so the lookup is retried with the
                        // new settings.
                        detectLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Same message as when no last location exists; the address field stays as
                        // it was.
                        snackbar = Snackbar.make(mainLayout,"Couldn't find the location,enter manually", Snackbar.LENGTH_LONG);
                        snackbar.show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finish follows the default back handling; the cancel button also routes here.
        super.onBackPressed();
        finish();
    }

    /**
     * Binds views, starts the shimmer, restores rows from the intent, then starts loadProfile and
     * wires the listeners. Order matters: levels must be read before setupLevelSpinner, and utils
     * created before loadProfile reads the player id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_player_profile);
        nameView = findViewById(R.id.val_username);
        ageView = findViewById(R.id.val_userage);
        mobileView = findViewById(R.id.val_usermobile);
        genderView = findViewById(R.id.val_usergender);
        profileImage = findViewById(R.id.profileImageview);
        scrollView = findViewById(R.id.mNestedScrollView);
        gameSpinner = findViewById(R.id.pp_sp_gamename);
        levelSpinner = findViewById(R.id.pp_sp_gamelevel);
        levels = getResources().getStringArray(R.array.list_levels);
        addInterestButton = findViewById(R.id.addInterest);
        interestContainer = findViewById(R.id.container);
        addressField = findViewById(R.id.pp_ed_address);
        locationButton = findViewById(R.id.location);
        aboutField = findViewById(R.id.pp_ed_about);
        cancelButton = findViewById(R.id.act_cancel);
        doneButton = findViewById(R.id.act_done);
        mainLayout = findViewById(R.id.mainContainer);
        playerDataContainer = findViewById(R.id.player_data_container);

        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.startShimmerAnimation();


        utils = new Utils(this);

        // The intent may carry the games and levels already chosen, as parallel lists "gameName"
        // and "gameLevel", plus the current about text.
        if (getIntent() != null) {
            Intent intent = getIntent();
            excludedGames = intent.getStringArrayListExtra("gameName");
            excludedLevels = intent.getStringArrayListExtra("gameLevel");
            aboutUser = intent.getStringExtra("aboutUser");
            aboutField.setText(aboutUser);
        }

        // Rows are rebuilt by index, so the level list must be at least as long as the game list;
        // a shorter or missing list throws here, the catch logs it and the remaining rows are
        // skipped.
        try {
            if(excludedGames.size()>0){
                for(int i=0;i<excludedGames.size();i++){
                    addInterestRow(excludedGames.get(i),excludedLevels.get(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Adding starts disabled and is enabled only by the level listener once a real level is
        // picked.
        disableAddButton();

        loadProfile();


        // The level spinner stays locked until a real game is chosen.
        levelSpinner.setEnabled(false);
        setupLevelSpinner();

        gameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "Select one" placeholder. Picking a game unlocks levels and
                // preselects the first real level, whose listener call then enables the add
                // button; picking the placeholder resets and locks levels, and the level listener
                // disables adding.
                if(i>0){
                    levelSpinner.setEnabled(true);
                    levelSpinner.setSelection(1);
                    selectedGame = gameSpinner.getItemAtPosition(i).toString();
                }else {
                    levelSpinner.setSelection(0);
                    levelSpinner.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the no-level choice; e.g. choosing position 2 stores that level's
                // text and enables adding.
                if(i>0) {
                    selectedLevel = levelSpinner.getItemAtPosition(i).toString();
                    enableAddButton();
                }else {
                    disableAddButton();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        addInterestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the add while either stored choice still holds its placeholder text.
                if (!selectedGame.equals("Select one") && !selectedLevel.equals("Select level")) {
                    // Resetting the game spinner makes its listener lock the level spinner at 0,
                    // and through the level listener disables the add button until a new pair is
                    // picked.
                    gameSpinner.setSelection(0);
                    addInterestRow(selectedGame, selectedLevel);
                }
            }
        });


        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user retry the lookup, for example after granting permission or
                // enabling GPS.
                detectLocation();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A game still chosen in the spinner but not yet added counts too, with the level
                // currently shown, and is added once all checks pass. With no rows, that choice is
                // required.
                boolean pending = !gameSpinner.getSelectedItem().toString().equals("Select one");
                if(selectedInterests.size()==0 && !pending){
                    snackbar = Snackbar.make(mainLayout, R.string.select_your_interest, Snackbar.LENGTH_LONG);
                    snackbar.show();
                    return;
                }

                // Checks run in the order interests, address, about; only the first failing one is
                // reported, and nothing is sent until all pass.
                if(addressField.getText().toString().equals("")){
                    snackbar = Snackbar.make(mainLayout, "Choose your location", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else if (aboutField.getText().toString().equals("")){
                    snackbar = Snackbar.make(mainLayout, "Make few words about you...", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else {
                    if(pending){
                        // The pending pair goes straight into the list, without a row, just before
                        // sending, so it is part of the GameList JSON.
                        selectedInterests.add(new SelectedInterest(gameSpinner.getSelectedItem().toString(),levelSpinner.getSelectedItem().toString()));
                    }
                    submitProfile();
                }

            }
        });


        // Each of the three callbacks moves the cursor to the end whenever the field has text, so
        // it stays there after any edit.
        aboutField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                if(aboutField.getText().toString().length()>0) {
                    aboutField.setSelection(aboutField.getText().toString().length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if(aboutField.getText().toString().length()>0) {
                    aboutField.setSelection(aboutField.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(aboutField.getText().toString().length()>0) {
                    aboutField.setSelection(aboutField.getText().toString().length());
                }
            }
        });


    }
}
