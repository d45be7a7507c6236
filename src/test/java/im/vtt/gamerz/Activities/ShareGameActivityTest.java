/*
 * Checks ShareGameActivity for player 1 and event 7. The share menu item starts an ACTION_SEND
 * carrying a generated link. The forward item writes that text as a chat message in both
 * directions in Firebase, pushes it over FCM to each chosen contact's stored token, and starts
 * MapsActivity once per contact. Contacts, Firebase answers and FCM sends arrive asynchronously,
 * so every step is followed by AppTest's until or settle, which pump the main looper. Choosing a
 * contact is a per-screen toggle, and a failed Player_Info.php load hides the shimmer and shows
 * the empty view.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.Notification.Token;
import im.vtt.gamerz.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A private event is shared with the share sheet or forwarded to chosen mutual contacts. */
public class ShareGameActivityTest extends AppTest {

    /** Player 1 shares event 7: the screen, once his two mutual contacts are listed. */
    private static ShareGameActivity open() throws Exception {
        // The extras name the sharing player and the event. Player 1's seed data has exactly two
        // mutual contacts, and the wait below relies on that count.
        Intent intent = new Intent(app(), ShareGameActivity.class).putExtra("PlayerID", "1").putExtra("event_id", "7");
        ShareGameActivity share = Robolectric.buildActivity(ShareGameActivity.class, intent).setup().get();
        final RecyclerView list = share.findViewById(R.id.shareContactList);
        // Waiting for two rows lets callers click rows by position: index 0 is the first contact
        // listed and index 1 the second.
        until(() -> list.getChildCount() == 2);
        return share;
    }

    @Test
    public void sharesLinkAndForwardsItToEachChosenContactWithNotification() throws Exception {
        signIn("1", "Sam Carter");
        // The contacts' devices have stored their tokens.
        FirebaseDatabase.getInstance().getReference("Tokens/uid-2").setValue(new Token("tok-2"));
        FirebaseDatabase.getInstance().getReference("Tokens/uid-3").setValue(new Token("tok-3"));
        ShareGameActivity share = open();
        RecyclerView list = share.findViewById(R.id.shareContactList);
        assertEquals("Priya Shah", text(list.getChildAt(0), R.id.username));
        assertEquals("Tom Baker", text(list.getChildAt(1), R.id.username));

        // The text put in EXTRA_TEXT here is reused below as the message expected on every forward
        // path.
        shadowOf(share).clickMenuItem(R.id.ic_share);
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The pattern fixes the prefix and requires one run of word characters as the link id, so
        // the exact generated id need not be known.
        assertTrue(text, text.matches("Visit the following event: https://links\\.example/\\w+"));

        // Each click toggles a row's choice, so one click on each row chooses both contacts.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        shadowOf(share).clickMenuItem(R.id.ic_forward);
        // fcm returns the messages recorded for a token as JSON text, so contains checks that the
        // shared text reached both devices.
        until(() -> fcm("tok-2").contains(text) && fcm("tok-3").contains(text));
        // Each is sent it once and the map already open is returned to, though Tom's token changes later.
        FirebaseDatabase.getInstance().getReference("Tokens/uid-3").setValue(new Token("tok-3b"));
        // settle has no exit condition, so any late send to the new token gets a full second to
        // show up. An answer of "[]" means nothing went to tok-3b.
        settle(1000);
        assertEquals("[]", fcm("tok-3b").trim());
        // One MapsActivity start per forwarded contact, each with CLEAR_TOP and SINGLE_TOP. A
        // third start would fail the null check after the loop.
        for (int i = 0; i < 2; i++) {
            Intent map = shadowOf(share).getNextStartedActivity();
            assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, map.getFlags());
        }
        assertNull(shadowOf(share).getNextStartedActivity());
        // Each forward is stored under sender/receiver and under receiver/sender. The value at
        // each path is a map keyed by push key, and the first entry is the message checked.
        for (String path : new String[]{"messages/uid-1/uid-2", "messages/uid-2/uid-1", "messages/uid-1/uid-3", "messages/uid-3/uid-1"}) {
            Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) firebase(path)).values().iterator().next();
            assertEquals(text, message.get("message"));
            assertEquals("uid-1", message.get("from"));
        }
    }

    @Test
    public void aContactTappedTwiceOrOnAnEarlierScreenIsNotChosenAndNothingIsForwarded() throws Exception {
        signIn("1");
        ShareGameActivity share = open();
        RecyclerView list = share.findViewById(R.id.shareContactList);
        // Two taps on the same row cancel out, so forwarding with nobody chosen only shows the
        // please_select_contacts toast and creates no messages node.
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        shadowOf(share).clickMenuItem(R.id.ic_forward);
        settle(500);
        assertEquals(share.getString(R.string.please_select_contacts), ShadowToast.getTextOfLatestToast());
        assertNull(firebase("messages"));

        // Tom tapped, then back without sending: the next share screen starts with nobody chosen.
        list.getChildAt(1).performClick();
        ShareGameActivity next = open();
        // Clearing the first screen's toast makes the next assertion depend only on the new
        // screen.
        ShadowToast.reset();
        shadowOf(next).clickMenuItem(R.id.ic_forward);
        settle(500);
        assertEquals(share.getString(R.string.please_select_contacts), ShadowToast.getTextOfLatestToast());
        assertNull(firebase("messages"));
    }

    @Test
    public void contactsThatFailToLoadStopLoading() throws Exception {
        signIn("1");
        // Player_Info.php answers 503 for the rest of this test, so the contact load fails.
        down("Player_Info.php");
        Intent intent = new Intent(app(), ShareGameActivity.class).putExtra("PlayerID", "1").putExtra("event_id", "7");
        // The activity is built directly rather than with open(), which would wait for two rows
        // that never come and time out after 15 seconds.
        ShareGameActivity share = Robolectric.buildActivity(ShareGameActivity.class, intent).setup().get();
        until(() -> share.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, share.findViewById(R.id.no_data_container).getVisibility());
    }
}
