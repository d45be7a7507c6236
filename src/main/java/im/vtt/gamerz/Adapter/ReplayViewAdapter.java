/*
 * Lists replies to a group comment, each showing the author's picture, name, text and time, plus a
 * like button backed by Firebase Realtime Database. Likes are stored under
 * reply_likes/<parentKey>/<commentKey>/<userId> as a map of pushKey and userID.
 * FavStatusUpdate.updateStatus is called on bind and again after each write, so the button and
 * count are refreshed from that node. Liking writes the current user's entry and unliking writes
 * nulls to remove it.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.like.LikeButton;
import com.like.OnLikeListener;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Model.GroupComment;
import im.vtt.gamerz.Model.LikeCount;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.FavStatusUpdate;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Raw adapter; onBindViewHolder casts to replayHolder, the only type onCreateViewHolder makes.
 */
public class ReplayViewAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ReplayViewAdapter";
    private ArrayList<GroupComment> comments;
    private ArrayList<LikeCount> likeCounts = new ArrayList<>();
    private Context context;
    /**
     * Shared by all rows: each bind replaces it with reply_likes/<parentKey>, and the like
     * listeners read this field when tapped.
     */
    private DatabaseReference likesReference;
    /**
     * Also shared; set just before each like write and read again in that write's completion
     * callback.
     */
    private DatabaseReference commentReference;



    public ReplayViewAdapter(Context context, ArrayList<GroupComment> commentList) {

        this.context = context;
        comments = commentList;
    }


    @Override
    public int getItemCount() {
        // One row per reply in the list given to the constructor, which is kept by reference.
        return comments.size();
    }

    public replayHolder createReplayHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.reply_comment_view,
                viewGroup, false);

        return new replayHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindReply((replayHolder) holder, position);
    }


    public void bindReply(final replayHolder holder, int position) {

        final GroupComment comment = comments.get(position);
        String replyImage, replyUserName, replyMessage, replyTime;

        // The parent comment's key picks the likes node for all replies under that comment.
        likesReference = Utils.database.getReference("reply_likes").child(comment.getParentKey());


        replyImage = comment.getUserImage();
        replyUserName = comment.getUserName();
        replyMessage = comment.getMessage();
        replyTime = comment.getTime();

        Glide.with(context).load(replyImage).into(holder.userImage);
        holder.userName.setText(replyUserName);
        holder.message.setText(replyMessage);
        holder.replyTime.setText(replyTime);
        // Shows the stored like state and count for this reply as soon as it is bound.
        FavStatusUpdate.updateStatus(likesReference.child(comment.getCommentKey()), holder.likeButton, holder.favCount);

        holder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {


                // push() here only produces a unique key, which is stored as a value; nothing is
                // written at the pushed location.
                String pushKey = likesReference.push().getKey();
                // requireNonNull throws a NullPointerException here when Utils.auth.getCurrentUser() returns
                // null, instead of writing a like under a null key.
                String userID = Objects.requireNonNull(Utils.auth.getCurrentUser()).getUid();
                Log.d(TAG, "group comment key :" + comment.getCommentKey());
                commentReference = likesReference.child(comment.getCommentKey());
                Map<String, Object> commentData = new HashMap<>();
                commentData.put("pushKey", pushKey);
                commentData.put("userID", userID);

                // updateChildren merges the two fields under the user's id, so liking twice
                // rewrites the same entry and each user counts at most once.
                commentReference.child(userID).updateChildren(commentData, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                        // Runs whether or not databaseError is set, refreshing from the same
                        // comment node that was written.
                        FavStatusUpdate.updateStatus(commentReference, holder.likeButton, holder.favCount);
                    }
                });
            }

            @Override
            public void unLiked(LikeButton likeButton) {


                commentReference = likesReference.child(comment.getCommentKey());
                // No requireNonNull here: with no signed-in user this line fails with a plain
                // NullPointerException from getUid.
                String userID = Utils.auth.getCurrentUser().getUid();

                // Null values remove this user's like entry
                Map<String, Object> commentData = new HashMap<>();
                commentData.put("pushKey", null);
                commentData.put("userID", null);

                commentReference.child(userID).updateChildren(commentData, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                        FavStatusUpdate.updateStatus(commentReference, holder.likeButton, holder.favCount);

                    }
                });
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createReplayHolder(parent, viewType);
    }


    /**
     * Caches the row's views once per inflated row; the fields are final since they never change
     * after lookup.
     */
    public class replayHolder extends RecyclerView.ViewHolder {

        final TextView userName;
        final CircleImageView userImage;
        final TextView replyTime;
        final TextView message;
        final TextView favCount;
        final LikeButton likeButton;

        replayHolder(View itemView) {
            super(itemView);

            userName = itemView.findViewById(R.id.user_name);
            userImage = itemView.findViewById(R.id.user_image);
            replyTime = itemView.findViewById(R.id.reply_time);
            message = itemView.findViewById(R.id.message);
            favCount = itemView.findViewById(R.id.comment_fav_count);
            likeButton = itemView.findViewById(R.id.ic_thumpsup);

        }
    }
}
