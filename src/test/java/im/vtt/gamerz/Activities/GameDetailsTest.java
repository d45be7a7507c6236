/*
 * Exercises GameDetails, which shows one event with its players and a preview of comments, and the
 * screens it leads to: ViewAllComments, GroundDetails and Pop. Comments are written straight into
 * the Firebase database under event_discussion/<event>/<push key>, likes under
 * Likes/<event>/<comment>/<uid>, and replies under a comment's Replies child. Each follow-on
 * screen is then built from the exact intent GameDetails started. Event 8 carries players,
 * comments and ground 1; event 17 covers the finished-event rules; the last test takes
 * event_id.php down to watch the load fail.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Event details with players, comment preview, all comments and the ground. */
public class GameDetailsTest extends AppTest {

    /**
     * Builds the screen for eventId and returns once data_container is visible, the point the
     * tests treat as loaded.
     */
    private static GameDetails open(String eventId) throws Exception {
        final GameDetails details = Robolectric.buildActivity(GameDetails.class,
                new Intent(app(), GameDetails.class).putExtra("Event_Id", eventId)).setup().get();
        until(() -> details.findViewById(R.id.data_container).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Sam's comment i on event 8 (push key ci), or his reply to it at path. */
    private static void comment(String path, int i) {
        // Every comment comes from uid-1 with fav_count 0; i sets the message, push key and date.
        Map<String, Object> comment = new HashMap<>();
        comment.put("message", "comment " + i);
        comment.put("username", "Sam Carter");
        comment.put("image", "https://api.example/images/player_1.png");
        // The day is "0" followed by i, so only i from 1 to 9 gives a two-digit day.
        comment.put("date", "Jan 0" + i + ",2030");
        comment.put("time", "10:00 AM");
        comment.put("pushKey", "c" + i);
        comment.put("EventID", "8");
        comment.put("from", "uid-1");
        comment.put("fav_count", 0);
        // setValue at a child path writes only that subtree, so a reply under c1/Replies/r1 leaves
        // c1's own fields in place.
        FirebaseDatabase.getInstance().getReference(path).setValue(comment);
    }

    @Test
    public void showsEventPlayersLatestCommentsAndGround() throws Exception {
        login("2", "Priya Shah");
        profile("2", "Priya Shah");
        // Seven comments, one more than the preview holds, so both the preview cap of 6 and the
        // all-comments count of 7 are checked.
        for (int i = 1; i <= 7; i++) {
            comment("event_discussion/8/c" + i, i);
        }
        GameDetails details = open("8");

        assertEquals("Regent's Park seven-a-side", details.getSupportActionBar().getTitle());
        assertEquals("Football", text(details, R.id.tv_game));
        final RecyclerView players = details.findViewById(R.id.player_list);
        // Waits until the third row's picture is bound before checking any row.
        until(() -> players.getChildAt(2).findViewById(R.id.profile_image).getBackground() != null);
        // Host 1 marked, player 3's picture (Nobody) replaced, player 2's own shown.
        assertEquals(View.VISIBLE, players.getChildAt(0).findViewById(R.id.ic_host_icon).getVisibility());
        assertEquals(View.GONE, players.getChildAt(1).findViewById(R.id.ic_host_icon).getVisibility());
        // A null background on player 3's row shows no picture was applied there.
        assertNull(players.getChildAt(1).findViewById(R.id.profile_image).getBackground());
        // On an open event a player's picture leads to the joined members list for the event.
        players.getChildAt(2).findViewById(R.id.profile_image).performClick();
        Intent members = shadowOf(details).getNextStartedActivity();
        assertEquals(JoinedMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("8", members.getStringExtra("EventID"));

        // The preview holds the six newest comments, newest first.
        RecyclerView comments = details.findViewById(R.id.comment_list);
        assertEquals(6, comments.getAdapter().getItemCount());
        // Newest first: c7 takes row 0, and of the seven only c1 is left out of the preview.
        assertEquals("comment 7", text(comments.getChildAt(0), R.id.message));

        details.findViewById(R.id.tv_all_comments).performClick();
        Intent all = shadowOf(details).getNextStartedActivity();
        // The all-comments screen is built from the exact intent GameDetails started.
        final ViewAllComments allComments = Robolectric.buildActivity(ViewAllComments.class, all).setup().get();
        until(() -> ((RecyclerView) allComments.findViewById(R.id.comment_list)).getAdapter().getItemCount() == 7);

        // Ground 1: a 60-character description is cut to 50, the button opens Pop with all of it.
        details.findViewById(R.id.tv_ground).performClick();
        final GroundDetails ground = Robolectric.buildActivity(GroundDetails.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        until(() -> "Regent's Park Pitch".equals(ground.getSupportActionBar().getTitle()));
        assertEquals("Outer Circle,London NW1 4NR", text(ground, R.id.grd_tv_address));
        assertEquals(4.5f, ((RatingBar) ground.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        // Only the length is checked, not where the cut falls.
        assertEquals(50, ((TextView) ground.findViewById(R.id.description)).getText().length());
        ground.findViewById(R.id.popupbutton).performClick();
        Pop pop = Robolectric.buildActivity(Pop.class, shadowOf(ground).getNextStartedActivity()).setup().get();
        // Pop receives the description in full.
        assertEquals("Grass pitches by the boating lake, goals left out in summer.", text(pop, R.id.text));
    }

    @Test
    public void eachCommentRowKeepsItsOwnRepliesAndLikes() throws Exception {
        login("2", "Priya Shah");
        profile("2", "Priya Shah");
        comment("event_discussion/8/c1", 1);
        // Two likes are seeded on c2 before c2 exists, so its count must read 2 as soon as it
        // appears.
        FirebaseDatabase.getInstance().getReference("Likes/8/c2/uid-3/userID").setValue("uid-3");
        FirebaseDatabase.getInstance().getReference("Likes/8/c2/uid-4/userID").setValue("uid-4");
        final RecyclerView list = open("8").findViewById(R.id.comment_list);
        until(() -> list.getChildCount() == 1);
        // A newer comment takes the first row; a reply to the older one shows its replies.
        comment("event_discussion/8/c2", 2);
        // The newer c2 takes row 0, pushing c1 down to row 1.
        until(() -> list.getChildCount() == 2 && "2".equals(text(list.getChildAt(0), R.id.comment_fav_count)));
        comment("event_discussion/8/c1/Replies/r1", 3);
        // The reply under c1 must update row 1's count, not row 0's.
        until(() -> "1 reply".equals(text(list.getChildAt(1), R.id.reply_count)));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.parent_linear_layout).getVisibility());
        // Liking both at once, each count is read from its own comment.
        list.getChildAt(1).findViewById(R.id.ic_thumpsup).performClick();
        list.getChildAt(0).findViewById(R.id.ic_thumpsup).performClick();
        settle(300);
        assertEquals("1", text(list.getChildAt(1), R.id.comment_fav_count));
        assertEquals("3", text(list.getChildAt(0), R.id.comment_fav_count));
    }

    @Test
    public void finishedEventKeepsPlayersClosedAndShortGroundTextWhole() throws Exception {
        login("2", "Priya Shah");
        profile("2", "Priya Shah");
        GameDetails details = open("17");
        RecyclerView players = details.findViewById(R.id.player_list);
        players.getChildAt(0).findViewById(R.id.profile_image).performClick();
        // A null here means the click on a finished event started nothing.
        assertNull(shadowOf(details).getNextStartedActivity());

        // Ground 4: rating "0" shows three stars, a 39-character description has no popup button.
        details.findViewById(R.id.tv_ground).performClick();
        final GroundDetails ground = Robolectric.buildActivity(GroundDetails.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        until(() -> "Southbank Sports Hall".equals(ground.getSupportActionBar().getTitle()));
        // The bar must read 3 within 0.01.
        assertEquals(3f, ((RatingBar) ground.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals("Indoor hall with four badminton courts.", text(ground, R.id.description));
        // 39 characters is under the 50-character cut, so the full text shows and the popup button
        // is GONE.
        assertEquals(View.GONE, ground.findViewById(R.id.popupbutton).getVisibility());
    }

    @Test
    public void eventThatFailsToLoadStopsLoading() throws Exception {
        signIn("2");
        down("event_id.php");
        final GameDetails details = Robolectric.buildActivity(GameDetails.class,
                new Intent(app(), GameDetails.class).putExtra("Event_Id", "8")).setup().get();
        // ShadowToast is not reset in this test, so the latest toast recorded is what the check
        // reads.
        until(() -> details.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
    }
}
