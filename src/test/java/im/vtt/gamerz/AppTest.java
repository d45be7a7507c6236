package im.vtt.gamerz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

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

    public static final double LAT = 51.5074, LNG = -0.1278;

    /** Each test starts from the back end's seed data. */
    @Before
    public void resetServer() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/reset").openConnection();
        Assert.assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Starts the providers that the manifest declares, as Android does before the app runs. */
    @Before
    public void startProviders() {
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
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Runs the main looper until the condition holds (answers from the back end arrive there). */
    protected static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) Assert.fail("timed out waiting");
            Thread.sleep(50);
        }
    }

    /** Lets pending background work and its callbacks run for a while. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
