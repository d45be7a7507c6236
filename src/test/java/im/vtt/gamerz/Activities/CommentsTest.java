/*
 * Robolectric tests of event comments: posting in ViewAllComments, liking comments and replies,
 * and replying in CommentReplyActivity. Helpers sign a player in with this device's token, open an
 * event's comments, wait for a list row and type-and-send text. Notifications are read per token
 * through fcm(token) and stored data through firebase(path). listenersOf counts database listeners
 * by reflection, grouped by the class that declares each listener. Every signInWithToken stores
 * the same device token, so after a second player signs in, that token belongs to both players;
 * this is how a reply to player 2 reaches device.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.like.LikeButton;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.Notification.Token;
import im.vtt.gamerz.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Comments on event 8 (host 1, players 2 and 3): post with group notification, likes, replies. */
public class CommentsTest extends AppTest {

    /** Signs in as Login does: auth profile, MyPrefs and this device's Tokens/uid-<playerId>. */
    private static void signInWithToken(String playerId, String name) {
        signIn(playerId);
        profile(playerId, name);
        // Without this entry the player has no token to notify; the last test leaves it out on
        // purpose.
        FirebaseDatabase.getInstance().getReference("Tokens").child("uid-" + playerId).setValue(new Token(FirebaseInstanceId.getInstance().getToken()));
    }

    /** The database listeners that screens of the given class hold (the stand-in's registrations). */
    static int listenersOf(Class<?> screen) throws Exception {
        // Reads the database's private registrations list by reflection; if the field name
        // differs, getDeclaredField throws NoSuchFieldException.
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        int count = 0;
        for (Object registration : (List<?>) registrations.get(FirebaseDatabase.getInstance())) {
            Field listener = registration.getClass().getDeclaredField("listener");
            listener.setAccessible(true);
            // A listener counts for a screen when its class is declared inside that screen's
            // class, as anonymous and inner listeners are; a listener of a top-level class counts
            // for no screen.
            if (listener.get(registration).getClass().getEnclosingClass() == screen) count++;
        }
        return count;
    }

    private static JSONArray messages(String token) throws Exception {
        // One array element per notification sent to the token, so length() is the message count.
        return new JSONArray(fcm(token));
    }

