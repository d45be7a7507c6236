/*
 * Reads a likes node once. It counts the children and checks whether any child is keyed by the
 * signed-in user's uid. It then writes the count into the TextView and the result into the
 * LikeButton. updateStatus only forwards to setLikeNumber.
 */
package im.vtt.gamerz.Utils;

import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.like.LikeButton;

/**
 * Likes sit under a reference with one child per user id. These read them once and show the count
 * and whether the signed-in user is among them.
 */
public class FavStatusUpdate {

    public static void setLikeNumber(DatabaseReference likesRef, final LikeButton likeButton, final TextView countView) {
        // A single-value read delivers one snapshot and no later changes, so a like made
        // afterwards shows only when this is called again.
        likesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                FirebaseUser user = Utils.auth.getCurrentUser();
                int count = 0;
                boolean liked = false;
                for (DataSnapshot like : dataSnapshot.getChildren()) {
                    count++;
                    // With nobody signed in, liked stays false but every child is still counted;
                    // e.g. three children give the text 3 and an unliked button.
                    if (user != null && like.getKey().equals(user.getUid())) {
                        liked = true;
                    }
                }
                countView.setText(String.valueOf(count));
                likeButton.setLiked(liked);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public static void updateStatus(DatabaseReference likesRef, LikeButton likeButton, TextView countView) {
        setLikeNumber(likesRef, likeButton, countView);
    }
}
