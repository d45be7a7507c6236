/*
 * Shows one discussion post stored at event_discussion/<EventID>/<PushKey>, lists its replies and
 * lets the signed-in user add replies. onCreate reads the post once to fill the header views and
 * builds the Replies reference. onStart attaches the replies listener that rebuilds the list, and
 * onStop detaches it. Posting pushes a reply under Replies, then reads the post to find its author
 * and notifies that author over FCM unless the author is the current user. onResume and onPause
 * write online and offline to the user's status.
 */
package im.vtt.gamerz.Activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Adapter.ReplayViewAdapter;
import im.vtt.gamerz.Interface.APIServices;
import im.vtt.gamerz.Model.GroupComment;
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
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentReplyActivity extends AppCompatActivity {
    private static final String TAG = CommentReplyActivity.class.getSimpleName();
    private CircleImageView profileImage;
    private TextView dateView;
    private TextView userNameView;
    private TextView messageView;
    private ImageView favouriteIcon;
    private RecyclerView replyList;
    private ImageView sendButton;
    private TextView favCountView;
    private LinearLayoutManager layoutManager;
    /**
     * Kept as a field so the post-author read in postReply can pass the text to the notification;
     * it is read when that callback runs.
     */
    private String replyText;
    private String eventId;
    private DatabaseReference repliesRef;
    private DatabaseReference replyRef;
    /**
     * Key of the discussion post from the "PushKey" extra; it builds the post paths and is stored
     * as PreviousKey in each reply and passed in the notification data.
     */
    private String pushKey;
    private EditText replyInput;
    private ReplayViewAdapter replyAdapter;
    private DatabaseReference discussionRef;
    /**
     * Shared with ReplayViewAdapter and rebuilt in place by each replies snapshot.
     */
    private ArrayList<GroupComment> comments = new ArrayList<>();
    private APIServices apiService;
    /**
     * Set to true in postReply before the author read, then checked and cleared in that read's
     * callback.
     */
    private boolean replying = false;
    /**
     * Attached in loadReplies and detached in onStop.
     */
    private ValueEventListener repliesListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply);

        Toolbar replyToolbar = findViewById(R.id.reply_toolbar);
        profileImage = findViewById(R.id.user_profileImage);
        dateView = findViewById(R.id.tv_Date);
        userNameView = findViewById(R.id.userName);
        messageView = findViewById(R.id.show_messages);
        favouriteIcon = findViewById(R.id.favourite_comment);
        favCountView = findViewById(R.id.fav_count);

        replyList = findViewById(R.id.reply_comment_List);
        sendButton = findViewById(R.id.send_reply);
        replyInput = findViewById(R.id.enter_reply);


        layoutManager = new LinearLayoutManager(CommentReplyActivity.this);

        replyList.setHasFixedSize(true);
        replyList.setLayoutManager(layoutManager);

        replyAdapter = new ReplayViewAdapter(this, comments);


        // Tints the close icon white and uses it as the up indicator, so the home action below
        // reads as a close button.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close);
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        setSupportActionBar(replyToolbar);
        getSupportActionBar().setTitle("Post Reply");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        eventId = getIntent().getStringExtra("EventID");
        pushKey = getIntent().getStringExtra("PushKey");

        // Both extras are needed here to build the post path that the header read, the replies
        // reference and postReply depend on.
        discussionRef = Utils.database.getReference("event_discussion").child(eventId).child(pushKey);

        Log.d(TAG, "Reference Link :" + discussionRef.toString());

        apiService = Client.getClient("https://fcm.googleapis.com/").create(APIServices.class);

        // A single read of the post. It expects time, username, message and fav_count children,
        // since each is turned into text with toString.
        discussionRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Glide.with(getApplicationContext())
                        .load(dataSnapshot.child("image").getValue())
                        .into(profileImage);

                dateView.setText(dataSnapshot.child("time").getValue().toString());

                userNameView.setText(dataSnapshot.child("username").getValue().toString());

                messageView.setText(dataSnapshot.child("message").getValue().toString());

                favCountView.setText(dataSnapshot.child("fav_count").getValue().toString());

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Built in onCreate so it exists before onStart calls loadReplies and before onStop
        // detaches from it.
        repliesRef = discussionRef.child("Replies");


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                postReply();
            }
        });


    }

    /**
     * Merges only the "status" child into the signed-in user's Users node.
     */
    private void updateStatus(String status) {
        DatabaseReference mUserDBRef = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        mUserDBRef.updateChildren(map);


    }

    /**
     * Reads the author's token at Tokens/<userId>. It sends nothing when no token is stored or
     * when the author is the signed-in user, so replying to one's own post triggers no
     * notification. The title is the replier's display name followed by " Replied on your post".
     */
    private void sendReplyNotification(final String userId, final String username, final String message) {


        DatabaseReference tokens = Utils.database.getReference("Tokens");


        tokens.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Token token = dataSnapshot.getValue(Token.class);

                if (token != null && !userId.equals(Utils.auth.getCurrentUser().getUid())) {

                    String title = Utils.auth.getCurrentUser().getDisplayName() + " Replied on your post";

                    Data data = new Data(Utils.auth.getCurrentUser().getUid(), R.drawable.round_icon, message, title, token.getToken(), eventId, pushKey, null);

                    Sender sender = new Sender(data, token.getToken());

                    apiService.sendMessage(sender).enqueue(new Callback<MyResponse>() {
                        @Override
                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {

                            if (response.code() == 200) {
                                int success = response.body().success;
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
     * Posts the trimmed input as a new reply under the post's Replies node, stamped with a
     * default-locale date ("MMM dd,yyyy") and 12-hour time ("hh:mm a", e.g. 02:30 PM). It then
     * reads the post to notify its author. Whitespace-only input shows a toast instead.
     */
    private void postReply() {

        replyText = replyInput.getText().toString();
        String uid = Utils.auth.getCurrentUser().getUid();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat currentDate = new SimpleDateFormat("MMM dd,yyyy");
        String saveDate = currentDate.format(calendar.getTime());

        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        String saveTime = currentTime.format(calendar.getTime());
        String userImage = Utils.auth.getCurrentUser().getPhotoUrl().toString();
        String username = (Utils.auth.getCurrentUser().getDisplayName());


        if (!TextUtils.isEmpty(replyText.trim())) {

            replying = true;

            // push() creates the reply's unique key; the same key is also stored inside the reply
            // as pushKey.
            replyRef = repliesRef.push();

            String replyKey = replyRef.getKey();

            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put("message", replyText.trim());
            messageMap.put("type", "text");
            messageMap.put("from", uid);
            messageMap.put("date", saveDate);
            messageMap.put("time", saveTime);
            messageMap.put("username", username);
            messageMap.put("image", userImage);
            messageMap.put("pushKey", replyKey);
            // isSelected is stored as the string "false", while fav_count starts as the number 0.
            messageMap.put("isSelected", "false");
            messageMap.put("EventID", eventId);
            messageMap.put("fav_count", 0);
            messageMap.put("PreviousKey", pushKey);

            replyInput.setText("");

            Log.d(TAG, "Replies Ref :" + replyRef);

            // Writing to the freshly pushed child creates it; a failure is only logged.
            replyRef.updateChildren(messageMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Log.d(TAG, "dB Error" + databaseError.getMessage());
                    }
                }
            });


            // The same post path as discussionRef, read again to get the author's uid from the
            // deserialized GroupComment.
            DatabaseReference postRef = Utils.database.getReference("event_discussion").child(eventId).child(pushKey);
            postRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    final GroupComment post = dataSnapshot.getValue(GroupComment.class);

                    if (replying) {

                        sendReplyNotification(post.getFrom(), post.getUsername(), replyText);

                    }

                    replying = false;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            Toast.makeText(CommentReplyActivity.this, "Enter comments", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Attaches a listener to Replies. Each snapshot clears and refills the shared list, refreshes
     * and re-sets the adapter, and scrolls to the last reply.
     */
    private void loadReplies() {

        try {
            repliesListener = repliesRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    comments.clear();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        GroupComment message = snapshot.getValue(GroupComment.class);
                        comments.add(message);

                    }
                    replyAdapter.notifyDataSetChanged();
                    replyList.setAdapter(replyAdapter);
                    replyList.scrollToPosition(comments.size() - 1);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button carries the white close icon set in onCreate and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateStatus("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateStatus("online");
    }

    /**
     * onStart runs on every return to the foreground, so loadReplies is called again each time the
     * screen becomes visible; onStop removes its listener.
     */
    @Override
    protected void onStart() {

        loadReplies();

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the listener that onStart attached, so only one replies listener is active
        // while the screen is visible.
        repliesRef.removeEventListener(repliesListener);
    }
}
