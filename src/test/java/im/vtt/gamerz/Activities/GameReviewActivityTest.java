/*
 * Covers GameReviewActivity, where a host gives feedback on past events: skipping, completing with
 * or without players, rating each player, marking a game abandoned, and send failures. State
 * crosses screens through SharedPreferences: "countValue" counts skips and goes back to 0 after a
 * successful send, and "state" marks that the player was returned to the map. The tests read the
 * back end's awaiting record and the sent rating payload, so they check what the screen sent, not
 * only what it showed. Several tests recreate the activity to check that a turned screen neither
 * mixes up ratings nor breaks on an answer meant for the old instance.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The host's feedback on a past event; skipping, no players, rated players, abandoned. */
public class GameReviewActivityTest extends AppTest {

    /** The back end's "status" and "events" awaiting the player's feedback. */
    private static JSONObject awaiting(String id) throws Exception {
        // Unwraps the player's info down to its "Response_message" object.
        return playerInfo(id).getJSONObject("Response_message");
    }

    private static GameReviewActivity review(Intent intent, String title) throws Exception {
        // Returns once tv_title shows title, the awaited event's header.
        GameReviewActivity review = Robolectric.buildActivity(GameReviewActivity.class, intent).setup().get();
        until(() -> title.equals(text(review, R.id.tv_title)));
        return review;
    }

    private static void assertSentAndBackOnMap(GameReviewActivity review, SharedPreferences prefs) throws Exception {
        // Finishing comes first; the toast, the map start and the count reset are checked after
        // it.
        until(review::isFinishing);
        assertEquals("Feedback sent", ShadowToast.getTextOfLatestToast());
        assertEquals(MapsActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        // The default of -1 makes a missing key fail, so a 0 must really have been written.
        assertEquals(0, prefs.getInt("countValue", -1));
    }

    /** The progress shown while sending goes once the send fails, and the host may try again. */
    private static void assertAskedToTryAgain(GameReviewActivity review) throws Exception {
        // The latest dialog is taken before waiting, so the check is on the progress shown for
        // this send.
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing());
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        // Not finishing means the host stays on the screen and can send again.
        assertFalse(review.isFinishing());
    }

