/*
 * Lets the user pick a spot by tapping a map and returns it to the caller. onCreate sets up the
 * toolbar and asks the map fragment for its map. onMapReady installs the tap handler. A tap always
 * returns the coordinates, adds geocoded address fields when a lookup finds any, and finishes with
 * RESULT_OK. Up finishes with RESULT_CANCELED instead.
 */
package im.vtt.gamerz.Activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import im.vtt.gamerz.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Picks a ground's location for Groundprofile: a tap on the map is reverse-geocoded and returned
 * as newArea, newCity, newAddress, newLattitude and newLongtitude (all strings).
 */
public class GroundLocationPicker extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = GroundLocationPicker.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ground_location_picker);

        Toolbar toolbar = findViewById(R.id.picker_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.pick_location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.picker_map);
        // onMapReady runs once the map is ready, and taps before that do nothing.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                Intent result = new Intent();
                // The coordinates are always returned, as decimal strings, even if geocoding fails
                // below; the extra keys are spelled exactly as the caller reads them.
                result.putExtra("newLattitude", String.valueOf(point.latitude));
                result.putExtra("newLongtitude", String.valueOf(point.longitude));
                try {
                    // A synchronous lookup on the tap's thread that asks for at most one address.
                    List<Address> addresses = new Geocoder(GroundLocationPicker.this, Locale.getDefault())
                            .getFromLocation(point.latitude, point.longitude, 1);
                    // When no address is found, the area, city and address extras are simply left
                    // out.
                    if (addresses != null && addresses.size() > 0) {
                        // getSubLocality and getLocality return null when unknown, and that null
                        // is then put as the extra.
                        result.putExtra("newArea", addresses.get(0).getSubLocality());
                        result.putExtra("newCity", addresses.get(0).getLocality());
                        result.putExtra("newAddress", addresses.get(0).getAddressLine(0));
                    }
                } catch (IOException e) {
                    // An I/O failure is only logged, and the result still goes back with
                    // coordinates only.
                    Log.e(TAG, "Geocoder :" + e.getMessage());
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up reports RESULT_CANCELED with no data, which is also what the caller gets if the
            // screen closes without a result set.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
