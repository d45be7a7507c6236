/*
 * Builds MapsActivity, then sends two CONNECTIVITY_ACTION broadcasts with Robolectric's
 * ConnectivityManager shadow set first to a disconnected and then to a connected Wi-Fi network.
 * After each broadcast it checks the visibility of the networkConnected view. The active network
 * info is replaced before each broadcast so that the receiver finds the new state when the
 * broadcast arrives. The main looper is idled after each broadcast so that it is delivered before
 * the check.
 */
package im.vtt.gamerz.BroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import im.vtt.gamerz.Activities.MapsActivity;
import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The map shows the no-network banner while the device is offline. */
public class NetworkChangeReceiverTest extends AppTest {

    @Test
    public void bannerShowsWhileOfflineAndHidesOnReconnect() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        View banner = maps.findViewById(R.id.networkConnected);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The arguments are detailed state, type, subtype, availability and state. Only the two
        // states differ between the calls.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