    /** Held sideways, the screen shows fewer rows than players: each player's ratings and comment stay his. */
    @Test
    @Config(qualifiers = "land")
    public void hostRatesPlayersWithCommentsAndSends() throws Exception {
        SharedPreferences prefs = signIn("1", "Sam Carter");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // With feedback pending the map finishes and starts the review screen; that started intent
        // opens the screen below.
        until(maps::isFinishing);
        Intent next = shadowOf(maps).getNextStartedActivity();
        assertEquals(GameReviewActivity.class.getName(), next.getComponent().getClassName());

        // Events 15 and 14 await feedback: the header shows the last, the players of both are listed.
        GameReviewActivity review = review(next, "Midweek match");
        RecyclerView joined = review.findViewById(R.id.participated_players);
        // Three players across events 15 and 14.
        assertEquals(3, joined.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, review.findViewById(R.id.tv_skip).getVisibility());
        review.findViewById(R.id.btn_complete).performClick();
        // Idling the main looper lets the rating list lay out after Complete.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = review.findViewById(R.id.participate_player_list);
        until(() -> rows.getChildCount() > 0);
        // Sideways, fewer than three rows fit, so row views are reused while scrolling; this is
        // what lets a mix-up between players show.
        assertTrue(rows.getChildCount() < 3);
        assertEquals(View.GONE, review.findViewById(R.id.tv_skip).getVisibility());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // The holder is found by adapter position after scrolling, so the row edited belongs
            // to player i.
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            names[i] = text(row, R.id.val_playerName);
            ((RatingBar) row.findViewById(R.id.skill_ratingBar)).setRating(i + 1);
            ((RatingBar) row.findViewById(R.id.conduct_ratingBar)).setRating(5 - i);
            row.findViewById(R.id.add_player_Comment).performClick();
            // The comment dialog opened by the click just made.
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.ed_comment_box)).setText("Good game " + i);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The comment must show in the row right after OK.
            assertEquals("Good game " + i, text(row, R.id.show_comment));
        }
        review.findViewById(R.id.img_send).performClick();
        assertSentAndBackOnMap(review, prefs);

        // The back end got all three reviews, each under its own player, and both events are done.
        org.json.JSONArray sent = new org.json.JSONArray(
                new org.json.JSONArray(get("https://api.example/feedback")).getJSONObject(0).getString("players_list"));
        assertEquals(3, sent.length());
        for (int i = 0; i < 3; i++) {
            JSONObject player = sent.getJSONObject(i);
            assertEquals(names[i], player.getString("playerName"));
            // Compared as doubles with zero tolerance.
            assertEquals(i + 1.0, player.getDouble("skillRating"), 0);
            assertEquals(5.0 - i, player.getDouble("conductRating"), 0);
            assertEquals("Good game " + i, player.getString("comment"));
        }
        // "false" means nothing is left awaiting feedback for player 1.
        assertEquals("false", awaiting("1").getString("status"));
    }

    @Test
    public void skipReturnsToMapThreeTimesOnly() throws Exception {
        SharedPreferences prefs = signIn("1", "Sam Carter");
        // Four rounds: three skips are allowed, the fourth is not.
        for (int count = 1; count <= 4; count++) {
            ActivityController<GameReviewActivity> screen = Robolectric.buildActivity(GameReviewActivity.class).setup();
            // The second time the phone is turned first: Skip works the same.
            GameReviewActivity review = (count == 2 ? screen.recreate() : screen).get();
            View skip = review.findViewById(R.id.tv_skip);
            // Skip shows only while it still works.
            assertEquals(count <= 3 ? View.VISIBLE : View.GONE, skip.getVisibility());
            skip.performClick();
            // Even in round 4, with Skip GONE, performClick still runs its handler and the count
            // reaches 4.
            assertEquals(count, prefs.getInt("countValue", 0));
            Intent next = shadowOf(review).getNextStartedActivity();
            if (count <= 3) {
                assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
                // Neither the map nor this screen, once left, sends the player back here again.
                assertTrue(prefs.getBoolean("state", false));
                assertTrue(review.isFinishing());
            } else {
                // The fourth click starts nothing.
                assertNull(next);
            }
        }
    }

    @Test
    public void completesEventWithoutPlayers() throws Exception {
        // Event 17, hosted by player 3, had no other players.
        SharedPreferences prefs = signIn("3", "Tom Baker");
        // A count of 2 set first shows a send resets it to 0 whatever skips came before.
        prefs.edit().putInt("countValue", 2).apply();
        GameReviewActivity review = review(null, "Solo practice");
        // Event 17 has no players, so the empty notice shows instead of a list.
        assertEquals(View.VISIBLE, review.findViewById(R.id.no_more_particpate).getVisibility());
        review.findViewById(R.id.btn_complete).performClick();
        assertSentAndBackOnMap(review, prefs);
        assertEquals("false", awaiting("3").getString("status"));
    }

    @Test
    public void abandonedGameIsConfirmedAndCountsAsFeedback() throws Exception {
        SharedPreferences prefs = signIn("1", "Sam Carter");
        prefs.edit().putInt("countValue", 2).apply();
        GameReviewActivity review = review(null, "Midweek match");
        review.findViewById(R.id.btn_abandoned).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSentAndBackOnMap(review, prefs);

        // Only the event shown (14) is done; 15 still awaits feedback.
        JSONObject left = awaiting("1");
        assertEquals("true", left.getString("status"));
        assertEquals(1, left.getJSONArray("events").length());
        assertEquals("15", left.getJSONArray("events").getJSONObject(0).getString("Event_Id"));
    }

    @Test
    public void feedbackThatFailsToGoOutCanBeSentAgain() throws Exception {
        // Taken down before sign-in, so every send in this test fails.
        down("player_feedback.php");
        signIn("3", "Tom Baker");
        GameReviewActivity review = review(null, "Solo practice");
        // With no players Complete sends straight away, and the send fails.
        review.findViewById(R.id.btn_complete).performClick();
        assertAskedToTryAgain(review);

        signIn("1", "Sam Carter");
        // Player 1's event has players, so Complete leads to the rating list and Send is what
        // fails.
        ActivityController<GameReviewActivity> screen = Robolectric.buildActivity(GameReviewActivity.class).setup();
        until(() -> "Midweek match".equals(text(screen.get(), R.id.tv_title)));
        screen.get().findViewById(R.id.btn_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.img_send).performClick();
        assertAskedToTryAgain(screen.get());
        // Turned, the rating screen has no players to send: Send leaves it usable.
        screen.recreate().get().findViewById(R.id.img_send).performClick();
        // The latest dialog may be the earlier progress; either way it must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answerToScreenTurnedWhileSendingIsDropped() throws Exception {
        signIn("3", "Tom Baker");
        ActivityController<GameReviewActivity> screen = Robolectric.buildActivity(GameReviewActivity.class).setup();
        until(() -> "Solo practice".equals(text(screen.get(), R.id.tv_title)));
        screen.get().findViewById(R.id.btn_complete).performClick();
        // The screen is recreated while the send is under way, so its answer reaches a destroyed
        // instance.
        screen.recreate();
        settle(1000);
        // The send still reached the back end: player 3 has nothing left awaiting.
        assertEquals("false", awaiting("3").getString("status"));
    }

    @Test
    public void eventThatFailsToLoadAsksToTryAgain() throws Exception {
        down("Player_Info.php");
        signIn("1", "Sam Carter");
        GameReviewActivity review = Robolectric.buildActivity(GameReviewActivity.class).setup().get();
        // A hidden shimmer marks the failed load's end; the toast then asks to try again.
        until(() -> review.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
    }
}
