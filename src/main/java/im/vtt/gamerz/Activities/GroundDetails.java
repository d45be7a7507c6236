/*
 * Shows one ground's details for the event id passed in the launching Intent, and marks the
 * signed-in user online or offline in the database as the screen resumes or pauses. onCreate binds
 * the views and toolbar, reads the id, then calls fetchDetails. fetchDetails either reuses the
 * body stored in the Volley cache under the request URL or enqueues a GET whose response goes to
 * populateDetails. populateDetails parses the JSON, fills the text views, rating bar, toolbar
 * title and image, and wires a button that opens the full description in a separate screen.
 */
package im.vtt.gamerz.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;

import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroundDetails extends Connection_check{
    private ImageView groundImage;
    private TextView groundNameView, areaView, cityView, addressView, commentsView;
    private TextView descriptionView;
    private RatingBar ratingBar;
    private TextView popupButton;
    private float rating;
    /**
     * Read from the Intent extra Event_Id in onCreate. fetchDetails appends it to the request URL,
     * so onCreate must set it before that call.
     */
    private String eventId;

    private static final String TAG = GroundDetails.class.getSimpleName();

    //Load the groundDetails
    private void populateDetails(String response) {
        try {
            // Every getString below runs before any view is touched, so a missing key throws at
            // that point and leaves the whole screen unfilled rather than half filled.
            JSONObject responseObject = new JSONObject(response);
            JSONObject details = responseObject.getJSONObject("Details");
            final JSONObject groundDetails = details.getJSONObject("ground_details");
            final String groundName = groundDetails.getString("Ground_Name");
            final String area = groundDetails.getString("Area");
            final String city = groundDetails.getString("City");
            // Semicolons become commas for display, e.g. "12 Main St;Block B" shows as "12 Main
            // St,Block B".
            final String address = groundDetails.getString("Address").replaceAll(";", ",");
            final String ratings = groundDetails.getString("Ratings");
            final String comments = groundDetails.getString("Comments");

            final String groundImg = groundDetails.getString("GroundImg");
            final String description = groundDetails.getString("g_description");

            // A stored rating of "0" is shown as 3 stars; any other value is parsed as a float, so
            // "4.5" shows as 4.5.
            if (ratings.equals("0")) rating = 3;
            else
                rating = Float.valueOf(ratings);

            // A description of up to 50 characters is shown whole with the button hidden. A
            // 51-character one shows characters 0 to 49 and reveals the button.
            if (description.length() <= 50) {
                descriptionView.setText(description);
                popupButton.setVisibility(View.GONE);
            } else {
                String shortDescription = description.substring(0, 50);

                Log.d(TAG, "Expand Desc :" + shortDescription);
                descriptionView.setText(shortDescription);
                popupButton.setVisibility(View.VISIBLE);
            }

            popupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the full, untruncated description under the Desc extra.
                    Intent popup = new Intent(GroundDetails.this, Pop.class);
                    popup.putExtra("Desc", description);
                    startActivity(popup);
                }
            });

            groundNameView.setText(groundName);
            areaView.setText(area);
            cityView.setText(city);
            addressView.setText(address);

            getSupportActionBar().setTitle(groundName);

            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            // Tints layer 2 of the rating bar's progress drawable blue before the rating value is
            // set.
            stars.getDrawable(2).setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
            ratingBar.setRating(rating);

            commentsView.setText(comments);

            Glide.with(getApplicationContext())
                    .load(groundImg)
                    .into(groundImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Update online status
    private void updateStatus(String status) {
        // Needs a signed-in user. updateChildren changes only the status child of Users/<uid> and
        // leaves the user's other fields as they are.
        DatabaseReference userRef = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> statusUpdate = new HashMap<>();
        statusUpdate.put("status", status);
        userRef.updateChildren(statusUpdate);
    }

    //Fetch ground details
    private void fetchDetails() {
        // For event id 17 the URL ends in event_id.php?eventid=17. This same string is the cache
        // key checked below.
        String URL = "https://app.example/php/" + "event_id.php?eventid=".concat(eventId);
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                populateDetails(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        //Create Request Queue
        RequestQueue requestQueue = Utils.getRequestQueue(this);

        //Get the Response from Cache
        if (requestQueue.getCache().get(URL) != null) {
            // A cached body is decoded with the platform default charset and shown at once, with
            // no network request.
            Cache.Entry entry = requestQueue.getCache().get(URL);
            String data = new String(entry.data);
            populateDetails(data);
        } else {
            // On a cache miss the request runs asynchronously, and onResponse calls
            // populateDetails on the main thread, where Volley delivers responses.
            requestQueue.add(request);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ground_details);

        groundImage = findViewById(R.id.ground_profileImage);

        groundNameView = findViewById(R.id.grd_tv_GroundName);
        areaView = findViewById(R.id.grd_tv_area);
        cityView = findViewById(R.id.grd_tv_city);
        cityView = findViewById(R.id.grd_tv_city);
        addressView = findViewById(R.id.grd_tv_address);

        ratingBar = findViewById(R.id.ratingBar);
        commentsView = findViewById(R.id.grd_tv_comments);

        descriptionView = findViewById(R.id.description);
        popupButton = findViewById(R.id.popupbutton);

        //ToolBar

        Toolbar mtoolbar = findViewById(R.id.mtoolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        eventId = getIntent().getStringExtra("Event_Id");
        //Fetch Ground details
        fetchDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the stored status follows whether this screen is in the
        // foreground.
        updateStatus("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatus("online");
    }
}