    private static ViewAllComments comments(String eventId) {
        return Robolectric.buildActivity(ViewAllComments.class,
                new Intent(app(), ViewAllComments.class).putExtra("eventID", eventId)).setup().get();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // The list fills only after its data arrives, so the row is waited for rather than read at
        // once.
        until(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void type(Activity screen, int input, int send, String text) {
        ((EditText) screen.findViewById(input)).setText(text);
        screen.findViewById(send).performClick();
    }

    @Test
    public void postLikeAndReplyNotifyGroupAndAuthor() throws Exception {
        final String device = FirebaseInstanceId.getInstance().getToken();
        // Players 1 and 3 already belong to event 8's notification group, each with a token of
        // their own.
        FirebaseDatabase.getInstance().getReference("groupNotification/8/Tokens/uid-1").setValue(new Token("tok-1"));
        FirebaseDatabase.getInstance().getReference("groupNotification/8/Tokens/uid-3").setValue(new Token("tok-3"));
        signInWithToken("2", "Priya Shah");
        GameDetails details = Robolectric.buildActivity(GameDetails.class,
                new Intent(app(), GameDetails.class).putExtra("Event_Id", "8")).setup().get();
        // Opening the event adds player 2's token to the group; waiting for it ensures the post
        // notifies a complete group.
        until(() -> firebase("groupNotification/8/Tokens/uid-2") != null);
        details.findViewById(R.id.tv_all_comments).performClick();
        ViewAllComments all = Robolectric.buildActivity(ViewAllComments.class, shadowOf(details).getNextStartedActivity()).setup().get();

        type(all, R.id.chat_message_view, R.id.chat_send, "Who brings the ball?");
        final RecyclerView list = all.findViewById(R.id.comment_list);
        View comment = row(list, 0);
        assertEquals("Who brings the ball?", text(comment, R.id.message));
        // Takes the only stored comment, whatever push key it was given.
        final Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) firebase("event_discussion/8")).values().iterator().next();
        assertEquals("uid-2", stored.get("from"));
        // One message to each other member's device, none to this one.
        until(() -> messages("tok-1").length() > 0 && messages("tok-3").length() > 0);
        // A tap on the empty box, then leaving (her status goes offline), sends it to nobody again.
        type(all, R.id.chat_message_view, R.id.chat_send, "");
        FirebaseDatabase.getInstance().getReference("Users/uid-2/status").setValue("offline");
        // Nor does a device that joins the group later get it.
        FirebaseDatabase.getInstance().getReference("groupNotification/8/Tokens/uid-4").setValue(new Token("tok-4"));
        settle(1000);
        // Counts after the settle pin exactly one notification for each earlier member (tok-1 and
        // tok-3), none for the late joiner and none for the poster's own device.
        assertEquals(0, messages("tok-4").length());
        assertEquals(1, messages("tok-1").length());
        assertEquals(1, messages("tok-3").length());
        assertEquals(0, messages(device).length());
        // The comment text travels as the body field of the data payload.
        assertEquals("Who brings the ball?", messages("tok-3").getJSONObject(0).getJSONObject("data").getString("body"));

        comment.findViewById(R.id.ic_thumpsup).performClick();
        final TextView likes = comment.findViewById(R.id.comment_fav_count);
        until(() -> "1".equals(likes.getText().toString()));
        final String key = (String) stored.get("pushKey");
        // Each like is filed under Likes/<event>/<pushKey>/<uid> and holds the liker's userID.
        assertEquals("uid-2", ((Map<?, ?>) firebase("Likes/8/" + key + "/uid-2")).get("userID"));

        // Sam replies; Priya, the author, is notified.
        comment.findViewById(R.id.comment_reply).performClick();
        // Player 1 signs in after the click but before the reply screen is built, so the reply is
        // sent as player 1.
        signInWithToken("1", "Sam Carter");
        CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        type(reply, R.id.enter_reply, R.id.send_reply, "I will");
        View replyRow = row((RecyclerView) reply.findViewById(R.id.reply_comment_List), 0);
        assertEquals("I will", text(replyRow, R.id.message));
        // The device token is stored for player 2 as well, so the notification to the author
        // arrives in the device's queue.
        until(() -> messages(device).length() == 1);
        assertEquals("Sam Carter Replied on your post", messages(device).getJSONObject(0).getJSONObject("data").getString("title"));
        // Her device's later token is not sent the reply again.
        FirebaseDatabase.getInstance().getReference("Tokens/uid-2").setValue(new Token("tok-2b"));
        settle(1000);
        assertEquals(0, messages("tok-2b").length());
        // The comment's row in the list shows the reply once.
        final View replied = list.getChildAt(0);
        // Polls the row built earlier, which must update in place to show the new reply count.
        until(() -> "1 reply".equals(text(replied, R.id.reply_count)));
        ViewGroup replyRows = replied.findViewById(R.id.parent_linear_layout);
        assertEquals(View.VISIBLE, replyRows.getVisibility());
        assertEquals(2, replyRows.getChildCount());

        replyRow.findViewById(R.id.ic_thumpsup).performClick();
        final TextView replyLikes = replyRow.findViewById(R.id.comment_fav_count);
        until(() -> "1".equals(replyLikes.getText().toString()));
        final Map<?, ?> replies = (Map<?, ?>) firebase("event_discussion/8/" + key + "/Replies");
        // Reply likes sit under reply_likes/<comment key>/<reply key> with one entry per liker,
        // here exactly one.
        assertEquals(1, ((Map<?, ?>) firebase("reply_likes/" + key + "/" + replies.keySet().iterator().next())).size());
    }

