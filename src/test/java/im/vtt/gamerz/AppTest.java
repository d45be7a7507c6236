/*
 * Base class for the app's Robolectric tests. Before each test it starts the Firebase and Facebook
 * init providers, and it offers helpers to sign a seed player in, place the device, and read
 * Firebase, the back end's PHP pages and its recorded FCM messages. until and settle idle the
 * paused main looper in a loop with short sleeps, because network and Firebase callbacks are
 * delivered there. Every helper that reads an asynchronous value (firebase, map) builds on until.
 * Tests call signIn or login before building an activity that reads MyPrefs.
 */
package im.vtt.gamerz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;

import im.vtt.gamerz.LocalDataStorage.MyAppDatabase;
import im.vtt.gamerz.LocalDataStorage.MyDao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: resets the stand-in back end (the build starts it), puts the device at
 * the seed's centre and waits on the main looper for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Degrees of latitude and longitude that locateAtCentre passes to locate.
     */
    public static final double LAT = 51.5074, LNG = -0.1278;

    /** Each test starts from the back end's seed data. */
    @Before
    public void resetServer() throws Exception {
        // Any status other than 200 fails the test before its body runs, so no test starts on data
        // left over from another.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/reset").openConnection();
        Assert.assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Starts the providers that the manifest declares, as Android does before the app runs. */
    @Before
    public void startProviders() {
        // FirebaseInitProvider initializes the default FirebaseApp, and the FirebaseAuth and
        // FirebaseDatabase getInstance calls in the helpers and tests depend on it having run.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "im.vtt.gamerz.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "im.vtt.gamerz.FacebookInitProvider");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the device at the given point, with the GPS provider on. */
    protected static void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Only the enabled flag and the last known fix are set. Code that asks
        // getLastKnownLocation for GPS sees this point, but no location updates are sent.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Runs the main looper until the condition holds (answers from the back end arrive there). */
    protected static void until(Callable<Boolean> condition) throws Exception {
        // Gives up with a test failure after 15 seconds of wall time. An exception thrown by the
        // condition propagates at once.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs every task already posted to the paused main looper, so answers
            // posted from background threads since the last poll are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) Assert.fail("timed out waiting");
            // The sleep gives background threads (HTTP, Firebase) time to post their answers.
            Thread.sleep(50);
        }
    }

    /** Lets pending background work and its callbacks run for a while. */
    protected static void settle(long millis) throws Exception {
        // Unlike until, there is no exit condition: it always runs for about millis, which suits
        // checks that something did not happen. For zero or less, the looper is never idled.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Grants the location permissions and puts the device at the seed's centre. */
    protected static void locateAtCentre() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locate(LAT, LNG);
    }

    /** Signs seed player id in (Firebase user uid-id) with his PlayerID in MyPrefs, which it returns. */
    protected static SharedPreferences signIn(String id) {
        return signIn(id, null, false);
    }

    /** Signs seed player id in with his PlayerID and Name in MyPrefs, which it returns. */
    protected static SharedPreferences signIn(String id, String name) {
        return signIn(id, name, false);
    }

    /** Signs seed player id in as Login leaves him: PlayerID, Name and his picture's ImageURL in MyPrefs. */
    protected static SharedPreferences login(String id, String name) {
        return signIn(id, name, true);
    }

    private static SharedPreferences signIn(String id, String name, boolean withPicture) {
        // The custom token becomes the Firebase user: id "1" gives uid-1, which the tests'
        // Firebase paths use. The returned task is not awaited.
        FirebaseAuth.getInstance().signInWithCustomToken("uid-" + id);
        SharedPreferences prefs = app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit().putString("PlayerID", id);
        if (name != null) edit.putString("Name", name);
        if (withPicture) edit.putString("ImageURL", picture(id));
        // commit() writes synchronously, so an activity built right after this call already reads
        // the values.
        edit.commit();
        return prefs;
    }

    /** Gives the signed-in Firebase user seed player id's name and picture, as Login does. */
    protected static void profile(String id, String name) {
        // Needs a signed-in user, because getCurrentUser() is null otherwise and this throws
        // NullPointerException. The profile update is not awaited.
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder()
                .setDisplayName(name).setPhotoUri(Uri.parse(picture(id))).build());
    }

    private static String picture(String id) {
        // The URL is built from the id alone, so login's ImageURL and profile's photo URI are the
        // same for one player.
        return "https://api.example/images/player_" + id + ".png";
    }

    /** The Firebase stand-in's value at the path, once its answer has arrived on the main looper. */
    protected static Object firebase(String path) throws Exception {
        // Slot 1 marks that an answer arrived, so a null value at the path is told apart from no
        // answer yet. An array is used because the listener cannot assign a captured local.
        final Object[] got = {null, false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot.getValue();
                got[1] = true;
            }

            // A cancelled read leaves slot 1 false, so the wait ends in until's timeout.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        until(() -> (Boolean) got[1]);
        return got[0];
    }

    /** The body the stand-in back end answers to a GET of the URL, as text. */
    protected static String get(String url) throws Exception {
        // The whole body is read as UTF-8. An error status makes openStream throw IOException.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Makes the back end's PHP page answer 503 until the next test, as if it could not be reached. */
    protected static void down(String page) throws Exception {
        get("https://api.example/down?page=" + page);
    }

    /** The JSON the back end's PHP page answers (page name with its query). */
    protected static JSONObject php(String page) throws Exception {
        // The page name carries its own query, such as Player_Info.php?playerid=1. A body that is
        // not a JSON object throws JSONException.
        return new JSONObject(get("https://api.example/php/" + page));
    }

    /** The back end's total_detail of seed player id (Player_Info.php). */
    protected static JSONObject playerInfo(String id) throws Exception {
        // Throws JSONException when the answer has no total_detail object.
        return php("Player_Info.php?playerid=" + id).getJSONObject("total_detail");
    }

    /** The messages the stand-in FCM has taken for the device token, as JSON text. */
    protected static String fcm(String token) throws Exception {
        // The token goes into the query unescaped. The answer is a JSON array, "[]" when nothing
        // was taken for that token.
        return get("https://api.example/fcm/messages?to=" + token);
    }

    /** The Google map of the activity's map fragment with the given id, once it is ready. */
    protected static GoogleMap map(FragmentActivity activity, int id) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        // getMapAsync calls back on the main looper, which until idles. The array carries the map
        // out of the lambda.
        until(() -> map[0] != null);
        return map[0];
    }

    /** The notifications the app keeps on the device (Room's notifyDB), as ChatMessagingServices opens them. */
    protected static MyDao notifications() {
        // A new Room instance on the same file name sees what the service wrote. Main-thread
        // queries are allowed because the tests query from the test thread.
        return Room.databaseBuilder(app(), MyAppDatabase.class, "notifyDB").allowMainThreadQueries().build().getDao();
    }

    /** The text of the TextView with the given id under root. */
    protected static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view under root has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the screen's TextView with the given id. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
