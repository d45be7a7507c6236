/*
 * Shows a player's mutual contacts in a list. onCreate sets up the toolbar and views, starts the
 * shimmer placeholder and sends one Volley GET for the player_id extra. The response is parsed
 * into the shared contacts list, which goes to a new ContactAdapter. The empty view and shimmer
 * are then set from the outcome. Separately, the online or offline status under Users/<uid>
 * follows the resume and pause lifecycle.
 */
package im.vtt.gamerz.Activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DatabaseReference;

import im.vtt.gamerz.Adapter.ContactAdapter;
import im.vtt.gamerz.Model.ContactItems;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the mutual contacts of the player named by the player_id extra; a row opens ChatActivity.
 */
public class ContactChatActivity extends AppCompatActivity {

    private ArrayList<ContactItems> contacts = new ArrayList<>();
    private RecyclerView contactList;
    private TextView emptyView;
    private ShimmerFrameLayout shimmerLayout;

    private void updateStatus(String status) {
        // Requires a signed-in Firebase user, because getCurrentUser() is used without a check.
        DatabaseReference userRef = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> statusMap = new HashMap<>();
        statusMap.put("status", status);
        // updateChildren changes only the status key and leaves the rest of the user node
        // untouched.
        userRef.updateChildren(statusMap);
    }

    private void loadContacts(String playerId) {
        // The JSON response is expected to hold a total_detail object with a Mutual_contacts array
        // of one object per contact.
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.example/php/Player_Info.php?playerid=" + playerId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared first, so a repeated response replaces the rows instead of
                        // appending to them.
                        contacts.clear();
                        try {
                            // A missing key throws, and the catch below only prints it, so the
                            // shimmer keeps running and the empty view stays hidden.
                            JSONArray contactArray = new JSONObject(response).getJSONObject("total_detail").getJSONArray("Mutual_contacts");
                            for (int i = 0; i < contactArray.length(); i++) {
                                JSONObject contact = contactArray.getJSONObject(i);
                                // All five fields are read as strings, and one contact missing any
                                // of them stops the whole list.
                                contacts.add(new ContactItems(contact.getString("u_id"), contact.getString("Player_name"),
                                        contact.getString("Player_id"), contact.getString("Image"), contact.getString("Mobile_no")));
                            }
                            // A fresh adapter is set for each response instead of notifying an
                            // existing one.
                            contactList.setAdapter(new ContactAdapter(ContactChatActivity.this, contacts));
                            // An empty array shows the no-contacts text, and any contacts hide it.
                            emptyView.setVisibility(contacts.size() == 0 ? View.VISIBLE : View.GONE);
                            shimmerLayout.stopShimmerAnimation();
                            shimmerLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network or server error looks the same to the user as having no contacts.
                emptyView.setVisibility(View.VISIBLE);
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
            }
        });
        Utils.getRequestQueue(this).add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_chat);

        Toolbar toolbar = findViewById(R.id.contact_toolbar);
        Drawable back = getResources().getDrawable(R.drawable.ic_back);
        back.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.contacts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(back);

        contactList = findViewById(R.id.contact_list);
        emptyView = findViewById(R.id.tv_no_contacts);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        contactList.setLayoutManager(new LinearLayoutManager(this));

        // The shimmer runs from here until the response or error handler stops it.
        shimmerLayout.startShimmerAnimation();
        loadContacts(getIntent().getStringExtra("player_id"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply closes this screen and returns to whichever screen opened it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Status goes offline on every pause and online on every resume, so moving between screens
        // that do the same flips it briefly.
        updateStatus("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatus("online");
    }
}
