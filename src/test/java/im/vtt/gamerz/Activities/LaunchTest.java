/*
 * Walks the app's start. SplashScreen shows its name and, after a delay, starts
 * OnClearFromRecentService and MapsActivity and then finishes. A guest's MapsActivity, with
 * location set to the centre, shows ten markers and a circle around the device, centres the camera
 * there, and sends Get Started to Login. When the system property gamerz.start is true, the map
 * test also prints the map's state and saves a PNG of the window.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Services.OnClearFromRecentService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The splash screen opens the map, which shows the nearby events around the device. */
public class LaunchTest extends AppTest {

    @Test
    public void splashStartsServiceAndOpensMapAfterDelay() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        TextView name = splash.get().findViewById(R.id.app_name);
        assertEquals("Gamerz", name.getText().toString());
        assertNotNull(name.getTypeface());
        // Nothing has started before the main looper is advanced, which shows the map opening is
        // held back by a posted delay.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());

        // Advancing the main looper by 1500 ms runs the delayed step. The service is read from the
        // application's shadow and the activity from the splash screen's own shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), service.getComponent().getClassName());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void guestMapShowsNearbyEventsAroundDevice() throws Exception {
        locateAtCentre();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap map = map(maps, R.id.map);
        // Ten markers are the nearby events returned around LAT, LNG for a guest.
        until(() -> map.getMarkers().size() == 10);

        assertTrue(map.isMyLocationEnabled());
        // The first circle is centred on the device location to within 1e-6 degrees, and the
        // camera targets the same latitude.
        Circle circle = map.getCircles().get(0);
        assertEquals(LAT, circle.getCenter().latitude, 1e-6);
        assertEquals(LNG, circle.getCenter().longitude, 1e-6);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
        // Boolean.getBoolean reads a JVM system property, so this block runs only when the run
        // sets gamerz.start to true, and it changes none of the assertions.
        if (Boolean.getBoolean("gamerz.start")) {
            System.out.println("MapsActivity at " + LAT + ", " + LNG + " (" + maps.getTitle() + ")");
            System.out.println("circle radius " + circle.getRadius() + " m, zoom " + map.getCameraPosition().zoom);
            for (Marker m : map.getMarkers()) System.out.println("marker " + m.getPosition());
            View root = maps.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size and the view draws itself into it;
            // PNG ignores the quality value of 100.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // A guest gets the Get Started button, which leads to Login.
        maps.findViewById(R.id.btn_getStarted).performClick();
        assertEquals(Login.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }
}