    @Test
    public void likesCountEachPlayerOnce() throws Exception {
        signInWithToken("2", "Priya Shah");
        // Player 2 posts and likes her own comment, so player 1 starts from a count of 1 that is
        // not his.
        ViewAllComments priya = comments("8");
        type(priya, R.id.chat_message_view, R.id.chat_send, "Kick-off at six");
        row((RecyclerView) priya.findViewById(R.id.comment_list), 0).findViewById(R.id.ic_thumpsup).performClick();

        signInWithToken("1", "Sam Carter");
        View comment = row((RecyclerView) comments("8").findViewById(R.id.comment_list), 0);
        final LikeButton like = comment.findViewById(R.id.ic_thumpsup);
        final TextView count = comment.findViewById(R.id.comment_fav_count);
        until(() -> "1".equals(count.getText().toString()));
        // A count of 1 with an unliked button shows that the liked state is judged per signed-in
        // user, not from the count.
        assertEquals(false, like.isLiked());
        like.performClick();
        until(() -> "2".equals(count.getText().toString()) && like.isLiked());
        like.performClick();
        // The second click unlikes, so the count falls back to 1; a player's like is counted at
        // most once.
        until(() -> "1".equals(count.getText().toString()) && !like.isLiked());
        // The one comment's likes hold a single entry, player 2's.
        assertEquals(1, ((Map<?, ?>) ((Map<?, ?>) firebase("Likes/8")).values().iterator().next()).size());
    }

    @Test
    public void blankTextIsRefusedAndReplyToOwnPostIsSilent() throws Exception {
        signInWithToken("2", "Priya Shah");
        ViewAllComments all = comments("8");
        type(all, R.id.chat_message_view, R.id.chat_send, "   ");
        assertEquals("Enter comments", ShadowToast.getTextOfLatestToast());
        // Blank text writes nothing, so the event has no discussion node at all.
        assertNull(firebase("event_discussion/8"));

        type(all, R.id.chat_message_view, R.id.chat_send, "Anyone for doubles?");
        row((RecyclerView) all.findViewById(R.id.comment_list), 0).findViewById(R.id.comment_reply).performClick();
        CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        // Clears recorded toasts so the next assertion cannot pass on the earlier message.
        ShadowToast.reset();
        type(reply, R.id.enter_reply, R.id.send_reply, " ");
        assertEquals("Enter comments", ShadowToast.getTextOfLatestToast());
        type(reply, R.id.enter_reply, R.id.send_reply, "Me, at seven");
        row((RecyclerView) reply.findViewById(R.id.reply_comment_List), 0);
        settle(1000);
        // The settle gives any duplicate time to appear; the list still holds exactly one reply.
        assertEquals(1, ((RecyclerView) reply.findViewById(R.id.reply_comment_List)).getAdapter().getItemCount());
        // A reply to one's own post sends no notification, so the device's queue stays empty.
        assertEquals(0, messages(FirebaseInstanceId.getInstance().getToken()).length());
    }

    @Test
    public void replyToAuthorWithoutTokenAndLeavingKeepNoListeners() throws Exception {
        // Priya's device has stored no token.
        signIn("2");
        profile("2", "Priya Shah");
        ViewAllComments all = comments("8");
        type(all, R.id.chat_message_view, R.id.chat_send, "Anyone for doubles?");
        row((RecyclerView) all.findViewById(R.id.comment_list), 0).findViewById(R.id.comment_reply).performClick();
        signInWithToken("1", "Sam Carter");
        ActivityController<CommentReplyActivity> reply = Robolectric.buildActivity(CommentReplyActivity.class, shadowOf(all).getNextStartedActivity()).setup();
        type(reply.get(), R.id.enter_reply, R.id.send_reply, "Me, at seven");
        type(reply.get(), R.id.enter_reply, R.id.send_reply, "And me");
        final RecyclerView replies = reply.get().findViewById(R.id.reply_comment_List);
        // The adapter may be set only once data arrives, so it is checked for null before
        // counting.
        until(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 2);
        // Leaving and coming back twice: the screen listens to its replies once, and not once left.
        reply.pause().stop().restart().resume().pause().stop().restart().resume();
        settle(500);
        assertEquals(1, listenersOf(CommentReplyActivity.class));
        reply.pause().stop();
        // Stopping without destroying is already enough for the listener to be gone.
        assertEquals(0, listenersOf(CommentReplyActivity.class));
    }
}
