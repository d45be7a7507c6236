/*
 * Checks MapsActivity outside the map itself. The signed-in player's status in the realtime
 * database follows pause and resume. The drawer's share and sign-out actions are tested, and so is
 * the double back press that exits. The @Before method signs player 2 in before every test.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.LocalDataStorage.MyDao;
import im.vtt.gamerz.LocalDataStorage.NotificationDB;
import im.vtt.gamerz.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** On the map: presence, and the drawer's sign out and share, back twice to exit. */
public class MapsDrawerTest extends AppTest {

    /** Player 2 signed in as Login leaves him (he has no events awaiting feedback). */
    @Before
    public void signIn() {
        login("2", "Priya Shah");
    }

    @Test
    public void presenceIsOnlineWhileTheScreenIsShown() throws Exception {
        // setup runs create, start and resume, so the status is already online here.
        ActivityController<MapsActivity> maps = Robolectric.buildActivity(MapsActivity.class).setup();
        assertEquals("online", firebase("Users/uid-2/status"));
        maps.pause();
        assertEquals("offline", firebase("Users/uid-2/status"));
        maps.resume();
        assertEquals("online", firebase("Users/uid-2/status"));
    }

    @Test
    public void drawerSharesAppLinkSignsOutAndBackTwiceExits() throws Exception {
        // A stored notification is added so that sign-out can be seen to empty the local table.
        MyDao dao = notifications();
        dao.insert(new NotificationDB());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        NavigationView nav = maps.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share starts a chooser that wraps the real send intent, which is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://app.example/?id=im.vtt.gamerz", share.getStringExtra(Intent.EXTRA_TEXT));

        nav.getMenu().performIdentifierAction(R.id.nav_Sign_out, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the dialog's positive button lets the sign-out work finish. Its effects are
        // then checked in turn: prefs, auth, stored notifications, the drawer menu and the start
        // button.
        shadowOf(Looper.getMainLooper()).idle();
        // Mode 0 is MODE_PRIVATE, so this is the same preferences file that holds the player id.
        SharedPreferences prefs = maps.getSharedPreferences("MyPrefs", 0);
        assertNull(prefs.getString("PlayerID", null));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(dao.getAll().isEmpty());
        assertNotNull(nav.getMenu().findItem(R.id.nav_Sign_in));
        assertEquals(View.VISIBLE, maps.findViewById(R.id.btn_getStarted).getVisibility());

        // A second press more than 2 s later only warns again; a quick one exits.
        maps.onBackPressed();
        assertEquals("Please click back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(maps.isFinishing());
        // Waits past the 2 s window, so the next press counts as a first press again.
        settle(2100);
        maps.onBackPressed();
        assertFalse(maps.isFinishing());
        // Comes right after the previous press, inside the window, so this one finishes the
        // activity.
        maps.onBackPressed();
        assertTrue(maps.isFinishing());
    }
}
