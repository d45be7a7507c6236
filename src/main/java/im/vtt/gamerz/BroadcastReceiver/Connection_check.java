package im.vtt.gamerz.BroadcastReceiver;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens. The connectivity banner itself is driven by
 * NetworkChangeReceiver, which MapsActivity registers.
 */
public class Connection_check extends AppCompatActivity {
}
