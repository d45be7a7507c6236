/*
 * Lists the players who joined one event and lets the user open a profile dialog for any of them.
 * onCreate reads the "EventID" extra and calls loadMembers. That method's Volley GET response
 * reaches parseMembers, which fills the parallel players and privacySettings lists, attaches the
 * adapter and swaps the shimmer placeholder for the list. A tap on a row builds a profile dialog,
 * and for anyone other than the stored PlayerID, loadPrivacy asks the privacy endpoint whether to
 * show that player's chat icon and photo. onResume and onPause write "online" and "offline" to the
 * signed-in user's Firebase status.
 */
package im.vtt.gamerz.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.google.firebase.database.DatabaseReference;

import im.vtt.gamerz.Adapter.ListPlayersAdapter;
import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.Model.ListPlayers;
import im.vtt.gamerz.Model.PrivacySettings;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinedMembersActivity extends Connection_check {

    private final static String TAG = JoinedMembersActivity.class.getSimpleName();

    private String eventId;
    /**
     * One entry per member, in the order of the server's user_details array; index i here and in
     * privacySettings describe the same player, and both lists are given to the adapter in
     * onCreate.
     */
    private ArrayList<ListPlayers> players = new ArrayList<>();
    private ArrayList<PrivacySettings> privacySettings = new ArrayList<>();
    /**
     * Base URL ending in the query key; loadMembers appends the raw event id, so an id of 42 gives
     * a request for event_id.php?eventid=42.
     */
    private String eventUrl =  "https://api.example/php/event_id.php?eventid=";
    private ListPlayersAdapter adapter;

    private RecyclerView recyclerView;
    /**
     * Replaced on every row tap, as are chatIcon and infoIcon, so they always refer to the most
     * recently built dialog.
     */
    private Dialog dialog;

    private ImageView chatIcon, infoIcon;
    private Utils utils;

    private ShimmerFrameLayout shimmerLayout;
    /**
     * Writes only the "status" child under Users/<uid> for the signed-in Firebase user;
     * updateChildren merges, so the other fields of that user node are left unchanged.
     */
    private void updateStatus(String status){
        //updating the status as per the current user
        DatabaseReference currentUserDbRef = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status", status);

        currentUserDbRef.updateChildren(hashMap);
    }

    /**
     * The chat icon stays visible, and the image keeps its layout default, when the response is not
     * valid JSON or the request fails.
     */
    private void loadPrivacy(String url, final ImageView chatView, final ImageView image, final String playerImage) {
        // Volley runs both callbacks on the main thread, so the views can be changed directly. Any
        // value other than exactly "visible" counts as hidden. For example,
        // {"privacy_message":"hidden","privacy_image":"visible"} hides the chat icon and loads
        // playerImage with Glide.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONObject privacyInfo = jsonObject.getJSONObject("privacy_info");

                            if(!privacyInfo.getString("privacy_message").equals("visible")) {
                                chatView.setVisibility(View.GONE);
                            }

                            if (!privacyInfo.getString("privacy_image").equals("visible")) {
                                image.setImageResource(R.drawable.ic_account);
                            } else {
                                Glide.with(JoinedMembersActivity.this)
                                        .load(playerImage)
                                        .into(image);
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

        // No retry policy is set here, so Volley's default timeout applies instead of the longer
        // one used in loadMembers.
        Utils.getRequestQueue(this).add(stringRequest);
    }

    /**
     * Expects
     * {"Details":{"event_details":{"Player_id":..},"user_details":[{..,"privacysettings":{..}}]}}.
     * Each getString or getJSONObject throws on a missing key, so one incomplete member stops the
     * whole parse. The catch only logs, which leaves the shimmer running and the adapter
     * unattached.
     */
    private void parseMembers(String input){
        try {
            shimmerLayout.startShimmerAnimation();
            players.clear();
            JSONObject jsonObject = new JSONObject(input);

            JSONObject details = jsonObject.getJSONObject("Details");

            JSONObject event_details = details.getJSONObject("event_details");

            JSONArray user_details = details.getJSONArray("user_details");

            // Read once from the event details and stored in every ListPlayers built below.
            String eventPid = event_details.getString("Player_id");

            for(int i=0;i<user_details.length();++i){
                JSONObject userDetails = user_details.getJSONObject(i);

                String pName = userDetails.getString("Name");
                String pPlayer_id = userDetails.getString("Player_Id");
                String pImage = userDetails.getString("Image_url");
                String pfb_id = userDetails.getString("fb_id");

                JSONObject privacysettings = userDetails.getJSONObject("privacysettings");

                String pPic_privacy = privacysettings.getString("pic_privacy");
                String pInterest_privacy = privacysettings.getString("interest_privacy");
                String pLocation_privacy = privacysettings.getString("location_privacy");
                String pAge_privacy = privacysettings.getString("age_privacy");
                String pChat_privacy = privacysettings.getString("chat_privacy");

                // ListPlayers receives only the chat setting; the full set of five settings goes
                // to PrivacySettings under the same player id.
                ListPlayers listPlayers = new ListPlayers(pPlayer_id,pName,pImage,pfb_id,pChat_privacy,eventPid);
                PrivacySettings playerPrivacy = new PrivacySettings(pPlayer_id,pPic_privacy,pAge_privacy,pInterest_privacy,pLocation_privacy,pChat_privacy);

                Log.d(TAG, "Player Name :"+pName);

                players.add(listPlayers);
                privacySettings.add(playerPrivacy);
            }

            // adapter is already set here, because Volley delivers the response only after
            // onCreate has returned and created it.
            recyclerView.setAdapter(adapter);

            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            Log.d(TAG, "Exception :"+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * If the intent has no "EventID" extra, eventId is null, concat throws NullPointerException,
     * and the catch in onCreate finishes the activity.
     */
    private void loadMembers(){
        String url = eventUrl.concat(eventId);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseMembers(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the shimmer is hidden and a retry toast is shown, but the list itself
                // is not made visible.
                error.printStackTrace();
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
                Toast.makeText(JoinedMembersActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });

        RequestQueue requestQueue = Utils.getRequestQueue(this);
        // 30000 ms timeout, 1 retry, backoff multiplier 1.0; Volley adds timeout × multiplier on
        // each retry, so there are at most two attempts, of 30 s and then 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));

        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined_members);
        Toolbar toolbar = findViewById(R.id.ntoolbar);

        shimmerLayout = findViewById(R.id.shimmerLayout);

        //starting the shimmer effect
        shimmerLayout.startShimmerAnimation();

        Drawable close = getResources().getDrawable(R.drawable.ic_close);
        close.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.players);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(close);

        recyclerView = findViewById(R.id.recyclerview);

        utils = new Utils(JoinedMembersActivity.this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Any exception from reading the extra or queuing the request closes the screen; finish()
        // does not return early, so the rest of onCreate still runs.
        try{
            eventId = getIntent().getStringExtra("EventID");

            loadMembers();
        } catch (Exception e){
            finish();
        }

        shimmerLayout.startShimmerAnimation();

        // Created after the request is queued and given the same players and privacySettings lists
        // that parseMembers fills.
        adapter = new ListPlayersAdapter(JoinedMembersActivity.this,players,privacySettings);

        adapter.setClickListener(new ListPlayersAdapter.clickListener() {
            @Override
            public void onPlayerClick(View view, final int position) {
                dialog = new Dialog(JoinedMembersActivity.this);
                dialog.setContentView(R.layout.dialog_profile_view);
                ImageView profileImage = dialog.findViewById(R.id.profileImage);
                chatIcon = dialog.findViewById(R.id.ic_chat_view);
                infoIcon = dialog.findViewById(R.id.ic_info_view);

                TextView username = dialog.findViewById(R.id.username);

                //only other players get the profile dialog and a privacy check

                if(!players.get(position).getPlayerId().equals(utils.getPreference("PlayerID"))){

                    dialog.show();

                    // player_id is the viewing user and target_id is the tapped player; the
                    // response decides whether the chat icon and photo appear.
                    final String playerPrivacyUrl  = "https://api.example/php/privacy.php?player_id="+utils.getPreference("PlayerID")+"&target_id="+players.get(position).getPlayerId();
                    Log.d(TAG, "Check privacy Url :"+playerPrivacyUrl);

                    // profileImage keeps its layout image until this asynchronous response
                    // arrives.
                    loadPrivacy(playerPrivacyUrl,chatIcon,profileImage,players.get(position).getImageUrl());

                }

                username.setText(players.get(position).getName());

                chatIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(JoinedMembersActivity.this, ChatActivity.class);
                        intent.putExtra("userid", players.get(position).getUserId());
                        intent.putExtra("toPlayerID", players.get(position).getPlayerId()); // Player Id
                        startActivity(intent);
                    }
                });
                infoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DetailsActivity receives only the tapped player's Player_Id from the
                        // event response.
                        Intent intent = new Intent(JoinedMembersActivity.this, DetailsActivity.class);
                        intent.putExtra("Player_Id", players.get(position).getPlayerId());
                        startActivity(intent);
                    }
                });

                Toast.makeText(JoinedMembersActivity.this,"inside adapter",Toast.LENGTH_SHORT).show();

                // Every tap also ends the loading state and reveals the list, whatever the outcome
                // of the member request.
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);

                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with onResume, so the user shows as offline while this screen is in the
        // background.
        shimmerLayout.stopShimmerAnimation();

        updateStatus("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The animation restarts on every resume, including after parseMembers has already hidden
        // the shimmer layout.
        shimmerLayout.startShimmerAnimation();

        updateStatus("online");
    }
}
