/*
 * Lets a signed-in player register a playing ground and then returns to the Newgame screen. A
 * location comes from a map tap, from GroundLocationPicker, or from stored current coordinates.
 * Each source writes the latitude, longitude, area, city and address fields, and updateFields
 * copies them into the form. A picked image is cropped and stored as Base64 JPEG text plus a small
 * thumbnail. Save checks the form and posts everything with Volley. The player's Firebase status
 * follows the screen: online while it is resumed, offline while it is paused.
 */
package im.vtt.gamerz.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DatabaseReference;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lib.kingja.switchbutton.SwitchMultiButton;

/**
 * LocationListener lets the activity be registered for network updates in
 * onRequestPermissionsResult, and OnMapReadyCallback receives the map from the fragment requested
 * in onCreate.
 */
public class Groundprofile extends Connection_check implements LocationListener,OnMapReadyCallback {

    private static final String TAG = "Groundprofile";
    /**
     * Latitude and longitude are kept as text. updateFields copies them into latitudeView and
     * longitudeView, and the upload reads them back from those views.
     */
    private String latitude;
    private String longitude;
    private Button saveButton;
    private String playerId;
    /**
     * Locality and country name joined by a newline, built only when a map tap is geocoded.
     */
    private String addressSummary;
    /**
     * Holds a picked image while read-storage permission is being requested.
     * onRequestPermissionsResult crops it once the first result is granted.
     */
    private Uri pendingImageUri;
    private SharedPreferences prefs;
    private NestedScrollView scrollView;
    /**
     * Form values received from Newgame, handed back unchanged by goToNewGame.
     */
    private String valueOfTitle,valueOfDate,valueOfTime,valueOfDuration,valueOfDescription,valueOfGroundType;
    private int valueOfGame,valueOfGround;
    private ImageView groundImage;
    private TextView latitudeView;
    private TextView longitudeView;
    private TextView addressView;
    private GoogleMap map;
    private EditText groundNameField;
    private EditText areaField;
    private EditText cityField;
    private EditText addressField;
    private EditText descriptionField;
    /**
     * Staging values written by the map tap, the picker result and the stored-location prefill,
     * then pushed into the form by updateFields.
     */
    private String area;
    private String city;
    private String address;
    /**
     * Matches the request code given to GroundLocationPicker and the branch in onActivityResult
     * that reads its extras.
     */
    private final int pickLocationRequestCode = 1;
    /**
     * Shared by requestLocationPermission and the matching case in onRequestPermissionsResult.
     */
    private final int locationPermissionRequestCode = 123;
    /**
     * These literals are sent until the user touches a switch. After that each holds the tab text
     * from string resources, so a localized label can replace them.
     */
    private String publicGround = "yes";
    private String gameType = "outdoor";
    /**
     * An empty string means no image has been cropped yet. Save refuses to upload while
     * imageBase64 is empty.
     */
    private String imageBase64 = "";
    private String thumbnailBase64 = "";
    /**
     * Written only by requestLocationPermission, and only when both location permissions are
     * already held.
     */
    private boolean locationGranted = false;

    /**
     * Opens the crop screen with guidelines and a 16:9 frame the user may change, and asks for a
     * 480x270 result. The result comes back to onActivityResult under request code 203.
     */
    private void startCrop(Uri imageUri){
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setAspectRatio(16,9)
                .setFixAspectRatio(false)
                .setMultiTouchEnabled(false)
                .setAutoZoomEnabled(false)
                .setRequestedSize(480,270)
                .start(Groundprofile.this);
    }

    /**
     * Writes one child, "status", under Users/<uid> and leaves the user's other fields alone.
     * requireNonNull throws if nobody is signed in.
     */
    private void setUserStatus(String status) {
        DatabaseReference userRef = Utils.database.getReference("Users").child(Objects.requireNonNull(Utils.auth.getCurrentUser()).getUid());
        HashMap<String, Object> statusUpdate = new HashMap<>();
        statusUpdate.put("status", status);
        userRef.updateChildren(statusUpdate);
    }

