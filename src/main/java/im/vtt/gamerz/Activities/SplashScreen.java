/*
 * Shows the logo and the app name in a bundled italic font and starts Crashlytics through Fabric.
 * After 1.5 seconds it starts OnClearFromRecentService, opens MapsActivity and closes itself.
 */
package im.vtt.gamerz.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import im.vtt.gamerz.R;
import im.vtt.gamerz.Services.OnClearFromRecentService;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends AppCompatActivity {

    private ImageView logoView;
    /**
     * Created on the main thread, so it posts to the main looper; as a field, onDestroy can cancel
     * the pending jump to the map.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        logoView = findViewById(R.id.logoview);

        TextView appName = findViewById(R.id.app_name);

        // Loaded from the app's assets; a missing file throws and stops onCreate.
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/Barlow-SemiBoldItalic.ttf");
        appName.setTypeface(font);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The service is started before the map opens, from the base context rather than
                // this short-lived activity.
                startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
                Intent intent = new Intent(SplashScreen.this, MapsActivity.class);
                startActivity(intent);
                // finish drops the splash from the back stack, so back from the map does not
                // return here.
                finish();

            }
        }, 1500);
    }

    /** Back before the delay ends closes the app: the map is then not opened after all. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
