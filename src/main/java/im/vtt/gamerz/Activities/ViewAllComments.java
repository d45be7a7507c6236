/*
 * Shows the live comment thread stored under event_discussion for the event named in the intent,
 * lets the signed-in user add a comment, and pushes a notification about it to the event's group.
 * onCreate binds the views, attaches the lasting listener in loadComments that rebuilds the list
 * on every change, fetches this device's messaging token into fcmToken, and wires the send button
 * to postComment. postComment writes the comment under a new push key, then a one-time read of the
 * user's node calls notifyGroup. notifyGroup reads the group's tokens once and posts one message
 * per token other than this device's. The user's status is set online in onResume and offline in
 * onPause.
 */
package im.vtt.gamerz.Activities;

import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import im.vtt.gamerz.Adapter.ViewAllCommentsAdapter;
import im.vtt.gamerz.Interface.APIServices;
import im.vtt.gamerz.Model.GroupComment;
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
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewAllComments extends AppCompatActivity {

    private static final String TAG = "ViewAllComments";
    private Toolbar toolbar;
    private RecyclerView commentList;
    private ViewAllCommentsAdapter adapter;
    /**
     * Shared with the adapter; loadComments clears and refills this same list so the adapter sees
     * each change.
     */
    private List<GroupComment> comments;
    private ImageView sendButton;
    private EditText messageInput;
    /**
     * eventId comes from the eventID extra, userId is set on each post, pushKey holds the last
     * posted comment's key, and fcmToken is filled later by the instance id task.
     */
    private String eventId, userId, pushKey, fcmToken;
    private DatabaseReference commentsRef;
    private APIServices apiServices;
    private FirebaseAuth auth;
    /**
     * Set when a comment is posted and cleared by its user snapshot, so one post leads to at most
     * one notifyGroup call.
     */
    private boolean sendRequested = false;

    /**
     * Writes only the status child of the current user's node and leaves its other children.
     */
    private void setStatus(String status) {
        DatabaseReference userRef = Utils.rootRef.child("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> taskMap = new HashMap<>();
        taskMap.put("status", status);
        userRef.updateChildren(taskMap);

    }


    /**
     * Called from the user read in postComment, with the trimmed comment text as message.
     */
    private void notifyGroup(final String uId, final String message) {
        DatabaseReference groupRef = Utils.rootRef
                .child("groupNotification").child(eventId).child("Tokens");
        Log.wtf(TAG, "groupRef :" + groupRef);

        final ArrayList<Token> tokens = new ArrayList<>();
        tokens.clear();
        // Read once, so a token that joins the group later is not sent this comment.
        groupRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot groupSnapshot) {
                // Each child of the Tokens node is handed to notifyToken in turn.
                for (DataSnapshot dataSnapshot : groupSnapshot.getChildren()) {
                    notifyToken(dataSnapshot);
                }
            }

            private void notifyToken(DataSnapshot dataSnapshot) {
                Token token = dataSnapshot.getValue(Token.class);
                tokens.add(token);

                // tokens.size() is at least one after the add above, so this block runs for every
                // child.
                if (tokens.size() > 0) {

                    // The body names the poster and the toolbar title, which onCreate sets to
                    // Comments, giving '<display name> Commended on Comments'.
                    String body = auth.getCurrentUser().getDisplayName() + " Commended on " + toolbar.getTitle();
                    // The loop starts at the last index, so it visits only the token just added:
                    // on the third child, size is 3 and only index 2 is sent. Each token thus gets
                    // one message, not one per earlier token.
                    for (int i = tokens.size() - 1; i < tokens.size(); i++) {
                        // Skips this device's own token. onCreate fills fcmToken from the
                        // instance id task; while it is unset, no token is skipped.
                        if (!tokens.get(i).getToken().equals(fcmToken)) {
                            // Carries the poster's uid, the comment text, the body above, the
                            // recipient's token and eventId.
                            Data data = new Data(auth.getCurrentUser().getUid(), R.drawable.round_icon, message, body, tokens.get(i).getToken(), eventId, null, null);
                            Sender sender = new Sender(data, tokens.get(i).getToken());

                            apiServices.sendMessage(sender).enqueue(new Callback<MyResponse>() {
                                @Override
                                public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                    // The reply is only read on 200; failures are dropped without
                                    // retry.
                                    if (response.code() == 200) {
                                        int status = response.body().success;
                                    }
                                }

                                @Override
                                public void onFailure(Call<MyResponse> call, Throwable t) {

                                }
                            });
                        }


                    }

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    private void loadComments() {
        // The try covers only registering the listener; an exception inside a later callback is
        // not caught here.
        try {

            // A lasting listener: it fires once with the current data and again on every change
            // below commentsRef, and it is not removed in this class. Children arrive in key
            // order, and push keys grow with time, so the oldest comment comes first.
            commentsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    comments.clear();

                    for (DataSnapshot post : dataSnapshot.getChildren()) {
                        GroupComment groupComment = post.getValue(GroupComment.class);
                        comments.add(groupComment);
                    }
                    // The whole list is rebuilt and redrawn on each change, even when a single
                    // comment is added.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postComment() {
        // Trimmed, so a message of only spaces counts as empty and only shows a toast.
        final String message = messageInput.getText().toString().trim();
        userId = auth.getCurrentUser().getUid();

        if (!TextUtils.isEmpty(message)) {

            Calendar c = Calendar.getInstance();
            // Both tags are formatted in the default locale from one Calendar read: month name,
            // two-digit day, comma and year with no space; and 12-hour time, so 14:05 gives '02:05
            // PM'.
            SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy");
            String date_tag = format.format(c.getTime());
            format = new SimpleDateFormat("hh:mm a");
            String time_tag = format.format(c.getTime());

            // Generated on the device; it names the new child and is also stored inside the
            // comment as pushKey.
            pushKey = commentsRef.push().getKey();

            HashMap<String, Object> emptyUpdate = new HashMap<>();

            commentsRef.updateChildren(emptyUpdate);
            final DatabaseReference dbRef = commentsRef.child(pushKey);
            String uImage = auth.getCurrentUser().getPhotoUrl().toString();
            String uName = auth.getCurrentUser().getDisplayName();
            Map messageMap = new HashMap();
            messageMap.put("message", message);
            messageMap.put("type", "text");
            messageMap.put("from", userId);
            messageMap.put("date", date_tag);
            messageMap.put("time", time_tag);
            messageMap.put("username", uName);
            messageMap.put("image", uImage);
            messageMap.put("pushKey", pushKey);
            // isSelected is stored as the string false, and fav_count starts at 0.
            messageMap.put("isSelected", "false");
            messageMap.put("EventID", eventId);
            messageMap.put("fav_count", 0);

            // Cleared before the write finishes; message was already copied out above.
            messageInput.setText("");

            // A failed write is only logged; the notification below still goes out.
            dbRef.updateChildren(messageMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Log.d(TAG, "dB Error" + databaseError.getMessage());
                    }
                }
            });
            sendRequested = true;
            // One-time read of the poster's own node; its callback is what triggers notifyGroup.
            Query query = Utils.rootRef.child("Users").child(auth.getCurrentUser().getUid());
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    Users user = dataSnapshot.getValue(Users.class);
                    if (sendRequested) {
                        notifyGroup(user.getUid(), message);

                    }
                    sendRequested = false;

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else
            Toast.makeText(this, "Enter comments",
                    Toast.LENGTH_SHORT).show();

    }

    //hides keyboard when touching outside edit text
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Acts only on finger up or move while a plain EditText, not one from android.webkit,
        // holds focus.
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the coordinates of the view's parent: for a view with
            // left 20 drawn at screen x 100, a touch at raw x 90 gives x 10, which is left of 20
            // and so outside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only the keyboard is hidden; the EditText keeps focus.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }
        // The event is always passed on, so the touch still reaches whatever was touched.
        return super.dispatchTouchEvent(event);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_comments);

        toolbar = findViewById(R.id.comment_toolbar);
        commentList = findViewById(R.id.comment_list);
        sendButton = findViewById(R.id.chat_send);
        messageInput = findViewById(R.id.chat_message_view);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close);
        upArrow.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Comments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        comments = new ArrayList<>();
        auth = FirebaseAuth.getInstance();

        // The eventID extra picks the discussion node that every method here reads or writes.
        eventId = getIntent().getStringExtra("eventID");
        commentsRef = Utils.rootRef.child("event_discussion").child(eventId);
        adapter = new ViewAllCommentsAdapter(comments, this);
        commentList.setHasFixedSize(true);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setAdapter(adapter);

        Log.d(TAG, "databaseReference :" + commentsRef);
        loadComments();

        // The result arrives after onCreate returns; a failure is only logged and fcmToken stays
        // unset.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                fcmToken = task.getResult().getToken();
                Log.d(TAG, "Token :" + fcmToken);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment();

            }
        });
        apiServices = Client.getClient("https://fcm.googleapis.com/").create(APIServices.class);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home just closes the screen, returning to whatever opened it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the user offline whenever this screen leaves the foreground.
        setStatus("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the user online on every return to the foreground, including right after onCreate.
        setStatus("online");

    }
}
