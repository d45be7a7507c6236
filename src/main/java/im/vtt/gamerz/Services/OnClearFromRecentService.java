/*
 * A started, unbound service that clears flags in the private "MyPrefs" preferences. onTaskRemoved
 * sets "keyValue" and "state" to false, then stops the service, which triggers onDestroy to write
 * "keyValue" false again.
 */
package im.vtt.gamerz.Services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

// Resets the stored preference flags when the app is removed from the recent apps list.
public class OnClearFromRecentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients cannot bind to this service; it only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.wtf("ClearFromRecentService", "onTaskRemoved");

        // Runs on every stop, not only after task removal, so "keyValue" is reset whenever the
        // service ends.
        SharedPreferences preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("keyValue", false);
        editor.apply();
        Log.d("ClearFromRecentService", "Service Destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.wtf("ClearFromRecentService", "Service Started");
        // START_NOT_STICKY tells the system not to recreate the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.wtf("ClearFromRecentService", "onTaskRemoved");

        SharedPreferences preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("keyValue", false);
        editor.putBoolean("state", false);
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so
        // the read below already returns false.
        editor.apply();

        Log.d(this.getClass().getSimpleName(), "Value of keyValue :" + preferences.getBoolean("keyValue", false));
        stopSelf();
    }
}
