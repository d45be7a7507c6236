/*
 * Runs the Newgame form from sign-in to a stored event. Static helpers open the screen once its
 * game and ground spinners are filled, pick spinner items, and drive the date and time dialogs by
 * setting values and pressing OK. Each Create tap checks the form one field at a time, and check
 * asserts the toast that step gives. Saved events are read back from the test back end. Further
 * tests cover picker limits, failed requests and the location permission flow.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating an event in Newgame, with its form checks and picker rules. */
public class NewgameTest extends AppTest {

    @Test
    public void createsPublicEventOnNearbyGround() throws Exception {
        // A farther ground whose name lies within the chosen one's must not take its place.
        get("https://api.example/php/groundprofile.php?Ground_Name=Hyde+Park&Area=Bayswater&lat=51.55&lng=-0.17");
        final Newgame game = open();
        Calendar day = fill(game, "Hyde Park Courts, Hyde Park", "Tennis", 15, 30);
        // The map has moved to the chosen ground, checked to six decimal places of latitude.
        assertEquals(51.5073, map(game, R.id.mapView).getCameraPosition().target.latitude, 1e-6);
        ((EditText) game.findViewById(R.id.title)).setText("Evening doubles");
        // Duration uses the time picker too: 1 h 30 min shows as 1h:30m and is stored as 1:30.
        time(game, R.id.ed_duration, 1, 30);
        ((EditText) game.findViewById(R.id.grp_ed_description)).setText("Bring a racket");
        assertEquals("3:30 PM", text(game, R.id.ed_time));
        assertEquals("1h:30m", text(game, R.id.ed_duration));

        game.findViewById(R.id.btn_create).performClick();
        // A public event finishes the screen once it is saved.
        until(() -> game.isFinishing());
        assertEquals("Event created successfully", ShadowToast.getTextOfLatestToast());
        // Both create tests read back event 18, the id given to the event made in the test.
        JSONObject e = event(18);
        assertEquals("Tennis", e.getString("Game"));
        assertEquals("Evening doubles", e.getString("Event_title"));
        assertEquals("Hyde Park Courts", e.getString("Ground_Name"));
        assertEquals("Public", e.getString("Ground_Type"));
        // %tF formats the calendar as yyyy-MM-dd, the form in which the date is stored.
        assertEquals(String.format("%tF", day), e.getString("Date"));
        // The 15:30 picked shows as 3:30 PM on screen but is stored in 24-hour form with seconds.
        assertEquals("15:30:00", e.getString("Time"));
        assertEquals("1:30", e.getString("Duration"));
        assertEquals("2", e.getString("Player_id"));
    }

