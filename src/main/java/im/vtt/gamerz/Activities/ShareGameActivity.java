/*
 * Lists the mutual contacts that a web service returns for the player named in the launching
 * intent. It also spreads a short link to an event, either through any app that accepts plain text
 * or as a chat message to the contacts held in the shared Utils.selectedContacts list. onCreate
 * starts loadContacts and createShareLink side by side; shareMessage stays null until the link
 * task succeeds, and the forward action refuses to send while it is null or empty. Forwarding runs
 * sendToContacts, then sendMessage once per pick, which writes the message to both users' threads
 * and, after a one-time read of the user's node, hands off to notifyTokens for the push
 * notification. The user's status is set online in onResume and offline in onPause.
 */
package im.vtt.gamerz.Activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import im.vtt.gamerz.Adapter.ShareGameAdapter;
import im.vtt.gamerz.Interface.APIServices;
import im.vtt.gamerz.Model.ContactItems;
import im.vtt.gamerz.Model.Users;
import im.vtt.gamerz.Notification.Client;
import im.vtt.gamerz.Notification.Data;
import im.vtt.gamerz.Notification.MyResponse;
import im.vtt.gamerz.Notification.Sender;
import im.vtt.gamerz.Notification.Token;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareGameActivity extends AppCompatActivity {
    private static final String TAG = "ShareGameActivity";

    /**
     * Set in onCreate from the intent extras PlayerID, event_id and from, plus the signed-in uid;
     * source only decides how the home button behaves, and shareMessage is filled by
     * createShareLink once the short link exists.
     */
    private String playerId, eventId, source, userId, shareMessage;
    private APIServices apiServices;
    /**
     * rootRef is the shared Utils.rootRef; relevantChatRef starts at the database root and each
     * sendMessage points it at the current user's Relevant Chat node.
     */
    private DatabaseReference rootRef, relevantChatRef, chatHistoryRef;
    private RecyclerView contactList;
    /**
     * Refilled in place by each loadContacts reply; the adapter is built over this same list.
     */
    private ArrayList<ContactItems> contacts = new ArrayList<>();
    private ShareGameAdapter adapter;
    /**
     * Captured in onCreateOptionsMenu; loadContacts hides it when the reply lists no contacts.
     */
    private MenuItem forwardItem;
    /**
     * The contact being sent to at the moment; sendToContacts writes it before each sendMessage
     * call.
     */
    private String receiverId;
    /**
     * Set before each sendMessage call, which keeps its value for its user snapshot callback; the
     * callback clears it. A notification goes out only for a send made while it was true.
     */
    private boolean sendPending = false;
    private RelativeLayout emptyState;
    private ShimmerFrameLayout shimmerLayout;

    /**
     * updateChildren writes only the status child of the user's node and leaves the rest;
     * getCurrentUser is dereferenced, so a signed-in user is required.
     */
    private void setStatus(String status) {
        DatabaseReference userRef = Utils.rootRef.child("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> statusUpdate = new HashMap<>();
        statusUpdate.put("status", status);
        userRef.updateChildren(statusUpdate);
    }

    /**
     * Reads once every token stored for uId under "Tokens" and posts one notification per token. gId
     * is not read here. Each 200 reply clears the shared contact selection and returns to the map
     * screen already in the task.
     */
    private void notifyTokens(final String uId, final String gId, final String message) {

        // orderByKey().equalTo(uId) matches the child of Tokens whose key is uId, and keys are
        // unique, so the loop below runs once or not at all; no stored token means no notification
        // and no return to the map.
        Query tokenQuery = FirebaseDatabase.getInstance().getReference().child("Tokens").orderByKey().equalTo(uId);
        tokenQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                    Token token = postSnapShot.getValue(Token.class);

                    // The notification text is the sender's display name, then ': ', then the
                    // message, so with shareMessage set it reads like '<name>: Visit the following
                    // event: <short link>'.
                    Data data = new Data(ShareGameActivity.this.userId, R.drawable.round_icon, Utils.auth.getCurrentUser().getDisplayName() + ": " + message, "New Message", uId, null, null, null);
                    Sender sender = new Sender(data, token.getToken());
                    ShareGameActivity.this.apiServices.sendMessage(sender).enqueue(new Callback<MyResponse>() {
                        @Override
                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                            // Only an HTTP 200 acts; other codes and onFailure do nothing, so the
                            // selection is kept and the user stays on this screen.
                            if (response.code() == 200) {
                                int status = response.body().success;
                                Utils.selectedContacts.clear();
                                // With CLEAR_TOP and SINGLE_TOP, a MapsActivity already in the
                                // task receives this intent and the activities above it, this one
                                // included, are finished, rather than a second map being stacked.
                                Intent i = new Intent(ShareGameActivity.this, MapsActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);
                            }
                        }

                        @Override
                        public void onFailure(Call<MyResponse> call, Throwable t) {

                        }
                    });

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private String buildShareLink(String param) {
        String link = "eventid=" + param;
        String domainName = "https://links.example/";
        String youLink = "https://app.example/?";
        String packageName = "im.vtt.gamerz";
        String finalLink = domainName + "?link=" + youLink + link + "&apn=" + packageName + "&st=Spread+the+word+about+Gamerz&sd=Interested+in+playing+but+cannot+find+a+player+or+club+nearby&utm_source=AndroidApp";

        Log.wtf(TAG, "Source URL :" + finalLink);
        return finalLink;
    }

    /**
     * Fetches mutual contacts for playerId. The reply must hold total_detail.Mutual_contacts, and
     * each entry needs u_id, Player_name, Player_id, Image and Mobile_no. A missing key throws
     * into the catch after the list was cleared, so neither branch's view changes run. A network
     * error shows the empty state, as an empty list does.
     */
    private void loadContacts() {
        // playerId is appended to the query as is. Volley delivers both listeners on the main
        // thread, which is why they change views directly.
        StringRequest request = new StringRequest(Request.Method.GET, "https://app.example/php/Player_Info.php?playerid=" + playerId, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                contacts.clear();
                try {
                    JSONObject main = new JSONObject(response);
                    JSONObject sub = main.getJSONObject("total_detail");
                    JSONArray contactArray = sub.getJSONArray("Mutual_contacts");

                    // An empty array shows the empty-state view, hides the list and the forward
                    // action, and stops the shimmer placeholder.
                    if (contactArray.length() == 0) {
                        emptyState.setVisibility(View.VISIBLE);
                        contactList.setVisibility(View.GONE);
                        forwardItem.setVisible(false);
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                    } else {
                        for (int i = 0; i < contactArray.length(); i++) {
                            JSONObject contacts_List = contactArray.getJSONObject(i);
                            String FB_ID = contacts_List.getString("u_id");
                            String name = contacts_List.getString("Player_name");
                            String PlayerID = contacts_List.getString("Player_id");
                            String img_url = contacts_List.getString("Image");
                            String mobile_number = contacts_List.getString("Mobile_no");


                            // Constructor order is u_id, Player_name, Player_id, Image, Mobile_no;
                            // each value is read with getString, so a number in the reply is
                            // turned into its text.
                            contacts.add(new ContactItems(FB_ID, name, PlayerID, img_url, mobile_number));
                        }
                        Log.wtf(this.getClass().getSimpleName(), "Size of contact list" + String.valueOf(contacts.size()));
                        // A new adapter is made for every non-empty reply, over the same contacts
                        // list.
                        adapter = new ShareGameAdapter(ShareGameActivity.this, contacts);
                        contactList.setAdapter(adapter);
                        emptyState.setVisibility(View.GONE);
                        contactList.setVisibility(View.VISIBLE);
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                emptyState.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.GONE);
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
            }
        });
        // The request is only queued here; onCreate returns before either listener runs.
        Utils.getRequestQueue(this).add(request);
    }

    /**
     * receiverId is a field that each pass overwrites before calling sendMessage. sendMessage
     * reads it immediately and keeps a copy for its asynchronous callback.
     */
    private void sendToContacts() {
        // Each pass sends one message: with three picks, sendMessage runs three times and three
        // user reads are queued.
        if (Utils.selectedContacts.size() > 0) {
            for (int i = 0; i < Utils.selectedContacts.size(); i++) {
                receiverId = Utils.selectedContacts.get(i).getUserId();
                this.sendPending = true;
                sendMessage();
            }
        } else {
            // Nothing is selected, so only a toast is shown and nothing is written.
            Toast.makeText(this, R.string.please_select_contacts, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 24-hour hours and minutes in the default locale, e.g. 14:05 for five past two in the
     * afternoon; no date is stored with the message.
     */
    private String currentTime() {
        String time;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        time = mdformat.format(calendar.getTime());
        return time;
    }

    private void sendMessage() {

        // shareMessage is read now, and the callback below uses this local, so a later change does
        // not reach a message already sent.
        String message = shareMessage;
        Log.wtf(TAG, "Inside SendMessage");

        // Both sides of the thread: with userId u1 and receiverId r2 the copies go to
        // messages/u1/r2 and messages/r2/u1.
        String currentUserRef = "messages/" + userId + "/" + receiverId;
        String chatUserRef = "messages/" + receiverId + "/" + userId;

        relevantChatRef = rootRef.getRoot()
                .child("Relevant Chat")
                .child(userId);
        // push().getKey() only makes a new time-ordered key on the device and writes nothing; that
        // key names the message under both thread paths, so the two copies share one id.
        String push_id = rootRef.child("message")
                .child(userId).child(receiverId).push().getKey();

        Map messageMap = new HashMap();
        messageMap.put("message", message);
        messageMap.put("seen", false);
        messageMap.put("time", currentTime());
        messageMap.put("type", "text");
        messageMap.put("from", userId);

        Map messageUserMap = new HashMap();
        // Keys are full paths from rootRef, so one updateChildren writes both copies together or
        // neither.
        messageUserMap.put(currentUserRef + "/" + push_id, messageMap);
        messageUserMap.put(chatUserRef + "/" + push_id, messageMap);


        // A failed write is only logged; the notification step below still runs.
        rootRef.updateChildren(messageUserMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Log.d(TAG, "dB Error" + databaseError.getMessage());
                }
            }
        });

        DatabaseReference userRef = Utils.rootRef.child("Users").child(Utils.auth.getCurrentUser().getUid());
        // With picks A then B, sendToContacts has already moved receiverId on to B before the
        // first callback fires, yet that callback still notifies A through this copy.
        final String receiver = receiverId;
        final boolean pending = sendPending;
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Users user = dataSnapshot.getValue(Users.class);

                // Only a send requested through sendToContacts notifies, once: the listener takes a
                // single snapshot.
                if (pending) {
                    notifyTokens(receiver, user.getUid(), message);
                }
                sendPending = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * The long link from buildShareLink is shortened by the Dynamic Links service. The listener is
     * bound to this activity, so it is dropped when the activity stops. On failure shareMessage
     * stays null and the forward action refuses to send.
     */
    private void createShareLink() {
        Log.d(TAG, "CreateShareLink :" + eventId);
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(buildShareLink(eventId)))
                .buildShortDynamicLink().addOnCompleteListener(ShareGameActivity.this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    Uri shortLink = task.getResult().getShortLink();
                    Uri flowchartLink = task.getResult().getPreviewLink();
                    // The short link is wrapped in a fixed sentence, and this text is what both
                    // share actions send.
                    shareMessage = "Visit the following event: " + shortLink.toString();
                    Log.d(TAG, shortLink.toString());
                    // The preview link is only logged.
                    Log.d(TAG, flowchartLink.toString());
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Views are bound and the shimmer started before the async loads begin, since both load
     * callbacks change those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_game);

        Toolbar mToolbar = findViewById(R.id.shareToolbar);

        contactList = findViewById(R.id.shareContactList);
        emptyState = findViewById(R.id.no_data_container);

        shimmerLayout = findViewById(R.id.shimmerLayout);
        shimmerLayout.startShimmerAnimation();


        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close);
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.share_with);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        playerId = getIntent().getStringExtra("PlayerID");
        eventId = getIntent().getStringExtra("event_id");
        source = getIntent().getStringExtra("from");
        // Picks left in the shared selection from an earlier screen are dropped, so only contacts
        // picked here get the link.
        Utils.selectedContacts.clear();


        rootRef = Utils.rootRef;

        // keepSynced(true) keeps the local cache of this location up to date even when no listener
        // is attached.
        rootRef.keepSynced(true);
        relevantChatRef = FirebaseDatabase.getInstance().getReference();

        userId = Utils.auth.getCurrentUser().getUid();

        chatHistoryRef = rootRef.child("ChatHistory").child(userId);

        Log.d(TAG, "Database RefHistory " + chatHistoryRef.toString());

        // Retrofit client at the FCM base URL; APIServices declares the sendMessage call that
        // notifyTokens uses.
        apiServices = Client.getClient("https://fcm.googleapis.com/").create(APIServices.class);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        contactList.setLayoutManager(layoutManager);
        contactList.setHasFixedSize(true);
        loadContacts();
        // Runs alongside loadContacts; either may finish first.
        createShareLink();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_game, menu);
        // forwardItem exists only from here on; loadContacts uses it when the reply is empty.
        forwardItem = menu.findItem(R.id.ic_forward);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareIntent;
        Intent intent;
        if (item.getItemId() == android.R.id.home) {
            // With a from extra, home acts as back; without one, MapsActivity is started with no
            // flags and this screen stays under it.
            if (source != null) {
                onBackPressed();
            } else {
                intent = new Intent(ShareGameActivity.this, MapsActivity.class);
                startActivity(intent);
            }
        } else if (item.getItemId() == R.id.ic_share) {
            // Hands the share text to any app that accepts plain text.
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        } else if (item.getItemId() == R.id.ic_forward) {
            // A link that is empty or not yet created is refused with a toast, so no blank
            // messages are written.
            if (shareMessage != null && !shareMessage.equals("")) {
                sendToContacts();


            } else {
                Toast.makeText(this, "Can't send Empty message", Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG, "Share Link :" + shareMessage);


        }
        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        shimmerLayout.stopShimmerAnimation();
        // Marks the user offline whenever this screen leaves the foreground, including on the way
        // to another screen of the app.
        setStatus("offline");

    }

    @Override
    protected void onResume() {
        super.onResume();
        shimmerLayout.startShimmerAnimation();
        // Marks the user online on each return to the foreground, including right after onCreate.
        setStatus("online");
    }
}
