/*
 * Shows and edits a player's privacy options, distance unit and notification flag, all stored by a
 * remote PHP endpoint and keyed by the PlayerID read through Utils. On creation, and again on
 * every start, it fetches the player record, copies each setting into a String field and its
 * TextView, and swaps the shimmer placeholder for the real content. Tapping a row opens a
 * radio-button dialog built from a string array. Picking an option overwrites the matching field
 * and calls savePrivacySettings, which sends all seven values in one GET and reloads from the
 * server on success. The notification switch uses the same save path, and pause and resume write
 * an offline/online presence value for the signed-in user into the Firebase Users node.
 */
package im.vtt.gamerz.Activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DatabaseReference;

import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Row taps are handled by this class's own onClick, so every clickable row must carry one of the
 * ids that onClick switches on.
 */
public class AccountSettings extends Connection_check implements View.OnClickListener {


    /**
     * Holds the option dialog opened last. The radio button listeners are created before create()
     * returns a dialog, so they reach it through this field rather than a local. Only one dialog
     * is open at a time.
     */
    private AlertDialog optionsDialog;
    private static final String logTag = "AccountSettings";
    /**
     * Current setting values as the server sent them or as the user last picked. They stay null
     * until the first load succeeds. savePrivacySettings encodes every one of them, so all must be
     * filled before a save can build its URL.
     */
    private String picPrivacy;
    private String agePrivacy;
    private String interestPrivacy;
    private String locationPrivacy;
    private String messagePrivacy;
    /**
     * Option labels from resource arrays. A loaded value preselects a radio button only when it
     * equals one of these strings exactly, including case.
     */
    private String[] privacyOptions;
    private String[] messageOptions;
    private String distanceMetric;
    /**
     * Holds the string resource R.string.on before loading, then the server's text, then the
     * literal "on" or "off" once the switch is toggled.
     */
    private String notificationStatus;

