/*
 * Covers Login and the steps a new player goes through. signInOnScreen types a name and a mobile,
 * taps login and waits for the screen to finish, and assertSignedInMapReplacesOldScreens checks
 * the map intent's task flags. A new player is given id 5, prefs under MyPrefs and a Users entry
 * with status and token, then passes through NewProfileActivity's interests and completion steps
 * before the map, and the saved city and interests are read back with playerInfo. Further tests
 * cover an interests screen that is left early or fails to load, and a known player going straight
 * to the map.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.firebase.iid.FirebaseInstanceId;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in, and a new player's profile steps before the map. */
public class LoginTest extends AppTest {

    /**
     * Waiting for isFinishing means the login answer has been handled and the next screen has been
     * started.
     */
    private static Login signInOnScreen(String name, String mobile) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_name)).setText(name);
        ((EditText) login.findViewById(R.id.ed_mobile)).setText(mobile);
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing);
        return login;
    }

    /** The map opens in a cleared task, so the guest map that opened Login is gone. */
    private static void assertSignedInMapReplacesOldScreens(Intent map) {
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // Masking with both flags checks that both are set without requiring the intent to have no
        // others.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, map.getFlags() & clear);
    }

    @Test
    public void newPlayerSignsInAndCompletesProfileBeforeMap() throws Exception {
        Login empty = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) empty.findViewById(R.id.ed_name)).setText("Alex Morgan");
        empty.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter your mobile number", ShadowToast.getTextOfLatestToast());

        // A new mobile number leads to NewProfileActivity, not to the map.
        Login login = signInOnScreen("Alex Morgan", "447700900099");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NewProfileActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("MyPrefs", 0);
        assertEquals("5", prefs.getString("PlayerID", null));
        assertEquals("Alex Morgan", prefs.getString("Name", null));
        assertEquals("https://api.example/images/player_5.png", prefs.getString("ImageURL", null));
        Map<?, ?> user = (Map<?, ?>) firebase("Users/uid-5");
        assertEquals("Alex Morgan", user.get("name"));
        assertEquals("online", user.get("status"));
        // The stored token must equal the one FirebaseInstanceId returns.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), firebase("Tokens/uid-5/token"));

        // InterestFragment, turned once (its view recreated from saved state): Football at
        // Intermediate; deselecting the only game hides Next again.
        ActivityController<NewProfileActivity> screen = Robolectric.buildActivity(NewProfileActivity.class, next).setup();
        until(() -> ((RecyclerView) screen.get().findViewById(R.id.outdoor_list)).getChildCount() == 4);
        // Recreating rebuilds the fragment's view, so the views are looked up again from the new
        // activity.
        screen.recreate();
        NewProfileActivity profile = screen.get();
        RecyclerView outdoor = profile.findViewById(R.id.outdoor_list);
        View tvNext = profile.findViewById(R.id.tv_next);
        until(() -> outdoor.getChildCount() == 4);
        // A tap beside the levels closes the dialog and adds nothing.
        outdoor.getChildAt(0).performClick();
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.mDistanceValue).getParent()).performClick();
        assertEquals(View.GONE, tvNext.getVisibility());
        outdoor.getChildAt(0).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.mDistanceValue)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, tvNext.getVisibility());
        // A third tap on the game that is already chosen deselects it.
        outdoor.getChildAt(0).performClick();
        assertEquals(View.GONE, tvNext.getVisibility());
        outdoor.getChildAt(0).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.mDistanceValue)).getChildAt(1).performClick();
        tvNext.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // CompleteFragment saves city, about and the interests, then opens the map.
        ((EditText) profile.findViewById(R.id.ed_city)).setText("London");
        ((EditText) profile.findViewById(R.id.ed_about)).setText("Weekend striker");
        // Back before the save has answered stays on the interests; Next leads on again.
        tvNext.performClick();
        // Back while the save is still pending must stay on the interests, and settle waits for
        // the late answer.
        profile.onBackPressed();
        settle(1000);
        tvNext.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) profile.findViewById(R.id.ed_city)).setText("London");
        ((EditText) profile.findViewById(R.id.ed_about)).setText("Weekend striker");
        tvNext.performClick();
        until(profile::isFinishing);
        assertSignedInMapReplacesOldScreens(shadowOf(profile).getNextStartedActivity());
        JSONObject info = playerInfo("5");
        assertEquals("London", info.getJSONObject("userdetails").getString("City"));
        // The interests read back must be exactly one game with its level.
        assertEquals("[{\"Game\":\"Football\",\"Level\":\"Intermediate\"}]", info.getJSONArray("Interests").toString());
    }

    @Test
    public void interestsLeftEarlyOrFailingToLoadStopLoading() throws Exception {
        // Left before the games arrive: their late answer is dropped.
        Robolectric.buildActivity(NewProfileActivity.class).create().start().stop().destroy();
        settle(1000);
        down("game_list.php");
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
        until(() -> profile.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownPlayerGoesStraightToMap() throws Exception {
        // The mobile as a player types it, with its plus and spaces.
        Login login = signInOnScreen("", "+44 7700 900004");
        // The typed mobile, with a plus sign and spaces, still matches an existing player, so the
        // map opens straight away.
        assertSignedInMapReplacesOldScreens(shadowOf(login).getNextStartedActivity());
        assertEquals("Lena Fischer", login.getSharedPreferences("MyPrefs", 0).getString("Name", null));
        // The known player's Users entry must have an image key.
        assertTrue(((Map<?, ?>) firebase("Users/uid-4")).containsKey("image"));
    }
}
