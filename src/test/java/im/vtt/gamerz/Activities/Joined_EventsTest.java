/*
 * Reaches Joined_Events the way a player does, through the My events item in MapsActivity's
 * drawer, and builds the screen from the intent the map started. myEvents also stores the map in
 * the maps field, so the guest test can read the map's next intent after the dialog. The tests
 * cover the two tab fragments filling from the server and opening GameDetails, both tabs showing
 * their alert when Player_Info.php is down, and a guest getting a sign-in dialog instead of a new
 * screen.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The player's joined and hosted events, from the map's drawer. */
public class Joined_EventsTest extends AppTest {

    /**
     * Holds the map built by the last myEvents call; guestIsAskedToSignInFirst reads the Login
     * intent from it.
     */
    private MapsActivity maps;

    /** Picks My events in the map's drawer; location is granted so that only the drawer starts screens. */
    private Intent myEvents() {
        locateAtCentre();
        maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ((NavigationView) maps.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_events, 0);
        // Returns null when the drawer item starts nothing, as it does for a guest.
        return shadowOf(maps).getNextStartedActivity();
    }

    @Test
    public void joinedAndHostedTabsOpenTheEvent() throws Exception {
        signIn("2");
        // Fragments are read by index: 0 is the joined tab and 1 the hosted tab.
        Joined_Events screen = Robolectric.buildActivity(Joined_Events.class, myEvents()).setup().get();

        // Joined tab first: player 2 plays in events 6 and 8; hosted tab: 1, 3, 7, 9 and 11 (all upcoming).
        RecyclerView joined = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.joined_list);
        RecyclerView hosted = screen.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.joined_list);
        // The hosted tab is checked on its adapter's item count rather than on its children, so
        // the wait does not depend on that tab's rows being laid out.
        until(() -> joined.getAdapter() != null && joined.getChildCount() == 2
                && hosted.getAdapter() != null && hosted.getAdapter().getItemCount() == 5);
        assertEquals("Clapham Common Ground", text(joined.getChildAt(0), R.id.event_ground_name));

        joined.getChildAt(0).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameDetails.class.getName(), details.getComponent().getClassName());
        // The first joined row is event 6, the first of player 2's two joined events in the order
        // shown.
        assertEquals("6", details.getStringExtra("Event_Id"));
    }

    @Test
    public void tabsThatFailToLoadStopLoading() throws Exception {
        signIn("2");
        down("Player_Info.php");
        Joined_Events screen = Robolectric.buildActivity(Joined_Events.class, myEvents()).setup().get();
        // Each tab page in turn must hide its shimmer and show Alert_container after the failed
        // request.
        for (int tab = 0; tab < 2; tab++) {
            View page = screen.getSupportFragmentManager().getFragments().get(tab).getView();
            until(() -> page.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, page.findViewById(R.id.Alert_container).getVisibility());
        }
    }

    @Test
    public void guestIsAskedToSignInFirst() {
        // Nothing signs in here, so the drawer action starts no screen and shows an AlertDialog
        // instead.
        assertEquals(null, myEvents());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the positive button's handling runs before the map's started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }
}