    /**
     * locationGranted becomes true only when both fine and coarse location are already granted. If
     * fine location is missing, both are requested with locationPermissionRequestCode.
     */
    private void requestLocationPermission(){
        String[] locationPermissions = {
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        int fine = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // If fine location is granted but coarse is not, no request is made and locationGranted
        // stays false.
        if(fine == PackageManager.PERMISSION_GRANTED){
            int coarse = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if(coarse == PackageManager.PERMISSION_GRANTED){
                locationGranted = true;
            }
        } else {
            ActivityCompat.requestPermissions(this, locationPermissions,
                    locationPermissionRequestCode);
        }
    }

    /**
     * Builds and queues the ground upload. Both the success and error listeners re-enable
     * saveButton, which the save click disabled.
     */
    private void uploadGround(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/php/groundprofile.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ground Response :"+response);
                        // Only a response body of exactly "success" counts. Any other body is shown
                        // and leaves the user on this screen to correct the ground and save again.
                        if (response.equals("success")) {
                            // Stores Key=1 and inten=2 in MyPrefs before this screen closes.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("Key", 1);
                            editor.putInt("inten",2);
                            editor.apply();
                            // Newgame is started before finish so it receives the carried-over
                            // form values plus the new ground's label "name, area" under "added_g".
                            goToNewGame();
                            Toast.makeText(getApplicationContext(), R.string.ground_created, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // The server's text is shown as it came, so a failure message from the
                            // server reaches the user.
                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                        }
                        saveButton.setEnabled(true);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Log.d(TAG, "Exception :"+e.toString());
                        e.printStackTrace();
                        saveButton.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                // Holds "yes" or the public-ground tab text, and gameType holds "outdoor" or the
                // indoor/outdoor tab text.
                parameters.put("GroundType", publicGround);
                parameters.put("GameType", gameType);
                parameters.put("Ground_Name", groundNameField.getText().toString());
                parameters.put("Area", areaField.getText().toString());
                parameters.put("City", cityField.getText().toString());
                // Latitude and longitude are read from the views, so they are whatever the last
                // location source wrote, or empty if no source has run.
                parameters.put("lat", latitudeView.getText().toString());
                parameters.put("lng", longitudeView.getText().toString());
                parameters.put("Player_Id", playerId);
                parameters.put("Image",imageBase64);
                parameters.put("thumbnailGround",thumbnailBase64);
                // Commas become semicolons, so "12 Main St, Springfield" is sent as "12 Main St;
                // Springfield".
                parameters.put("Address",addressField.getText().toString().replace(",",";"));
                parameters.put("Description",descriptionField.getText().toString());
                Log.d(TAG, "Send_details :"+parameters.toString());
                return parameters;
            }
        };
        // Sets a 10,000 ms timeout per attempt and keeps Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the queue kept by Utils. Volley calls the listeners above on the
        // main thread, so they may touch views.
        Utils.getRequestQueue(this).add(stringRequest);
    }


    /**
     * Runs both after a successful save and on back. The extra keys match the ones onCreate reads,
     * including the lowercase g in "valueOfgroundType".
     */
    private void goToNewGame(){
        Intent newGameIntent = new Intent(this, Newgame.class);
        newGameIntent.putExtra("added_g", groundNameField.getText().toString() + ", " + areaField.getText().toString());
        newGameIntent.putExtra("valueOfTitle", valueOfTitle);
        newGameIntent.putExtra("valueOfDate", valueOfDate);
        newGameIntent.putExtra("valueOfTime", valueOfTime);
        newGameIntent.putExtra("valueOfDuration", valueOfDuration);
        newGameIntent.putExtra("valueOfDescription", valueOfDescription);
        newGameIntent.putExtra("valueOfGame", valueOfGame);
        newGameIntent.putExtra("valueOfGround", valueOfGround);
        newGameIntent.putExtra("valueOfgroundType", valueOfGroundType);
        startActivity(newGameIntent);
    }


    /**
     * Opens CropImage's image chooser. onActivityResult picks up the result under request code
     * 200.
     */
    private void pickImage() {
        CropImage.startPickImageActivity(Groundprofile.this);
    }

