/*
 * Opens PlayerProfile with the player's interests, levels and about text as extras, and checks
 * editing and saving against the test back end. A shadow geocoder answers reverse lookups for the
 * seeded centre only, so the city can be filled in automatically. Interests move between the game
 * spinner and the list of rows as they are added or removed. Done checks interests, city and about
 * text in that order before saving and opening the details screen. Other tests cover a location
 * lookup that finds nothing and pages that fail to load.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A player edits interests, city and about text, and the back end keeps them. */
public class PlayerProfileTest extends AppTest {

    private static PlayerProfile open(String id, String name, List<String> games, List<String> levels, String about)
            throws Exception {
        signIn(id, name);
        // As DetailsActivity opens it from the player's own profile.
        Intent intent = new Intent(app(), PlayerProfile.class).putExtra("Player_Id", id)
                .putExtra("gameName", new ArrayList<>(games)).putExtra("gameLevel", new ArrayList<>(levels))
                .putExtra("aboutUser", about);
        PlayerProfile profile = Robolectric.buildActivity(PlayerProfile.class, intent).setup().get();
        // The data container turns visible once the profile has loaded.
        until(() -> profile.findViewById(R.id.player_data_container).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // Each item goes through toString, so the list compares as plain strings.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(spinner.getAdapter().getItem(i).toString());
        return items;
    }

    private static String snackbar(PlayerProfile profile) {
        // Idles first so that a snackbar posted by the last tap is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return text(profile, R.id.snackbar_text);
    }

    /** Robolectric's geocoder answers only on instances the test made; this one knows the seed's centre. */
    @Implements(Geocoder.class)
    public static class CentreGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.UK);
            address.setSubLocality("Westminster");
            address.setLocality("London");
            // Compares doubles exactly: only the centre's coordinates get the address, and any
            // other point gets an empty list.
            return lat == LAT && lng == LNG ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = CentreGeocoder.class)
    public void editsInterestsDetectsCityAndSaves() throws Exception {
        locateAtCentre();

        PlayerProfile profile = open("1", "Sam Carter", Arrays.asList("Football", "Basketball", "Badminton"),
                Arrays.asList("Expert", "Intermediate", "Beginner"), "Weekend footballer, always up for a game.");
        assertEquals("Sam Carter", text(profile, R.id.val_username));
        EditText city = profile.findViewById(R.id.pp_ed_address);
        // The city text is the sub-locality, then the locality, joined by a comma.
        until(() -> city.getText().toString().equals("Westminster, London"));
        Spinner games = profile.findViewById(R.id.pp_sp_gamename);
        Spinner levels = profile.findViewById(R.id.pp_sp_gamelevel);
        // The spinner holds a prompt plus the games the player has not already listed.
        assertEquals(Arrays.asList("Select one", "Cricket", "Tennis", "Table Tennis"), items(games));

        // Remove Basketball: its game goes back to the end of the list.
        LinearLayout rows = profile.findViewById(R.id.container);
        // Row 1 is Basketball, the second interest passed in.
        rows.getChildAt(1).findViewById(R.id.button4).performClick();
        assertEquals(2, rows.getChildCount());
        assertEquals(Arrays.asList("Select one", "Cricket", "Tennis", "Table Tennis", "Basketball"), items(games));

        // Add Tennis at Expert level.
        View add = profile.findViewById(R.id.addInterest);
        // Add stays disabled until both a game and a level are chosen.
        assertFalse(add.isEnabled());
        // Index 2 is Tennis in the list above, and level index 3 gives Expert.
        games.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        levels.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows.getChildCount());
        assertEquals("Tennis", text(rows.getChildAt(2), R.id.tv_newtv));
        // Tennis leaves the spinner once it becomes a row.
        assertEquals(Arrays.asList("Select one", "Cricket", "Table Tennis", "Basketball"), items(games));

        ((EditText) profile.findViewById(R.id.pp_ed_about)).setText("Footballer & tennis player");
        profile.findViewById(R.id.act_done).performClick();
        until(profile::isFinishing);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("Player_Id"));
        // The player's auth uid is passed on along with the player id.
        assertEquals("uid-1", next.getStringExtra("player_UID"));

        JSONObject saved = playerInfo("1");
        assertEquals("Westminster, London", saved.getJSONObject("userdetails").getString("City"));
        assertEquals("Footballer & tennis player", saved.getJSONObject("userdetails").getString("About"));
        // Interests are saved in row order, with Basketball gone and Tennis last.
        assertEquals("[{\"Game\":\"Football\",\"Level\":\"Expert\"},{\"Game\":\"Badminton\",\"Level\":\"Beginner\"},"
                + "{\"Game\":\"Tennis\",\"Level\":\"Expert\"}]", saved.getJSONArray("Interests").toString());
    }

    @Test
    public void doneChecksInterestsCityAndAboutInTurn() throws Exception {
        // No location permission: the city stays for the player to type.
        PlayerProfile profile = open("2", "Priya Shah", Collections.emptyList(), Collections.emptyList(), "");
        View done = profile.findViewById(R.id.act_done);
        done.performClick();
        assertEquals("Select your interest", snackbar(profile));

        ((Spinner) profile.findViewById(R.id.pp_sp_gamename)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        done.performClick();
        assertEquals("Choose your location", snackbar(profile));

        ((EditText) profile.findViewById(R.id.pp_ed_address)).setText("Camden, London");
        done.performClick();
        assertEquals("Make few words about you...", snackbar(profile));
        // Gives any background work time to run, showing that the failed check kept the screen
        // open.
        settle(500);
        assertFalse(profile.isFinishing());
        assertEquals("London", playerInfo("2").getJSONObject("userdetails").getString("City"));

        // The third Done passes: the chosen game is sent once, not once per Done.
        ((EditText) profile.findViewById(R.id.pp_ed_about)).setText("Tennis first");
        done.performClick();
        until(profile::isFinishing);
        // The single interest is saved once.
        assertEquals("[{\"Game\":\"Football\",\"Level\":\"Beginner\"}]", playerInfo("2").getJSONArray("Interests").toString());
    }

    @Test
    public void locateLeavesTheCityToThePlayerWhenNoLocationIsKnown() throws Exception {
        PlayerProfile profile = open("2", "Priya Shah", Collections.emptyList(), Collections.emptyList(), "");
        // Location allowed and GPS on, but the device knows no location yet.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is on, but no last location is set, so the lookup has nothing to use.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        profile.findViewById(R.id.location).performClick();
        // A task at a time, so a lookup that keeps asking again fails instead of hanging.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one task at a time, capped at 1000, so endless re-posting fails the test.
        for (int tasks = 0; !looper.isIdle(); tasks++) {
            assertTrue("the main looper never rests", tasks < 1000);
            looper.runOneTask();
        }
        assertEquals("Couldn't find the location,enter manually", snackbar(profile));
    }

    @Test
    public void profileOrGamesThatFailToLoadStopLoading() throws Exception {
        signIn("2");
        // Each page fails in turn, with a fresh server and a cleared toast record so one round
        // cannot affect the next.
        for (String page : new String[] {"ed_details.php", "game_list.php"}) {
            resetServer();
            down(page);
            ShadowToast.reset();
            PlayerProfile profile = Robolectric.buildActivity(PlayerProfile.class).setup().get();
            // The shimmer placeholder is hidden once the failing load ends.
            until(() -> profile.findViewById(R.id.shimmerFrameLayout).getVisibility() == View.GONE);
            assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        }
    }
}
