/*
 * Shows a one-to-one chat between the signed-in user and the user whose uid arrives as the
 * "userid" extra. A listener on that user's Users node fills the toolbar with their name and
 * online status. Each of its snapshots runs a privacy request whose result picks the avatar and
 * then starts the single messages listener, which rebuilds the list and switches the empty,
 * loading and list views. Sending writes one message map under both users' message paths in one
 * updateChildren call. It then records the peer in ChatHistory and, after reading the sender's own
 * Users node, pushes a notification to the peer's device tokens through the FCM service. onResume
 * and onPause write online and offline to the signed-in user's status, and onDestroy detaches both
 * listeners.
 */
package im.vtt.gamerz.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Adapter.MessageAdapter;
import im.vtt.gamerz.Interface.APIServices;
import im.vtt.gamerz.Model.Messages;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends AppCompatActivity {
    private static final String TAG = ChatActivity.class.getSimpleName();
    private String userId;
    private DatabaseReference database;
    private EditText messageInput;
    private RecyclerView messageList;
    /**
     * Shared with MessageAdapter: each messages snapshot clears and refills this same list
     * instance, so notifyDataSetChanged is enough to redraw it; the menu's clear action also wraps
     * this same list in a new adapter.
     */
    private final List<Messages> messages = new ArrayList<>();
    private String currentUserId;
    /**
     * Player id of the peer from the "toPlayerID" extra; when it is null the toolbar click is not
     * wired and no ChatHistory entry is written after a send.
     */
    private String playerId;
    private MessageAdapter messageAdapter;
    /**
     * Set to true just before the sender's Users node is read in sendMessage, then checked and
     * cleared in that read's callback.
     */
    private boolean sendPending = false;
    private CircleImageView chatUserImage;
    /**
     * Points at ChatHistory/<currentUserId>; each peer is stored as a child keyed by the peer's
     * uid.
     */
    private DatabaseReference chatHistoryRef;
    private String userName;
    private String userImage;
    private TextView titleView;
    private TextView statusView;
    private TextView statusTitleView;
    private DatabaseReference relevantChatRef;
    private Utils utils;
    private APIServices apiService;
    private SpinKitView loadingView;
    private String privacyImage;
    /**
     * Kept so onDestroy can detach them; a non-null messagesListener also tells loadMessages that
     * the messages listener is already attached.
     */
    private ValueEventListener headerListener, messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar chat_toolbar = findViewById(R.id.chat_toolbar);

        setSupportActionBar(chat_toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        utils = new Utils(ChatActivity.this);
        titleView = findViewById(R.id.title_name);

        statusView = findViewById(R.id.tv_status);
        statusTitleView = findViewById(R.id.sts_title_name);


        chatUserImage = findViewById(R.id.Chatuser_image);


        messageInput = findViewById(R.id.chat_message_view);
        ImageView chat_send = findViewById(R.id.chat_send);
        messageList = findViewById(R.id.chat_preview_list);

        TextView chat_noMessage = findViewById(R.id.no_message_textView);
        // The text is set once here; only the visibility of no_message_container changes later, in
        // the messages listener.
        showEmptyMessage(chat_noMessage);

        messageAdapter = new MessageAdapter(messages, ChatActivity.this);


        final LinearLayoutManager messageLayoutManager = new LinearLayoutManager(this);
        messageList.setHasFixedSize(true);
        messageList.setLayoutManager(messageLayoutManager);
        // Fills the list from the bottom, so a short conversation sits just above the input box,
        // as chat screens usually do.
        messageLayoutManager.setStackFromEnd(true);

        loadingView = findViewById(R.id.spin_kit);
        // The list stays hidden behind the spinner until the first messages snapshot arrives and
        // swaps them.
        messageList.setVisibility(View.GONE);

        messageList.setAdapter(messageAdapter);
        messageList.scrollToPosition(messages.size() - 1);


        database = FirebaseDatabase.getInstance().getReference();
        // On the root reference this asks the client to keep the whole database tree synced in its
        // local cache.
        database.keepSynced(true);

        relevantChatRef = FirebaseDatabase.getInstance().getReference();

        // The peer's uid; it builds the Users, messages and ChatHistory paths, and onDestroy uses
        // it again to detach the header listener.
        userId = getIntent().getStringExtra("userid");
        Log.d(TAG, "Privacy :" + getIntent().getStringExtra("mImagePrivacy"));

        playerId = getIntent().getStringExtra("toPlayerID");

        // requireNonNull throws a NullPointerException here when Utils.auth.getCurrentUser() is null, before
        // any database path is built from it.
        currentUserId = Objects.requireNonNull(Utils.auth.getCurrentUser()).getUid();
        chatHistoryRef = database.child("ChatHistory").child(currentUserId);
        Log.d(TAG, "Database RefHistory " + chatHistoryRef.toString());
        // Retrofit service bound to the FCM base URL; sendNotification posts each notification
        // through it.
        apiService = Client.getClient("https://fcm.googleapis.com/").create(APIServices.class);

        DatabaseReference userRef = database.child("Users").child(userId);
        userRef.keepSynced(true);
        Log.d(TAG, "userRef :" + userRef);

        // Fires once with the current data and again on every change to the peer's Users node, and
        // each firing calls loadPrivacy, so each change sends a new privacy request.
        headerListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing name or image makes getValue() return null, and toString then throws
                // into the catch below; the header stays as it was and loadPrivacy is not reached
                // for that snapshot.
                try {
                    userName = dataSnapshot.child("name").getValue().toString();
                    Log.d(TAG, "chat_Username :" + userName);
                    userImage = dataSnapshot.child("image").getValue().toString();
                    Log.d(TAG, "chat_UserImage :" + userImage);


                    if (dataSnapshot.child("status").getValue() != null) {

                        // The stored value is compared with the string "online"; any other value,
                        // such as "offline", falls to the branch that shows only the name.
                        if (dataSnapshot.child("status").getValue().equals("online")) {
                            String userStatus = dataSnapshot.child("status").getValue().toString();

                            showStatus(userStatus);

                        } else {

                            showUserName();
                        }


                    } else {

                        showUserName();
                    }


                    loadPrivacy();

                    Log.d(TAG, "Test Path" + chatHistoryRef.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        if (playerId != null) {
            chat_toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userIntent = new Intent(ChatActivity.this, DetailsActivity.class);
                    userIntent.putExtra("Player_Id", playerId);
                    startActivity(userIntent);

                }
            });
        }

        chat_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();

            }
        });
    }


    /**
     * Builds the two-line empty-state text: a bold first line at 0.9 of the normal size and a
     * second line at 0.7.
     */
    private void showEmptyMessage(TextView mView) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        String firstLine = "No message yet to show";
        SpannableString firstLineSpan = new SpannableString(firstLine);
        firstLineSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, firstLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstLineSpan.setSpan(new RelativeSizeSpan(0.9f), 0, firstLine.length(), 0);

        // The line separator sits at the start of the second span, so the break itself also falls
        // inside the 0.7 size span.
        String secondLine = System.getProperty("line.separator") + "Start chating with your buddy";
        SpannableString secondLineSpan = new SpannableString(secondLine);
        secondLineSpan.setSpan(new RelativeSizeSpan(.7f), 0, secondLine.length(), 0);

        builder.append(firstLineSpan);
        builder.append(secondLineSpan);

        mView.setText(builder, TextView.BufferType.SPANNABLE);
    }


    /**
     * Status mode: the name moves to statusTitleView beside the status text, and the plain title
     * is hidden; showUserName below is the reverse.
     */
    private void showStatus(String userStatus) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(userStatus);
        statusTitleView.setVisibility(View.VISIBLE);
        statusTitleView.setText(userName);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Name-only mode for any status other than "online", or no status at all; it hides both
     * status-mode views.
     */
    private void showUserName() {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(userName);
        statusTitleView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
    }

    /**
     * Asks the privacy endpoint about the signed-in player (PlayerID preference) and the peer
     * ("toPlayerID" extra) to choose the avatar. The response must hold a "privacy_info" object
     * with a "privacy_image" string. Every outcome, whether success, parse failure or network
     * error, ends in loadMessages.
     */
    private void loadPrivacy() {

        String mUrl = "https://app.example/php/privacy.php?player_id=" + utils.getPreference("PlayerID") + "&target_id=" + getIntent().getStringExtra("toPlayerID");

        Log.d(TAG, "privacy Url :" + mUrl);
        StringRequest mPrivacyRequest = new StringRequest(Request.Method.GET, mUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);


                    JSONObject mPrivacyObject = jsonObject.getJSONObject("privacy_info");

                    privacyImage = mPrivacyObject.getString("privacy_image");

                    // A case-sensitive substring test: any value containing "Invisible" shows the
                    // default account icon, while a value such as "invisible" falls to the Glide
                    // branch.
                    if (privacyImage.contains("Invisible")) {
                        chatUserImage.setImageResource(R.drawable.ic_account);

                    } else {

                        // Loads the image URL stored by the header listener, using the application
                        // context so the request is not bound to this activity's lifecycle.
                        Glide.with(getApplicationContext())
                                .load(userImage)
                                .into(chatUserImage);
                    }

                    // Messages load after the privacy response. A request error or unparseable
                    // JSON loads them too, beside the default icon.
                    loadMessages();

                } catch (Exception e) {
                    e.printStackTrace();
                    loadMessages();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                loadMessages();
            }
        });
        // Volley delivers both listeners above on the main thread, so they can update views
        // directly.
        Utils.getRequestQueue(ChatActivity.this).add(mPrivacyRequest);
    }


    /**
     * Attaches the one messages listener on messages/<currentUserId>/<userId>, the same path
     * sendMessage writes as the sender's copy. Each snapshot rebuilds the list from scratch in the
     * snapshot's child order, refreshes the adapter and scrolls to the last item.
     */
    private void loadMessages() {
        // Each header snapshot leads here; the one messages listener stays until onDestroy.
        if (messagesListener != null) {
            return;
        }
        int messageSizeLoad = 1;

        Log.d(TAG, "load Messages Size :" + String.valueOf(messageSizeLoad));

        // Same node that the menu's clear action deletes, so a clear produces a snapshot with no
        // children here.
        DatabaseReference mMessagesRef = database.child("messages").child(currentUserId).child(userId);

        messagesListener = mMessagesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                messages.clear();


                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Messages message = snapshot.getValue(Messages.class);
                    messages.add(message);

                }

                Log.d(TAG, "load Messages Size :" + String.valueOf(messages.size()));


                messageAdapter.notifyDataSetChanged();
                messageList.scrollToPosition(messages.size() - 1);

                // For example, after the menu's clear action the node is gone, the snapshot has
                // zero children, and the empty-state container shows again.
                if (messages.size() == 0) {

                    findViewById(R.id.no_message_container).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.no_message_container).setVisibility(View.GONE);
                }


                // The first snapshot replaces the spinner with the list; later snapshots set the
                // same visibilities again, which changes nothing.
                loadingView.setVisibility(View.GONE);
                messageList.setVisibility(View.VISIBLE);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Formats the current time as 24-hour "HH:mm" in the default locale, for example 14:05; the
     * stored value carries no date.
     */
    private String currentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Sends the trimmed input text; empty or whitespace-only input only shows a toast. The message
     * goes to both users' conversation paths, and then the ChatHistory update and the notification
     * run from asynchronous callbacks.
     */
    private void sendMessage() {
        final String message = messageInput.getText().toString().trim();

        if (!TextUtils.isEmpty(message)) {

            // ref is the sender's copy and push_ref the recipient's. Both use the key of keyRef
            // as the child name, so the two copies share one id.
            final String ref = "messages/" + currentUserId + "/" + userId;
            final String push_ref = "messages/" + userId + "/" + currentUserId;

            relevantChatRef = database.getRoot().child("Relevant Chat").child(currentUserId);

            // push() only generates a unique key on the client; nothing is written at keyRef, and
            // only its key is used.
            DatabaseReference keyRef = database.child("message").child(currentUserId).child(userId).push();
            final String pushKey = keyRef.getKey();

            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put("message", message);
            messageMap.put("seen", false);
            messageMap.put("time", currentTime());
            messageMap.put("type", "text");
            messageMap.put("from", currentUserId);


            // The same message is written under both users' conversation paths
            Map<String, Object> messageUserMap = new HashMap<>();
            // With sender A, peer B and key K, this writes messages/A/B/K and messages/B/A/K in
            // one updateChildren call, which Firebase applies as one multi-path update.
            messageUserMap.put(ref + "/" + pushKey, messageMap);
            messageUserMap.put(push_ref + "/" + pushKey, messageMap);

            // The box is cleared before the write completes; a failed write is only logged below.
            messageInput.setText("");

            database.updateChildren(messageUserMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                    if (databaseError != null) {

                        Log.d(TAG, "dB Error" + databaseError.getMessage());
                    }

                    // Runs whether or not the write failed, since the error check above only logs.
                    if (playerId != null && userId != null) {


                        // A single read of ChatHistory/<currentUserId>; its callback performs the
                        // update below once the read returns.
                        chatHistoryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // The entry is keyed by the peer's uid, so repeated sends
                                // overwrite the same child. Name and image are whatever the header
                                // listener last stored.
                                Map<String, Object> userMap = new HashMap<>();
                                userMap.put("username", userName);
                                userMap.put("image", userImage);
                                userMap.put("uid", userId);
                                userMap.put("playerID", playerId);

                                Map<String, Object> chatHistoryUpdate = new HashMap<>();
                                chatHistoryUpdate.put(userId, userMap);

                                chatHistoryRef.updateChildren(chatHistoryUpdate, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w(TAG, "Failed to read value.", databaseError.toException());
                            }
                        });


                    }

                }
            });


            // Set only for a message that is sent, so the Users read started here sees a
            // pending send and an empty box sends nothing.
            sendPending = true;
            // The sender's own Users node, the same uid as currentUserId; the callback
            // deserializes it into Users before notifying.
            DatabaseReference ownUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(Utils.auth.getCurrentUser().getUid());
            ownUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    final Users user = dataSnapshot.getValue(Users.class);
                    if (sendPending) {
                        sendNotification(userId, user.getUid(), message);

                    }
                    sendPending = false;

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else {
            Toast.makeText(ChatActivity.this, R.string.couldnot_send_empty_message, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Looks up the peer's device token under Tokens and sends one FCM message for each matching
     * child. Delivery failures are ignored, and only an HTTP 200 whose body reports a success
     * value other than 1 is logged.
     */
    private void sendNotification(final String userId, final String uid, final String message) {


        DatabaseReference tokens = FirebaseDatabase.getInstance().getReference().child("Tokens");
        // Matching on the key can return at most one child, since keys are unique, so the loop
        // below runs once or, when the peer has no token, not at all.
        Query query = tokens.orderByKey().equalTo(userId);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Token token = snapshot.getValue(Token.class);

                    // The body is the value of Utils.auth.getCurrentUser().getDisplayName(), then ": ", then the message
                    // text; the title is "New Message".
                    Data data = new Data(currentUserId, R.drawable.round_icon, "" + Utils.auth.getCurrentUser().getDisplayName() + ": " + message, "New Message", userId, null, null, utils.getPreference("PlayerID"));

                    Sender sender = new Sender(data, token.getToken());

                    // enqueue runs the call in the background, and Retrofit on Android delivers
                    // the callbacks on the main thread.
                    apiService.sendMessage(sender).enqueue(new Callback<MyResponse>() {
                        @Override
                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {

                            if (response.code() == 200) {
                                if (response.body().success != 1) {
                                    Log.d(TAG, "Response Message :" + response.body().toString());

                                }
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


    /**
     * Inflates the toolbar menu that holds the menu_clear action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_clear_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == android.R.id.home) {
            finish();

        } else if (item.getItemId() == R.id.menu_clear) {
            // Deletes only the sender's copy under messages/<me>/<peer>; the peer's copy under
            // messages/<peer>/<me> is left in place.
            database.child("messages").child(currentUserId).child(userId).setValue(null);
            messages.clear();
            // A new adapter wraps the same, now empty, list; the messages listener will also fire
            // for the deletion.
            messageAdapter = new MessageAdapter(messages, ChatActivity.this);
            messageList.setAdapter(messageAdapter);


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes offline when leaving the screen. A peer's ChatActivity watching this user's Users
     * node then switches its header to the name-only mode.
     */
    @Override
    protected void onPause() {
        super.onPause();
        updateStatus("offline");
    }

    /**
     * Writes online on each return. Because onPause of this screen runs before onResume of the
     * next, moving between screens that both do this ends with online.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateStatus("online");
    }

    /**
     * Detaches both listeners through fresh references to the same paths. headerListener is always
     * set in onCreate, while messagesListener exists only once loadMessages has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.child("Users").child(userId).removeEventListener(headerListener);
        if (messagesListener != null) {
            database.child("messages").child(currentUserId).child(userId).removeEventListener(messagesListener);
        }
    }

    /**
     * updateChildren merges only the "status" child, leaving the other fields of the user's Users
     * node as they are.
     */
    private void updateStatus(String status) {
        DatabaseReference mUserDBRef = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        mUserDBRef.updateChildren(map);


    }


}
