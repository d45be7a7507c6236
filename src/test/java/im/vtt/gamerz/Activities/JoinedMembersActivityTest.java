/*
 * Drives JoinedMembersActivity for event 8 through Robolectric, signed in as a chosen player. open
 * builds the screen and waits until all three member rows are bound, and tapPicture clicks a row's
 * picture and returns the newest dialog. The first test checks the host mark, which rows offer
 * chat, the picture privacy each chat is sent, and the intents the profile dialog starts. The
 * second repeats the chat check for player 4, and the third breaks event_id.php and expects
 * loading to stop. Started intents are read one at a time from the application shadow, so each
 * click must be followed by its own read.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The members of event 8 (host 1, players 2 and 3) with host mark, privacy and profile dialog. */
public class JoinedMembersActivityTest extends AppTest {

    /**
     * Signs in first so the screen is built for that player. The wait needs both three children
     * and a non-empty name in the third row, so the later assertions read rows whose text is
     * already set.
     */
    private static RecyclerView open(String playerId) throws Exception {
        signIn(playerId);
        JoinedMembersActivity members = Robolectric.buildActivity(JoinedMembersActivity.class,
                new Intent(app(), JoinedMembersActivity.class).putExtra("EventID", "8")).setup().get();
        final RecyclerView list = members.findViewById(R.id.recyclerview);
        until(() -> list.getChildCount() == 3 && ((TextView) list.getChildAt(2).findViewById(R.id.pl_name)).length() > 0);
        return list;
    }

    /**
     * Returns whatever dialog the shadow recorded last. That is null if no dialog has ever been
     * shown, so a click that opens nothing leaves null or an earlier dialog.
     */
    private static Dialog tapPicture(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.pl_image).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsMembersWithHostAndOpensChatOrProfileFromDialog() throws Exception {
        RecyclerView list = open("2");
        View host = list.getChildAt(0), own = list.getChildAt(1), tom = list.getChildAt(2);
        // The host row's name carries a second line marking the organizer, and only the host row
        // shows the host icon.
        assertEquals("Sam Carter\nOrganizer", text(host, R.id.pl_name));
        assertEquals(View.VISIBLE, host.findViewById(R.id.ic_host_icon).getVisibility());
        assertEquals(View.GONE, tom.findViewById(R.id.ic_host_icon).getVisibility());
        // Chat: not with oneself; Tom's "My contacts" lets his contact Priya in. His picture (Nobody) is replaced.
        assertEquals(View.GONE, own.findViewById(R.id.chat_icon).getVisibility());
        assertEquals(View.VISIBLE, tom.findViewById(R.id.chat_icon).getVisibility());
        assertNotNull(tom.findViewById(R.id.pl_image).getBackground());
        assertNull(host.findViewById(R.id.pl_image).getBackground());
        // Each row's chat is sent its own player's picture privacy.
        host.findViewById(R.id.chat_icon).performClick();
        // getNextStartedActivity pops the oldest unread intent, so reading it right after each
        // click pairs the privacy extra with the row that was clicked.
        assertEquals("visible", shadowOf(app()).getNextStartedActivity().getStringExtra("mImagePrivacy"));
        tom.findViewById(R.id.chat_icon).performClick();
        assertEquals("Invisible", shadowOf(app()).getNextStartedActivity().getStringExtra("mImagePrivacy"));

        // Tapping one's own picture opens no dialog, and since none has been shown yet in this
        // test the latest dialog is still null.
        assertNull(tapPicture(list, 1));
        Dialog dialog = tapPicture(list, 2);
        assertEquals(true, dialog.isShowing());
        assertEquals("Tom Baker", ((TextView) dialog.findViewById(R.id.username)).getText().toString());
        // The dialog's chat icon is checked only after settle(500), giving the dialog time to
        // finish loading.
        settle(500);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ic_chat_view).getVisibility());
        dialog.findViewById(R.id.ic_chat_view).performClick();
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries both the member's uid and the player id, here uid-3 and 3 for
        // the third row.
        assertEquals("uid-3", chat.getStringExtra("userid"));
        assertEquals("3", chat.getStringExtra("toPlayerID"));
        dialog.findViewById(R.id.ic_info_view).performClick();
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("Player_Id"));
    }

    @Test
    public void chatHiddenFromPlayerOutsideContacts() throws Exception {
        // Player 4 is no contact of Tom's: his "My contacts" chat is closed to her, in the row and the dialog.
        final RecyclerView list = open("4");
        // The third row's icon is awaited rather than asserted, because the rows can be shown
        // before its visibility is final; the second row, player 2, keeps chat open for player 4.
        until(() -> list.getChildAt(2).findViewById(R.id.chat_icon).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.chat_icon).getVisibility());
        final Dialog dialog = tapPicture(list, 2);
        until(() -> dialog.findViewById(R.id.ic_chat_view).getVisibility() == View.GONE);
    }

    @Test
    public void membersThatFailToLoadStopLoading() throws Exception {
        signIn("2");
        down("event_id.php");
        final JoinedMembersActivity members = Robolectric.buildActivity(JoinedMembersActivity.class,
                new Intent(app(), JoinedMembersActivity.class).putExtra("EventID", "8")).setup().get();
        // With event_id.php marked down before the build, the shimmer must still be hidden and a
        // retry toast shown, instead of loading forever.
        until(() -> members.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
    }
}