    @Test
    public void formChecksEachFieldThenPrivateEventOpensSharing() throws Exception {
        final Newgame game = open();
        // Each check taps Create with one more field filled. The toast names the first field still
        // wrong, in the order ground, game, date, time, duration, description, title.
        check(game, "Select ground");
        pick(game, R.id.sp_groundName, "Southbank Sports Hall, South Bank");
        check(game, "Select game");
        pick(game, R.id.sp_gameName, "Badminton");
        check(game, "Select the event date");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        date(game, day);
        check(game, "Select the event time");
        time(game, R.id.ed_time, 12, 5);
        assertEquals("12:05 PM", text(game, R.id.ed_time));
        check(game, "Select the event duration");
        time(game, R.id.ed_duration, 0, 45);
        // Private is chosen before the remaining checks, so the event that is saved is a private
        // one.
        game.findViewById(R.id.rb_private).performClick();
        check(game, "Enter a description");
        ((EditText) game.findViewById(R.id.grp_ed_description)).setText("Doubles, all levels");
        ((EditText) game.findViewById(R.id.title)).setText("Ab");
        // Titles shorter than three characters and titles starting with a digit are refused in
        // turn.
        check(game, "Title length should be minimum 3");
        ((EditText) game.findViewById(R.id.title)).setText("1st match");
        check(game, "First letter of event title should be an alphabet");
        ((EditText) game.findViewById(R.id.title)).setText("Lunch doubles");

        game.findViewById(R.id.btn_create).performClick();
        // Saving runs in the background, so this waits for the sharing screen's intent to be
        // started.
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(ShareGameActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("18", share.getStringExtra("event_id"));
        assertFalse(game.isFinishing());
        // The screen stays open, so its Create button must take taps again.
        assertTrue(game.findViewById(R.id.btn_create).isClickable() && game.findViewById(R.id.btn_create).isEnabled());
        JSONObject e = event(18);
        assertEquals("Private", e.getString("Ground_Type"));
        assertEquals("12:05:00", e.getString("Time"));
        assertEquals("0:45", e.getString("Duration"));
    }

    @Test
    public void hintOfNoGroundNearbyIsNoGround() throws Exception {
        signIn();
        locate(55.9533, -3.1883);
        final Newgame game = Robolectric.buildActivity(Newgame.class).setup().get();
        // Exactly two ground entries here. Picking index 1 still gives the ground prompt, so that
        // entry counts as no ground.
        until(() -> count(game, R.id.sp_gameName) > 1 && count(game, R.id.sp_groundName) == 2);
        ((Spinner) game.findViewById(R.id.sp_groundName)).setSelection(1);
        settle(100);
        check(game, "Select ground");
    }

    @Test
    public void pickersRejectPastTimesAndEmptyDuration() throws Exception {
        Newgame game = open();
        // A time picked before any date is refused with a toast, and the field stays empty.
        time(game, R.id.ed_time, 10, 0);
        assertEquals("Please select the event date first", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(game, R.id.ed_time));

        game.findViewById(R.id.ed_date).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        Calendar max = Calendar.getInstance();
        max.add(Calendar.DATE, 90);
        // The minimum date is now and the maximum 90 days on, each checked to within a minute.
        assertEquals(System.currentTimeMillis(), picker.getMinDate(), 60000);
        assertEquals(max.getTimeInMillis(), picker.getMaxDate(), 60000);
        ShadowDialog.getLatestDialog().dismiss();
        date(game, Calendar.getInstance());
        // Midnight today has already passed, so this time is refused.
        time(game, R.id.ed_time, 0, 0);
        assertEquals("Please select a valid time", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(game, R.id.ed_time));

        // A zero duration is refused, and the field stays empty.
        time(game, R.id.ed_duration, 0, 0);
        assertEquals("Invalid duration", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(game, R.id.ed_duration));
    }

    @Test
    public void failedCreateFreesTheFormAndGroundsLoadOnceLocationIsAllowed() throws Exception {
        Newgame game = open();
        fill(game, "Hyde Park Courts, Hyde Park", "Tennis", 15, 30);
        time(game, R.id.ed_duration, 1, 0);
        ((EditText) game.findViewById(R.id.grp_ed_description)).setText("Bring a racket");
        ((EditText) game.findViewById(R.id.title)).setText("Evening doubles");
        // The back end cannot be reached: the loading dialog goes and Create takes taps again.
        down("Newgame_details.php");
        game.findViewById(R.id.btn_create).performClick();
        // Create is enabled again and the loading dialog is gone, so the form takes taps after the
        // failure.
        until(() -> game.findViewById(R.id.btn_create).isEnabled() && !ShadowDialog.getLatestDialog().isShowing());

        // First start without location allowed: once the player allows it, the nearby grounds load.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Newgame first = Robolectric.buildActivity(Newgame.class).setup().get();
        map(first, R.id.mapView);
        // The test takes the request the activity made, grants those permissions, and reports both
        // as granted under the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        first.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // More than one ground entry means the grounds loaded after the grant.
        until(() -> count(first, R.id.sp_groundName) > 1);
    }

    @Test
    public void groundsThatFailToLoadStopLoading() throws Exception {
        signIn();
        down("Newgame.php");
        Newgame game = Robolectric.buildActivity(Newgame.class).setup().get();
        // The shimmer placeholder is hidden once the failing request ends.
        until(() -> game.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Player and location must both be set before any Newgame is built.
     */
    static void signIn() {
        login("2", "Priya Shah");
        locateAtCentre();
    }

    /** Signs in player 2 at the centre and opens Newgame once its games and grounds are in. */
    static Newgame open() throws Exception {
        signIn();
        final Newgame game = Robolectric.buildActivity(Newgame.class).setup().get();
        // Each spinner needs more than one item, meaning entries beyond the first have loaded. The
        // settle lets later updates finish.
        until(() -> count(game, R.id.sp_gameName) > 1 && count(game, R.id.sp_groundName) > 1);
        settle(100);
        return game;
    }

    /** Picks ground and game, tomorrow's date and the given time; returns the day. */
    static Calendar fill(Newgame game, String ground, String sport, int hour, int minute) throws Exception {
        pick(game, R.id.sp_groundName, ground);
        pick(game, R.id.sp_gameName, sport);
        Calendar day = Calendar.getInstance();
        // Tomorrow, so any time of day is in the future.
        day.add(Calendar.DATE, 1);
        date(game, day);
        time(game, R.id.ed_time, hour, minute);
        return day;
    }

    static int count(Newgame game, int id) {
        Spinner s = game.findViewById(id);
        // Returns zero until an adapter is set, so callers can poll it.
        return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
    }

    static void pick(Newgame game, int id, String item) throws Exception {
        Spinner s = game.findViewById(id);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            // Matches items with equals, so only string items can match. With duplicates the last
            // one wins, and with no match the assert below fails.
            if (item.equals(s.getAdapter().getItem(i))) s.setSelection(i);
        }
        assertEquals(item, s.getSelectedItem());
        // Gives the selection listener time to act.
        settle(100);
    }

    static void check(Newgame game, String message) {
        game.findViewById(R.id.btn_create).performClick();
        // Compares only the latest toast.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    static void date(Newgame game, Calendar day) {
        game.findViewById(R.id.ed_date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate expects, so they pass through unchanged.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void time(Newgame game, int field, int hour, int minute) {
        game.findViewById(field).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's result reaches the field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject event(int id) throws Exception {
        // The stored event sits under Details, then event_details, in the reply.
        return php("event_id.php?eventid=" + id).getJSONObject("Details").getJSONObject("event_details");
    }
}
