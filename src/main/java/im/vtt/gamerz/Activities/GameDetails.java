/*
 * Fills an event screen from two sources at once. A Volley request loads the event's details and
 * players, and a Firebase listener keeps its discussion comments live. onCreate reads the event
 * id, wires both lists and starts the two loads. parseEvent fills the views, builds the player
 * list and, when the signed-in player is among the players, saves this device's token for group
 * messages. The status under Users/<uid> follows the resume and pause lifecycle, and the Up action
 * chooses between closing and going to the map.
 */
package im.vtt.gamerz.Activities;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import im.vtt.gamerz.Adapter.GroupCommentAdapter;
import im.vtt.gamerz.Adapter.PlayerListAdapter;
import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.Model.GroupComment;
import im.vtt.gamerz.Model.PlayerList;
import im.vtt.gamerz.Notification.Token;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the event named by the Event_Id extra: its details, its players and the latest comments
 * of "event_discussion/<Event_Id>", with ways on to all comments and to the ground.
 */
public class GameDetails extends Connection_check {

    private static final String TAG = GameDetails.class.getSimpleName();

    /**
     * loadEvent appends the event id to this base exactly as given.
     */
    private String eventUrl = "https://api.example/php/event_id.php?eventid=";
    /**
     * Set once in onCreate and used for the request, the Firebase paths and the extras passed on.
     */
    private String eventId;

    private TextView gameView, dateTimeView, durationView, groundView, descriptionView, allCommentsView;
    private RecyclerView playerList, commentList;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayout dataContainer;

    /**
     * Refilled by parseEvent and passed to a new PlayerListAdapter on each parse.
     */
    private ArrayList<PlayerList> players = new ArrayList<>();
    /**
     * commentAdapter holds this same list, which is why it is cleared and refilled in place rather
     * than replaced.
     */
    private List<GroupComment> comments = new ArrayList<>();
    private GroupCommentAdapter commentAdapter;
    private Utils utils;

    /**
     * The same status write as the other screens use; it needs a signed-in user.
     */
    private void updateStatus(String status) {
        DatabaseReference userRef = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> statusMap = new HashMap<>();
        statusMap.put("status", status);
        userRef.updateChildren(statusMap);
    }

    /**
     * A player of this event keeps this device's token under groupNotification/<Event_Id>/Tokens,
     * keyed by uid, so that ViewAllComments can notify the group.
     */
    private void saveGroupToken() {
        // setValue replaces any token stored earlier for this uid under the event.
        Token token = new Token(FirebaseInstanceId.getInstance().getToken());
        Utils.rootRef.child("groupNotification").child(eventId).child("Tokens")
                .child(Utils.auth.getCurrentUser().getUid()).setValue(token);
    }

    private void parseEvent(String response) {
        try {
            // Cleared inside the try, so a repeated response does not duplicate players.
            players.clear();
            // Expected shape: Details.event_details holds the event fields, and
            // Details.user_details holds one object per player.
            JSONObject details = new JSONObject(response).getJSONObject("Details");
            JSONObject event = details.getJSONObject("event_details");
            JSONArray users = details.getJSONArray("user_details");

            getSupportActionBar().setTitle(event.getString("Event_title"));
            gameView.setText(event.getString("Game"));
            dateTimeView.setText(event.getString("Date") + ", " + event.getString("Time"));
            durationView.setText(event.getString("Duration"));
            groundView.setText(event.getString("Ground_Name"));
            descriptionView.setText(event.getString("Event_description"));

            // Set when any player's Player_Id equals the PlayerID preference read through Utils.
            boolean joined = false;
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                players.add(new PlayerList(user.getString("Name"), user.getString("Player_Id"),
                        user.getString("Image_url"), eventId));
                if (user.getString("Player_Id").equals(utils.getPreference("PlayerID"))) {
                    joined = true;
                }
            }
            // The null check stops saveGroupToken, which reads the current uid, from running while
            // signed out.
            if (joined && Utils.auth.getCurrentUser() != null) {
                saveGroupToken();
            }

            // Besides the players, the adapter gets the event's own Player_id and Event_status
            // from event_details.
            playerList.setAdapter(new PlayerListAdapter(this, players, event.getString("Player_id"),
                    event.getString("Event_status")));

            // The details appear only after a full parse, so a JSON error leaves the shimmer
            // running and the container hidden.
            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);
            dataContainer.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Log.d(TAG, "Exception :" + e.toString());
            e.printStackTrace();
        }
    }

    private void loadEvent() {
        StringRequest request = new StringRequest(Request.Method.GET, eventUrl.concat(eventId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseEvent(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On error the shimmer stops but the data container stays hidden, so only the
                // toast tells the user what happened.
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
                Toast.makeText(GameDetails.this, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
        Utils.getRequestQueue(this).add(request);
    }

    /**
     * Newest first, so the adapter's six rows are the latest comments.
     */
    private void loadComments() {
        // Fires once with the current data and again on every change below the node, and each time
        // it rebuilds the whole list.
        Utils.rootRef.child("event_discussion").child(eventId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                comments.clear();
                for (DataSnapshot post : dataSnapshot.getChildren()) {
                    // Inserting at index 0 reverses Firebase's key order, so children a, b, c
                    // become c, b, a.
                    comments.add(0, post.getValue(GroupComment.class));
                }
                // The adapter holds the comments list itself, so notifying it is enough.
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "dB Error" + databaseError.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);

        Toolbar toolbar = findViewById(R.id.game_toolbar);
        Drawable back = getResources().getDrawable(R.drawable.ic_back);
        back.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(back);

        shimmerLayout = findViewById(R.id.shimmerLayout);
        dataContainer = findViewById(R.id.data_container);
        gameView = findViewById(R.id.tv_game);
        dateTimeView = findViewById(R.id.tv_date_time);
        durationView = findViewById(R.id.tv_duration);
        groundView = findViewById(R.id.tv_ground);
        descriptionView = findViewById(R.id.tv_description);
        allCommentsView = findViewById(R.id.tv_all_comments);
        playerList = findViewById(R.id.player_list);
        commentList = findViewById(R.id.comment_list);

        utils = new Utils(this);
        eventId = getIntent().getStringExtra("Event_Id");

        // Players scroll horizontally and comments vertically.
        playerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        commentAdapter = new GroupCommentAdapter(comments, this);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setAdapter(commentAdapter);

        // The event request and the comment listener start together, and their results may arrive
        // in either order.
        shimmerLayout.startShimmerAnimation();
        loadEvent();
        loadComments();

        groundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameDetails.this, GroundDetails.class);
                // The ground screen receives the event id, not a ground id.
                intent.putExtra("Event_Id", eventId);
                startActivity(intent);
            }
        });

        allCommentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameDetails.this, ViewAllComments.class);
                // ViewAllComments reads the key eventID, not the Event_Id used for GroundDetails.
                intent.putExtra("eventID", eventId);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lists that pass "from" are returned to; otherwise (map cards, notifications) the map
        // opens, reusing the one already in the task.
        if (item.getItemId() == android.R.id.home) {
            if (!getIntent().hasExtra("from")) {
                // If no MapsActivity is in the task, CLEAR_TOP simply starts a new one.
                startActivity(new Intent(this, MapsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the placeholder animation while the screen is not in front.
        shimmerLayout.stopShimmerAnimation();
        updateStatus("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatus("online");
    }
}