    /**
     * Asks only when neither camera nor read-storage permission is held. If the rationale flag is
     * set for both, it returns without asking. Otherwise it asks for CAMERA alone with code 99,
     * which falls to the default case of onRequestPermissionsResult.
     */
    private void requestCameraPermission(){
        if((ContextCompat.checkSelfPermission(Groundprofile.this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Groundprofile.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 99);
        }
    }


    /**
     * Overwrites all five views, so each location source replaces any earlier location. A null
     * value, for example a geocoder address with no sub-locality, shows as an empty field.
     */
    private void updateFields(){
        latitudeView.setText(latitude);
        longitudeView.setText(longitude);
        areaField.setText(area);
        cityField.setText(city);
        addressField.setText(address);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map plain: no compass, toolbar or zoom buttons. A location is chosen only by
        // tapping.
        map = googleMap;
        map.getUiSettings().setCompassEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // The old marker is removed before geocoding. A tap that finds no address, or
                // fails, leaves no marker while the form keeps its earlier values.
                map.clear();
                if (point != null) {
                    StringBuilder address = new StringBuilder();
                    try {
                        Geocoder geo = new Geocoder(Groundprofile.this, Locale.getDefault());
                        List<Address> addresses = geo.getFromLocation(point.latitude, point.longitude, 1);
                        // Only the first geocoder match is used. When there is none, nothing below
                        // runs.
                        if (addresses.size() > 0) {
                            Address returnedAddress = addresses.get(0);
                            address.append(returnedAddress.getLocality())
                                    .append("\n").append(returnedAddress.getCountryName());
                            addressSummary = address.toString();
                            map.addMarker(new MarkerOptions().position(point)
                                    .icon(BitmapDescriptorFactory.defaultMarker()));
                            // The first full address line is both shown in addressView and staged
                            // as the address field's value.
                            addressView.setText(addresses.get(0).getAddressLine(0));
                            area = returnedAddress.getSubLocality();
                            city = returnedAddress.getLocality();
                            Groundprofile.this.address = addresses.get(0).getAddressLine(0);
                            // Coordinates come from the tapped point, not from the geocoder's
                            // address.
                            latitude = String.valueOf(point.latitude);
                            longitude = String.valueOf(point.longitude);
                            updateFields();
                        }
                    } catch (IOException e) {
                        // A geocoder IOException is only logged. The form keeps its previous
                        // location.
                        Log.e("tag", e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hides the keyboard when an up or move touch lands outside the focused EditText. WebView
        // inputs are excluded.
        View view = getCurrentFocus();
        if(event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_MOVE){
            if (view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")){
                int scrcoords[] = new int[2];
                view.getLocationOnScreen(scrcoords);
                // Converts the raw screen touch into the same frame as getLeft and getTop. With
                // left 20, screen x 50 and rawX 300, x is 300 + 20 - 50 = 270, which is then
                // tested against left..right.
                float x = event.getRawX() + view.getLeft() - scrcoords[0];
                float y = event.getRawY() + view.getTop() - scrcoords[1];
                if (x < view.getLeft() || x > view.getRight() || y < view.getTop()
                        || y > view.getBottom()) {
                    ((InputMethodManager) Objects.requireNonNull(this.getSystemService(INPUT_METHOD_SERVICE)))
                            .hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so taps still reach the widget under the finger after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker result. getPickImageResultUri returns the chosen gallery or camera image.
        if(requestCode == 200 && resultCode == RESULT_OK){
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // When the URI needs storage access, it is parked and permission is requested with
            // code 0, and cropping resumes in onRequestPermissionsResult. Below API 23 no request
            // is made here.
            if(CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)){
                pendingImageUri = imageUri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            } else {
                startCrop(imageUri);
            }
        }

        // Crop result, read before resultCode is checked. Only a successful crop changes the image
        // state.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                findViewById(R.id.upload_text).setVisibility(View.GONE);
                findViewById(R.id.upload_img).setVisibility(View.GONE);
                groundImage.setVisibility(View.VISIBLE);
                Uri groundImageUri = result.getUri();
                groundImage.setImageURI(groundImageUri);
                // The bitmap is taken from the drawable that setImageURI just loaded, so the
                // uploaded image is the one on screen.
                BitmapDrawable drawable = (BitmapDrawable) groundImage.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG quality 15 keeps the Base64 text posted as "Image" small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 15, byteArrayOutputStream);
                byte[] imageInByte = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT inserts line breaks into the encoded text, and that text is sent
                // as it is.
                imageBase64 = Base64.encodeToString(imageInByte, Base64.DEFAULT);

                //Helps to create a Bitmap to Thumbnail
                ByteArrayOutputStream byteBaos = new ByteArrayOutputStream();
                try
                {
                    // The image is scaled to exactly 75x75 without keeping its proportions, so a
                    // 480x270 crop is squeezed into a square. It is then encoded at JPEG quality
                    // 100.
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 75, 75, false);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();
                    thumbnailBase64 = Base64.encodeToString(b, Base64.DEFAULT);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Also writes the same compressed bytes to the external storage root, named by the
                // current epoch milliseconds, for example 1700000000000.jpeg.
                File mediaFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis()+".jpeg");
                Uri fileUri = Uri.fromFile(mediaFile);
                FileOutputStream outputStream;
                try {
                    mediaFile.createNewFile();
                    outputStream = new FileOutputStream(mediaFile);
                    outputStream.write(imageInByte);
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

            // Result from GroundLocationPicker, opened by the change-location icon.
            if (requestCode == pickLocationRequestCode)
            {
                if (resultCode == RESULT_OK)
                {
                    Bundle bundle = data.getExtras();
                    if (bundle != null)
                    {
                        // The keys must match the picker's spelling exactly ("newLattitude",
                        // "newLongtitude"). A missing key gives "", which clears that field.
                        area = bundle.getString("newArea", "");
                        city = bundle.getString("newCity", "");
                        address = bundle.getString("newAddress", "");
                        latitude = bundle.getString("newLattitude", "");
                        longitude = bundle.getString("newLongtitude", "");
                        updateFields();
                    }

                }
                else if (resultCode == RESULT_CANCELED)
                { //When user closes map or not pick a location
                    System.out.println("RESULT CANCELLED");
                }
            }

    }

    /**
     * Leaving this screen always hands the carried form values back to Newgame, even when nothing
     * was saved.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goToNewGame();
        finish();
    }

    @SuppressLint({"ClickableViewAccessibility", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groundprofile);

        ArrayList<String> arrayList = new ArrayList<>();
        areaField = findViewById(R.id.grp_ed_area);

        groundImage = findViewById(R.id.grp_iv);
        ImageView changeLocation = findViewById(R.id.change_location);

        // Keeps the keyboard closed when the screen opens, although the form starts with
        // EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        groundNameField = findViewById(R.id.grp_ed_groundName);
        cityField = findViewById(R.id.grp_ed_city);
        addressField = findViewById(R.id.grp_ed_address);
        latitudeView = findViewById(R.id.grp_tv_lat);
        longitudeView = findViewById(R.id.grp_tv_lang);
        addressView = findViewById(R.id.grp_tv_address);
        saveButton = findViewById(R.id.btn_save);
        Button clearButton = findViewById(R.id.btn_clear);
        ImageView image = findViewById(R.id.bg_circle);
        SwitchMultiButton groundType = findViewById(R.id.publicground);
        SwitchMultiButton gameType = findViewById(R.id.inout);
        descriptionField = findViewById(R.id.grp_ed_description);
        scrollView = findViewById(R.id.nestedScrollView);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        Toolbar toolbar = findViewById(R.id.mtoolbar);
        setSupportActionBar(toolbar);
        // requireNonNull relies on setSupportActionBar on the line above having set the toolbar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.addground);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Values passed in by Newgame. A missing string extra is null, and a missing int extra is
        // 0.
        Intent intent = getIntent();
        valueOfTitle = intent.getStringExtra("valueOfTitle");
        valueOfDate = intent.getStringExtra("valueOfDate");
        valueOfTime = intent.getStringExtra("valueOfTime");
        valueOfDuration = intent.getStringExtra("valueOfDuration");
        valueOfDescription = intent.getStringExtra("valueOfDescription");
        valueOfGroundType = intent.getStringExtra("valueOfgroundType");
        valueOfGame = intent.getIntExtra("valueOfGame",0);
        valueOfGround = intent.getIntExtra("valueOfGround",0);

        prefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        // Read from MyPrefs under a key held in string resources. It is null if never stored, and
        // it is sent as Player_Id.
        playerId = prefs.getString(getString(R.string.playerid), null);

        groundType.setText(getString(R.string.yes), getString(R.string.no))
                .setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(int position, String tabText) {
                        // The tab text is stored as it is, so the label shown to the user becomes
                        // the GroundType value.
                        publicGround = tabText;
                    }
                });

        gameType.setText(getString(R.string.outdoor), getString(R.string.indoor))
                .setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(int position, String tabText) {
                        Groundprofile.this.gameType = tabText;
                    }
                });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only camera permission is checked before the chooser opens. A refusal is handled
                // by case 456 in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(Groundprofile.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }else {
                    String[] permissions = {Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(Groundprofile.this, permissions,456);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"ResourceType", "NewApi"})
            @Override
            public void onClick(View view) {
                // The button is disabled at once so repeated taps cannot start a second upload. It
                // is enabled again on the two validation-failure paths and once the upload ends.
                saveButton.setEnabled(false);
                // Name, area, address and city must be non-blank after trimming. Description is
                // optional.
                if ((groundNameField.getText().toString().trim().length() == 0) ||
                        (areaField.getText().toString().trim().length() == 0) ||
                        (addressField.getText().toString().trim().length() == 0) ||
                        (cityField.getText().toString().trim().length() == 0)) {
                    Toast.makeText(Groundprofile.this, R.string.please_fill_the_mandatory_fields
                            , Toast.LENGTH_SHORT).show();}
                else if (!imageBase64.isEmpty()){
                    Log.d(TAG,imageBase64);
                    uploadGround();
                    // the button stays disabled while the upload runs
                    return;
                } else {
                    Toast.makeText(Groundprofile.this, R.string.upload_ground_image,
                            Toast.LENGTH_SHORT).show();
                    // Scrolls to the top, where the image picker sits, so the user can see what is
                    // missing.
                    scrollView.fullScroll(View.FOCUS_UP);
                }
                // Reached only on the two validation failures. The upload path returned above.
                saveButton.setEnabled(true);
            }
        });

        changeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result so onActivityResult can read the picked location under
                // pickLocationRequestCode.
                Intent mapIntent = new Intent(Groundprofile.this, GroundLocationPicker.class);
                startActivityForResult(mapIntent, pickLocationRequestCode);
            }
        });


            // Prefills the form from stored coordinates when CurrentLat exists. A CurrentLong that
            // is null or not numeric, or a geocoder error, lands in the catch below and leaves the
            // form empty.
            Utils utils = new Utils(this);
            if(utils.getValue("CurrentLat") != null){
                String currentLatitude = utils.getValue("CurrentLat");
                String currentLongitude = utils.getValue("CurrentLong");
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                try {
                    List<Address> addressList = geocoder.getFromLocation(
                            Double.parseDouble(currentLatitude), Double.parseDouble(currentLongitude), 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address addr = addressList.get(0);
                        Log.d(TAG, "Address :"+addr.toString());
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < addr.getMaxAddressLineIndex(); i++) {
                            sb.append(addr.getAddressLine(i)).append("\n");
                            sb.toString();
                        }
                        // Same mapping as a map tap: sub-locality becomes area, locality becomes
                        // city, and the first address line becomes address.
                        area = addressList.get(0).getSubLocality();
                        city = addressList.get(0).getLocality();
                        address = addressList.get(0).getAddressLine(0);
                        // The stored strings are kept as they are, not the geocoder's coordinates.
                        latitude = currentLatitude;
                        longitude = currentLongitude;
                        updateFields();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Clearing is confirmed first. It empties only the five text fields. The image,
            // coordinates and switch choices stay.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Groundprofile.this);
                    builder.setMessage(R.string.are_you_sure_want_to_clear_details)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @SuppressLint("RestrictedApi")
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                groundNameField.setText("");
                                areaField.setText("");
                                cityField.setText("");
                                addressField.setText("");
                                descriptionField.setText("");
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.cancel();
                            }
                        }).create().show();
                }
            });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also returns to Newgame with
        // the carried values.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Location updates delivered here do not touch the form. The location comes only from the map,
     * the picker or the stored coordinates.
     */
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
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the status reads online only while this screen is in front.
        setUserStatus("online");
    }

    @Override
    protected void onPause() {
        super.onPause();
        setUserStatus("offline");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both permission checks run on every start, including when the screen returns from the
        // cropper or picker.
        requestLocationPermission();
        requestCameraPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checked before the request code is looked at. While an image is parked, a first grant
        // from any request starts its crop.
        if(pendingImageUri != null && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED){
            startCrop(pendingImageUri);
        }

        switch (requestCode){
            case locationPermissionRequestCode:
                    // The first entry is fine location, the first permission requested by
                    // requestLocationPermission.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        // Empty criteria with enabledOnly false picks a provider even if it is
                        // switched off. The next check then tests whether it is enabled.
                        String bestProvider = mlocManager.getBestProvider(criteria, false);
                        if (bestProvider != null && mlocManager.isProviderEnabled(bestProvider)) {
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                            != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // Asks for network-provider updates with no minimum time or distance.
                            // They go to onLocationChanged.
                            mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                        }
                        // Any cached fix is passed to onLocationChanged once, without waiting for
                        // the first update.
                        Location location = mlocManager.getLastKnownLocation(bestProvider);
                        if (location != null) {
                            System.out.println(getString(R.string.provider) + bestProvider + getString(R.string.has_been_selected));
                            onLocationChanged(location);
                        }
                    } else {
                        // On refusal, requestLocationPermission runs again. It asks again while
                        // fine location is still missing.
                        requestLocationPermission();
                    }
                break;

            case 456:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    // After a refused camera request, opens this app's system settings page so the
                    // permission can be granted there.
                    startActivity(new Intent(android.provider.Settings
                            .ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName())));
                }
                break;
            default:
                // Other codes, such as 99 from requestCameraPermission and 0 from the storage
                // request, go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
