/*
 * Shows event discussion comments in a RecyclerView, at most six, each in a show_comments_layout
 * row. A row holds a bold name over a smaller date line, the message, a like button with a count,
 * and the replies below. For each bound comment, bindHolder listens to that comment's Replies node
 * in Firebase Realtime Database and rebuilds the reply rows and reply count on each change. It
 * passes the comment's Likes reference to FavStatusUpdate.setLikeNumber and writes or removes the
 * current user's like record when the button is toggled. The row's tag links late reply updates to
 * the comment the row shows now, and the reply icon opens CommentReplyActivity.
 */
package im.vtt.gamerz.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Activities.CommentReplyActivity;
import im.vtt.gamerz.Model.GroupComment;
import im.vtt.gamerz.Model.LikeCount;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.FavStatusUpdate;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCommentAdapter extends RecyclerView.Adapter {

    private static final String logTag = "GroupCommentAdapter";
    private List<GroupComment> comments;
    private Context context;
    private FirebaseAuth auth;
    /**
     * These references, userId and likeCounts are fields overwritten on every bind, so they hold
     * values for the most recently bound row, not for any given one.
     */
    private DatabaseReference discussionReference, likeReference, replyReference;
    private String userId;
    private List<LikeCount> likeCounts;

    public GroupCommentAdapter(List<GroupComment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override

    public int getItemCount() {
        // Caps the list at six rows: with ten comments only the first six are shown, and with
        // fewer, all of them are.
        if (comments.size() > 6) {
            return 6;
        } else return comments.size();
    }

    public CommentHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.show_comments_layout, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((CommentHolder) viewHolder, i);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindHolder(final CommentHolder holder, int position) {
        final GroupComment comment = comments.get(position);
        discussionReference = FirebaseDatabase.getInstance().getReference().child("event_discussion");
        auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // Binding requires a signed-in Firebase user, since getCurrentUser() returns null when no
        // one is signed in.
        userId = user.getUid();
        likeCounts = new ArrayList<>();
        String msg = comment.getMessage();
        final String name = comment.getName();
        final String userImage = comment.getUserImage();
        String timeStamp = comment.getTimeStamp();
        // Only the part of the timestamp before the first comma is kept, then ", " and the time
        // are added; a timestamp with no comma is kept whole.
        String date = timeStamp.split(",")[0];
        String time = comment.getTime();
        String dateTime = date.concat(", ".concat(time));
        // Replies for a comment are read from event_discussion, then the event ID, then the
        // comment's push key, then Replies, under Utils.rootRef.
        replyReference = Utils.rootRef.child("event_discussion").child(comment.getEventId()).child(comment.getPushKey()).child("Replies");
        Log.d(logTag, "Reply reference :" + replyReference);
        final ArrayList<GroupComment> replyList = new ArrayList<>();
        replyList.clear();
        // The holder remembers which comment it shows now; a listener added for a comment it showed
        // before then leaves it alone.
        holder.itemView.setTag(comment);
        // The listener stays attached after the row moves on. It fires once with the current data
        // and again on each change, and every bind of a comment adds another one.
        replyReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (holder.itemView.getTag() != comment) return;
                // Each snapshot holds all replies, so the rows are rebuilt from it: one row per reply
                // child. A reply's date line is "date,time" with no space, unlike the comment's own.
                replyList.clear();
                // Removes every child except the last, which always stays as the layout's final
                // view; addReplyView puts each new reply just before it, so replies appear in
                // snapshot order above it.
                holder.replyLayout.removeViews(0, holder.replyLayout.getChildCount() - 1);
                for (DataSnapshot value : dataSnapshot.getChildren()) {
                    // Each reply is turned into a GroupComment again for every field read here;
                    // all of these reads see the same child data.
                    Log.d(logTag, "replyList Users :" + value.getValue(GroupComment.class).getTime());
                    Log.d(logTag, "replyList Users :" + value.getValue(GroupComment.class).getTimeStamp());
                    replyList.add(value.getValue(GroupComment.class));
                    String name = value.getValue(GroupComment.class).getName();
                    String userImage = value.getValue(GroupComment.class).getUserImage();
                    String timeStamp = value.getValue(GroupComment.class).getTimeStamp();
                    String time = value.getValue(GroupComment.class).getTime();
                    String message = value.getValue(GroupComment.class).getMessage();
                    String date = timeStamp.split(",")[0];
                    String dates = date + "," + time;
                    addReplyView(holder.replyLayout, name, userImage, dates, message);
                }
                // With zero replies, the count reads "No Replies" and the reply layout is hidden.
                // One reply reads "1 reply", and more read "N replies", with the layout shown.
                if (replyList.size() == 0) {
                    holder.replyCount.setText("No Replies");
                    holder.replyLayout.setVisibility(View.GONE);
                } else {
                    holder.replyLayout.setVisibility(View.VISIBLE);
                    if (replyList.size() == 1) {
                        holder.replyCount.setText(replyList.size() + " reply");
                    } else {
                        holder.replyCount.setText(replyList.size() + " replies");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(logTag, "getCount dbError :" + databaseError.toString());
            }
        });

        holder.message.setText(msg);
        // The first load uses Picasso's offline policy, which serves the image only from its
        // cache. If that fails, onError loads it again with the network allowed.
        Picasso.with(context).load(userImage).networkPolicy(NetworkPolicy.OFFLINE).into(holder.userImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                Picasso.with(holder.userImage.getContext()).load(userImage).into(holder.userImage);
            }
        });
        setNameAndDate(name, dateTime, holder.userName);
        // The stored favCount is shown first, then the same view is handed to
        // FavStatusUpdate.setLikeNumber with the comment's Likes reference.
        holder.favCount.setText(String.valueOf(comment.getFavCount()));
        // Likes for a comment are stored under Likes, then the event ID, then the comment's push
        // key, with one child per user ID.
        final DatabaseReference commentLikes = FirebaseDatabase.getInstance().getReference().child("Likes").child(comment.getEventId()).child(comment.getPushKey());
        Log.d(logTag, "Main LikePush :" + commentLikes);
        holder.replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without both an event ID and a push key the tap does nothing.
                if (comment.getEventId() != null && comment.getPushKey() != null) {
                    Intent intent = new Intent(context, CommentReplyActivity.class);
                    intent.putExtra("EventID", comment.getEventId());
                    intent.putExtra("PushKey", comment.getPushKey());
                    context.startActivity(intent);
                }
            }
        });
        FavStatusUpdate.setLikeNumber(commentLikes, holder.likeButton, holder.favCount);
        holder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                likeReference = Utils.rootRef.child("Likes").child(comment.getEventId()).child(comment.getPushKey());
                // push().getKey() only makes a new unique key on the device, without writing
                // anything; that key is stored inside the like record.
                String likePushKey = likeReference.push().getKey();
                String userId = Utils.auth.getCurrentUser().getUid();
                Map<String, Object> map = new HashMap<>();
                map.put("pushKey", likePushKey);
                map.put("userID", userId);
                likeReference = Utils.rootRef.child("Likes").child(comment.getEventId()).child(comment.getPushKey());
                Log.d(logTag, "onLikeClick Reference :" + likeReference);
                // The like record is keyed by user ID, so liking again overwrites the same child
                // rather than adding a second like. onComplete runs on success or error, and in
                // both cases the like display is refreshed.
                likeReference.child(userId).updateChildren(map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        FavStatusUpdate.setLikeNumber(Utils.rootRef.child("Likes").child(comment.getEventId()).child(comment.getPushKey()), holder.likeButton, holder.favCount);
                    }
                });
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                likeReference = Utils.rootRef.child("Likes").child(comment.getEventId()).child(comment.getPushKey());
                String userId = Utils.auth.getCurrentUser().getUid();
                Map<String, Object> map = new HashMap<>();
                // Giving updateChildren null values deletes those children, which removes this
                // user's like record; the display is then refreshed in onComplete as for a like.
                map.put("pushKey", null);
                map.put("userID", null);
                Log.d(logTag, "onDisLikeClick Reference :" + likeReference);
                likeReference.child(userId).updateChildren(map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        FavStatusUpdate.setLikeNumber(Utils.rootRef.child("Likes").child(comment.getEventId()).child(comment.getPushKey()), holder.likeButton, holder.favCount);
                    }
                });
            }
        });


    }

    /**
     * Builds a two-line label: the name in bold, then a newline and the date line at 80% size. The
     * size span covers the newline plus dateTime, so for a dateTime of "10:30" it spans characters
     * 0 to 6.
     */
    private void setNameAndDate(String name, String dateTime, TextView userName) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString nameSpan = new SpannableString(name);
        nameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString dateSpan = new SpannableString("\n" + dateTime);
        dateSpan.setSpan(new RelativeSizeSpan(0.8f), 0, dateTime.length() + 1, 0);
        spannableStringBuilder.append(nameSpan).append(dateSpan);
        userName.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Static, so it keeps no reference to the adapter; its views are found once per row and reused
     * on each bind.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        CircleImageView userImage;
        TextView userName, message, date;
        LikeButton likeButton;
        ImageView replyIcon;
        TextView favCount;
        TextView replyCount;
        LinearLayout replyLayout;

        CommentHolder(View itemView) {
            super(itemView);
            userImage = (CircleImageView) itemView.findViewById(R.id.user_image);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            message = (TextView) itemView.findViewById(R.id.message);
            date = (TextView) itemView.findViewById(R.id.date);
            likeButton = (LikeButton) itemView.findViewById(R.id.ic_thumpsup);
            favCount = (TextView) itemView.findViewById(R.id.comment_fav_count);
            replyIcon = (ImageView) itemView.findViewById(R.id.comment_reply);
            replyCount = (TextView) itemView.findViewById(R.id.reply_count);
            replyLayout = (LinearLayout) itemView.findViewById(R.id.parent_linear_layout);

        }
    }

    /**
     * Inflates a reply_view row with no parent, so the XML root's layout parameters are not
     * applied. It inserts the row before the layout's last child and fills the image with Glide,
     * the two-line label with setNameAndDate, and the message text.
     */
    private void addReplyView(LinearLayout linearLayout, String name, String image, String dates, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.reply_view, null);
        linearLayout.addView(rowView, linearLayout.getChildCount() - 1);
        CircleImageView userImage = (CircleImageView) rowView.findViewById(R.id.user_image);
        TextView date = (TextView) rowView.findViewById(R.id.date);
        TextView userName = (TextView) rowView.findViewById(R.id.user_name);
        TextView messages = (TextView) rowView.findViewById(R.id.message);
        Glide.with(context).load(image).into(userImage);
        setNameAndDate(name, dates, userName);
        messages.setText(message);
    }
}
