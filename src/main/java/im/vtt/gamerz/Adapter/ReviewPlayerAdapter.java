/*
 * Collects a skill rating, a conduct rating and an optional comment for each player of an event,
 * shown in a RecyclerView list. The constructor creates one ReviewDetails per player with ratings
 * "0.0" and an empty comment. Each bind wires the row's rating bars and comment dialog to that
 * player's ReviewDetails, and the caller reads the results through getReviews. Ratings are stored
 * as strings and parsed back to floats when a row is bound.
 */
package im.vtt.gamerz.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Model.PlayerList;
import im.vtt.gamerz.Model.ReviewDetails;
import im.vtt.gamerz.R;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * One feedback row per player, with name, picture, two rating bars and a comment entered through a
 * dialog. Each player's ratings and comment are kept here, not in the rows, which are reused.
 */
public class ReviewPlayerAdapter extends RecyclerView.Adapter {

    /**
     * reviews is built from this list once, so if it grows later, binding a new position throws
     * IndexOutOfBoundsException on reviews.get.
     */
    private List<PlayerList> players;
    private List<ReviewDetails> reviews = new ArrayList<>();
    private Context context;
    /**
     * Only set when a comment dialog is first opened; rows are inflated with their own
     * LayoutInflater.
     */
    private LayoutInflater inflater;

    public ReviewPlayerAdapter(Context context, List<PlayerList> players) {

        this.context = context;
        this.players = players;
        for (PlayerList player : players) {
            // String.valueOf(0f) is "0.0", which bindReview parses back to an empty bar.
            reviews.add(new ReviewDetails(player.getEventId(), player.getPlayerId(), player.getPlayerName(),
                    String.valueOf(0f), String.valueOf(0f), ""));
        }
    }

    /** One review per player, in the players' order. */
    public List<ReviewDetails> getReviews() {

        // Returns the live list, not a copy, so ratings and comments entered after this call also
        // appear in it.
        return reviews;
    }

    @Override
    public int getItemCount() {

        // Rows come from the players list; the reviews list has the same length only if players
        // has not changed since construction.
        return players.size();
    }

    public ReviewHolder createReviewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.feedback_player_view,parent,false);
        return new ReviewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindReview((ReviewHolder) viewHolder,position);
    }


    public void bindReview(final ReviewHolder holder, int position) {

        PlayerList playerList = players.get(position);
        // The listeners below capture this object, and each rebind replaces them, so a reused row
        // always writes to its current player's review.
        final ReviewDetails review = reviews.get(position);
        final String imageUrl;
        final String name;

        imageUrl = playerList.getImage();
        name = playerList.getName();

        holder.playerName.setText(name);
        Glide.with(context).load(imageUrl).into(holder.playerImage);
        // The listeners are set first, so restoring this player's ratings writes only to his review.
        holder.skillRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is ignored, so the setRating calls below also write; the value is
                // stored as text, e.g. 3.5f becomes "3.5".
                review.setSkillRating(String.valueOf(rating));
            }
        });
        holder.conductRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                review.setConductRating(String.valueOf(rating));
            }
        });
        // Restores this player's saved value, so a scrolled-back row shows what was entered rather
        // than the previous player's rating.
        holder.skillRating.setRating(Float.parseFloat(review.getSkillRating()));
        holder.conductRating.setRating(Float.parseFloat(review.getConductRating()));
        holder.comment.setText(review.getComment());

        holder.addCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inflater = LayoutInflater.from(context);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                // Inflated with a null parent because the dialog supplies its own container, so
                // root layout params in add_comment are not applied.
                View dialogView = inflater.inflate(R.layout.add_comment,null);
                final EditText edt_comment = dialogView.findViewById(R.id.ed_comment_box);
                TextView title = dialogView.findViewById(R.id.tv_setTitle);
                ImageView close = dialogView.findViewById(R.id.ic_close);

                // Only Add saves; the close icon and other dismissals leave the stored comment
                // unchanged.
                alertDialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is kept with the player and shown in this row's comment view; an
                        // empty entry clears it.
                        review.setComment(edt_comment.getText().toString());
                        holder.comment.setText(review.getComment());
                    }
                });

                alertDialog.setView(dialogView);
                final AlertDialog dialog = alertDialog.create();
                // The close listener and title are set after show(); the views already belong to
                // the dialog, so the changes still appear.
                dialog.show();

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Uses the name captured at bind time, so the title matches the row that was
                // tapped.
                title.setText("Comment about " + name);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createReviewHolder(parent, viewType);
    }

    /**
     * Looks up the picture, name, two rating bars, the add-comment trigger and the comment text
     * once per inflated row.
     */
    public class ReviewHolder extends RecyclerView.ViewHolder {

        CircleImageView playerImage;
        TextView playerName;
        MaterialRatingBar skillRating;
        MaterialRatingBar conductRating;
        TextView addCommentView;
        TextView comment;



        ReviewHolder(View itemView) {

            super(itemView);

            playerImage = itemView.findViewById(R.id.partcipate_playerImage);
            playerName = itemView.findViewById(R.id.val_playerName);
            skillRating = itemView.findViewById(R.id.skill_ratingBar);
            conductRating = itemView.findViewById(R.id.conduct_ratingBar);
            addCommentView = itemView.findViewById(R.id.add_player_Comment);
            comment = itemView.findViewById(R.id.show_comment);

        }
    }
}
