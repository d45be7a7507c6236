/*
 * Sets keyValue and state to true in MyPrefs, calls OnClearFromRecentService.onTaskRemoved, and
 * expects both flags false and the service stopped by itself. The reads default to true, so a key
 * that was removed rather than set to false fails the test.
 */
package im.vtt.gamerz.Services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import im.vtt.gamerz.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Removing the task from recents resets the review flags. */
public class OnClearFromRecentServiceTest extends AppTest {

    @Test
    public void taskRemovedResetsReviewFlags() {
        SharedPreferences prefs = app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("keyValue", true).putBoolean("state", true).commit();
        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class).create().get();
        service.onTaskRemoved(new Intent());
        assertFalse(prefs.getBoolean("keyValue", true));
        assertFalse(prefs.getBoolean("state", true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