    private TextView picPrivacyView;
    private TextView agePrivacyView;
    private TextView interestPrivacyView;
    private TextView locationPrivacyView;
    private TextView messagePrivacyView;
    private TextView distancePrivacyView;
    private SwitchCompat notificationSwitch;
    /**
     * Every request this screen makes carries this id in its query string, inserted as-is.
     */
    private String playerId;
    private ShimmerFrameLayout shimmerLayout;
    private RelativeLayout dataContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);


        Toolbar mToolbar = findViewById(R.id.setting_toolbar);
        RelativeLayout pic_setting = findViewById(R.id.pic_container);
        LinearLayout age_setting = findViewById(R.id.age_container);
        LinearLayout interest_setting = findViewById(R.id.Interest_container);
        LinearLayout location_setting = findViewById(R.id.location_container);
        LinearLayout message_setting = findViewById(R.id.message_container);
        LinearLayout distance_setting = findViewById(R.id.distance_container);
        picPrivacyView = findViewById(R.id.pic_privacy_option);
        agePrivacyView = findViewById(R.id.age_privacy_option);
        interestPrivacyView = findViewById(R.id.interest_privacy_option);
        locationPrivacyView = findViewById(R.id.location_privacy_option);
        messagePrivacyView = findViewById(R.id.message_privacy_option);
        distancePrivacyView = findViewById(R.id.distance_privacy_option);
        notificationSwitch = findViewById(R.id.notification_state);
        ImageView picOptionSave = findViewById(R.id.pic_option_save);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        dataContainer = findViewById(R.id.mDataContainer);
        // The shimmer keeps running until loadPrivacySettings either fills the views or fails.
        // dataContainer is made visible only on a successful parse.
        shimmerLayout.startShimmerAnimation();

        // Tints the close icon white before it becomes the up indicator, so the toolbar's home
        // button shows a close mark rather than an arrow.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_close);
        drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        setSupportActionBar(mToolbar);
        // requireNonNull fails fast if setting the toolbar produced no action bar. The next two
        // calls rely on that check having passed.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.settings_string);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);


        Utils util = new Utils(AccountSettings.this);
        privacyOptions = getResources().getStringArray(R.array.privacy_Options);
        messageOptions = getResources().getStringArray(R.array.privacy_msg_Options);
        playerId = util.getValue("PlayerID");
        // This is the default until the server value arrives, so a save made before loading sends
        // this localized text as the notification value.
        notificationStatus = getResources().getString(R.string.on);


        // onStart, which runs right after onCreate, calls this method as well.
        loadPrivacySettings();

        pic_setting.setOnClickListener(this);
        age_setting.setOnClickListener(this);
        interest_setting.setOnClickListener(this);
        location_setting.setOnClickListener(this);
        message_setting.setOnClickListener(this);
        distance_setting.setOnClickListener(this);
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // setChecked in loadPrivacySettings also lands here, but only when it changes the
                // state. Example: the switch is unchecked and the server says "on", so it becomes
                // checked, notificationStatus becomes "on", a save runs and succeeds, and the
                // reload sets checked again with no change, so the chain stops.
                notificationStatus = isChecked ? "on" : "off";
                savePrivacySettings();
            }
        });

        picOptionSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    /**
     * Writes "status" under Users/<uid> with updateChildren, so the user's other child fields are
     * left untouched. If anything throws, for example getCurrentUser() returning null when no one
     * is signed in, the user is sent to MapsActivity instead.
     */
    private void updateStatus(String onlineStatus) {
        try {
            DatabaseReference currentUserDb = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
            Map<String, Object> taskMap = new HashMap<>();
            taskMap.put("status", onlineStatus);
            currentUserDb.updateChildren(taskMap);
        } catch (Exception e) {
            e.printStackTrace();
            Intent in = new Intent(AccountSettings.this, MapsActivity.class);
            startActivity(in);
        }
    }

    private void loadPrivacySettings() {

        String playerUrl = "https://api.example/php/Player_Info.php?playerid=" + playerId;
        Log.d(logTag, "PlayerURL" + playerUrl);

        // Volley delivers both callbacks on the main thread, so the views are updated directly
        // inside them.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, playerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonBody = new JSONObject(response);
                            // Expected shape: total_detail → userdetails → privacysettings. A
                            // missing level or key throws a JSONException, which the catch only
                            // prints, leaving the shimmer running and the content hidden.
                            JSONObject totalDetail = jsonBody.getJSONObject("total_detail");
                            JSONObject userDetails = totalDetail.getJSONObject("userdetails");
                            JSONObject privacySettings = userDetails.getJSONObject("privacysettings");

                            picPrivacy = privacySettings.getString("pic_privacy");
                            picPrivacyView.setText(picPrivacy);

                            agePrivacy = privacySettings.getString("age_privacy");
                            agePrivacyView.setText(agePrivacy);

                            messagePrivacy = privacySettings.getString("chat_privacy");
                            messagePrivacyView.setText(messagePrivacy);

                            distanceMetric = privacySettings.getString("metrics");
                            distancePrivacyView.setText(distanceMetric);

                            locationPrivacy = privacySettings.getString("location_privacy");
                            locationPrivacyView.setText(locationPrivacy);

                            interestPrivacy = privacySettings.getString("interest_privacy");
                            interestPrivacyView.setText(interestPrivacy);

                            notificationStatus = privacySettings.getString("notification_status");
                            // This uses contains rather than equals: "on" checks the switch and
                            // "off" does not, but any other text that includes "on" also checks
                            // it.
                            if (notificationStatus.contains("on")) {
                                notificationSwitch.setChecked(true);
                            } else {
                                notificationSwitch.setChecked(false);
                            }

                            // The placeholder is swapped for the content only after every field
                            // has parsed, so a half-filled screen is never revealed.
                            shimmerLayout.stopShimmerAnimation();
                            shimmerLayout.setVisibility(View.GONE);
                            dataContainer.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the placeholder is removed but dataContainer stays hidden,
                // so only the toast tells the user something went wrong.
                error.printStackTrace();
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
                Toast.makeText(AccountSettings.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
        // The request is queued on the shared queue from Utils and runs asynchronously, so this
        // method returns before any field is filled.
        Utils.getRequestQueue(AccountSettings.this).add(stringRequest);
    }


    @Override
    public void onClick(View v) {
        // The try covers the whole switch. If a setting field is still null because loading has
        // not finished, equals throws, the catch prints the trace, and no dialog opens.
        try {
            AlertDialog.Builder mBuilder;
            switch (v.getId()) {

                case R.id.pic_container:
                    mBuilder = new AlertDialog.Builder(AccountSettings.this, R.style.FilterDialogTheme);
                    // Every row inflates this same layout and differs only in title, option array
                    // and target field.
                    View mPicView = getLayoutInflater().inflate(R.layout.fragment_distance, null);
                    RadioGroup picRadioView = mPicView.findViewById(R.id.mDistanceValue);
                    // Buttons are added in array order, so getChildAt(i) is the button just added
                    // as long as the group holds nothing else. Example: with three options and
                    // picPrivacy equal to the second label, the second button starts checked.
                    for (int i = 0; i < privacyOptions.length; i++) {
                        final RadioButton radioButton = new RadioButton(AccountSettings.this);
                        radioButton.setText(privacyOptions[i]);
                        picRadioView.addView(radioButton);
                        if (picPrivacy.equals(privacyOptions[i])) {
                            picRadioView.check(picRadioView.getChildAt(i).getId());
                        }
                        // This fires on every tap, including a tap on the option that is already
                        // checked, so re-selecting the current value still triggers a save.
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                picPrivacy = radioButton.getText().toString();
                                savePrivacySettings();
                                // By the time any button can be tapped, create() below has stored
                                // this dialog in the shared field.
                                optionsDialog.dismiss();
                            }
                        });
                    }
                    mBuilder.setTitle("Profile Picture");
                    mBuilder.setView(mPicView);
                    optionsDialog = mBuilder.create();
                    optionsDialog.show();
                    Log.d(logTag, "Clicked Pic");
                    break;
                case R.id.age_container:
                    mBuilder = new AlertDialog.Builder(AccountSettings.this, R.style.FilterDialogTheme);
                    View mAgeView = getLayoutInflater().inflate(R.layout.fragment_distance, null);
                    RadioGroup ageRadioView = mAgeView.findViewById(R.id.mDistanceValue);
                    for (int i = 0; i < privacyOptions.length; i++) {
                        final RadioButton radioButton = new RadioButton(AccountSettings.this);
                        radioButton.setText(privacyOptions[i]);
                        ageRadioView.addView(radioButton);
                        if (agePrivacy.equals(privacyOptions[i])) {
                            ageRadioView.check(ageRadioView.getChildAt(i).getId());
                        }
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                agePrivacy = radioButton.getText().toString();
                                savePrivacySettings();
                                optionsDialog.dismiss();
                            }
                        });
                    }
                    mBuilder.setTitle("Age and Gender");
                    mBuilder.setView(mAgeView);
                    optionsDialog = mBuilder.create();
                    optionsDialog.show();
                    break;
                case R.id.Interest_container:

                    mBuilder = new AlertDialog.Builder(AccountSettings.this, R.style.FilterDialogTheme);
                    View mInterestView = getLayoutInflater().inflate(R.layout.fragment_distance, null);
                    RadioGroup interestRadioView = mInterestView.findViewById(R.id.mDistanceValue);
                    for (int i = 0; i < privacyOptions.length; i++) {
                        final RadioButton radioButton = new RadioButton(AccountSettings.this);
                        radioButton.setText(privacyOptions[i]);
                        interestRadioView.addView(radioButton);
                        if (interestPrivacy.equals(privacyOptions[i])) {
                            interestRadioView.check(interestRadioView.getChildAt(i).getId());
                        }
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                interestPrivacy = radioButton.getText().toString();
                                savePrivacySettings();
                                optionsDialog.dismiss();
                            }
                        });
                    }
                    mBuilder.setTitle("Interest");
                    mBuilder.setView(mInterestView);
                    optionsDialog = mBuilder.create();
                    optionsDialog.show();
                    break;
                case R.id.location_container:
                    mBuilder = new AlertDialog.Builder(AccountSettings.this, R.style.FilterDialogTheme);
                    View mLocationView = getLayoutInflater().inflate(R.layout.fragment_distance, null);
                    RadioGroup locationRadioView = mLocationView.findViewById(R.id.mDistanceValue);
                    for (int i = 0; i < privacyOptions.length; i++) {
                        final RadioButton radioButton = new RadioButton(AccountSettings.this);
                        radioButton.setText(privacyOptions[i]);
                        locationRadioView.addView(radioButton);
                        if (locationPrivacy.equals(privacyOptions[i])) {
                            locationRadioView.check(locationRadioView.getChildAt(i).getId());
                        }
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                locationPrivacy = radioButton.getText().toString();
                                savePrivacySettings();
                                optionsDialog.dismiss();
                            }
                        });
                    }
                    mBuilder.setTitle("Location");
                    mBuilder.setView(mLocationView);
                    optionsDialog = mBuilder.create();
                    optionsDialog.show();
                    break;
                case R.id.message_container:
                    mBuilder = new AlertDialog.Builder(AccountSettings.this, R.style.FilterDialogTheme);
                    View mMessageView = getLayoutInflater().inflate(R.layout.fragment_distance, null);
                    RadioGroup messageRadioView = mMessageView.findViewById(R.id.mDistanceValue);
                    // Messaging uses its own option array, so its saved value must match an entry
                    // of messageOptions rather than privacyOptions.
                    for (int i = 0; i < messageOptions.length; i++) {
                        final RadioButton radioButton = new RadioButton(AccountSettings.this);
                        radioButton.setText(messageOptions[i]);
                        messageRadioView.addView(radioButton);
                        if (messagePrivacy.equals(messageOptions[i])) {
                            messageRadioView.check(messageRadioView.getChildAt(i).getId());
                        }
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                messagePrivacy = radioButton.getText().toString();
                                savePrivacySettings();
                                optionsDialog.dismiss();
                            }
                        });
                    }
                    mBuilder.setTitle("Messaging");
                    mBuilder.setView(mMessageView);
                    optionsDialog = mBuilder.create();
                    optionsDialog.show();
                    break;
                case R.id.distance_container:
                    // Distance labels are read fresh on each tap. The chosen label becomes
                    // distanceMetric and is sent as the distance parameter.
                    String[] mDistanceValues = getResources().getStringArray(R.array.distance_bw_metrics);
                    mBuilder = new AlertDialog.Builder(AccountSettings.this, R.style.FilterDialogTheme);
                    View mDistanceView = getLayoutInflater().inflate(R.layout.fragment_distance, null);
                    RadioGroup distanceRadioView = mDistanceView.findViewById(R.id.mDistanceValue);
                    for (int i = 0; i < mDistanceValues.length; i++) {
                        final RadioButton radioButton = new RadioButton(AccountSettings.this);
                        radioButton.setText(mDistanceValues[i]);
                        distanceRadioView.addView(radioButton);
                        if (distanceMetric.equals(mDistanceValues[i])) {
                            distanceRadioView.check(distanceRadioView.getChildAt(i).getId());
                        }
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                distanceMetric = radioButton.getText().toString();
                                savePrivacySettings();
                                optionsDialog.dismiss();
                            }
                        });
                    }
                    mBuilder.setTitle("Distance");
                    mBuilder.setView(mDistanceView);
                    optionsDialog = mBuilder.create();
                    optionsDialog.show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full set of settings every time, not just the one that changed, so the server
     * always receives all seven values together.
     */
    private void savePrivacySettings() {


        try {
            // Each value is URL-encoded as UTF-8, so a label with spaces becomes '+'-joined.
            // URLEncoder.encode throws on a null value, and the outer catch prints it, so nothing
            // is sent until every field holds a value.
            String saveUrl = "https://api.example/php/privacy_settings.php?" +
                    "playerid=" + playerId +
                    "&profile_pic=" + URLEncoder.encode(picPrivacy, "utf-8") +
                    "&age=" + URLEncoder.encode(agePrivacy, "utf-8") +
                    "&contact=" + URLEncoder.encode(messagePrivacy, "utf-8") +
                    "&interest=" + URLEncoder.encode(interestPrivacy, "utf-8") +
                    "&location=" + URLEncoder.encode(locationPrivacy, "utf-8") +
                    "&distance=" + URLEncoder.encode(distanceMetric, "utf-8") +
                    "&notification=" + URLEncoder.encode(notificationStatus, "utf-8");
            Log.d(logTag, "Url :" + saveUrl);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, saveUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Success is detected by substring, so any body containing "success"
                            // counts. The reload then makes the labels show what the server
                            // stored. Any other body is shown to the user as a toast.
                            if (response.contains("success")) {
                                loadPrivacySettings();
                            } else {
                                Toast.makeText(AccountSettings.this, response, Toast.LENGTH_SHORT).show();

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Save failures are only logged. The local field keeps the picked value even
                    // though the server did not store it.
                    Log.d(logTag, "Exception :" + error.toString());
                    error.printStackTrace();
                }
            });
            // Each attempt has a ten-second timeout and is retried with Volley's default retry
            // count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Utils.getRequestQueue(this).add(stringRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to DetailsActivity with the player id and Firebase uid.
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing DetailsActivity in the task and removes
            // the activities above it, and finish closes this screen.
            Intent mIntent = new Intent(AccountSettings.this, DetailsActivity.class);
            mIntent.putExtra("Player_Id", playerId);
            mIntent.putExtra("player_UID", Utils.auth.getCurrentUser().getUid());
            mIntent.putExtra("from", "mFrom");
            startActivity(mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Whenever the screen leaves the foreground, the placeholder animation stops and the user
        // is marked offline. onResume reverses both.
        super.onPause();
        shimmerLayout.stopShimmerAnimation();
        updateStatus("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();
        shimmerLayout.startShimmerAnimation();
        updateStatus("online");
    }

    @Override
    protected void onStart() {
        // Reloads the settings each time the activity becomes visible, so returning from elsewhere
        // shows the server's current values.
        loadPrivacySettings();
        super.onStart();

    }
}
