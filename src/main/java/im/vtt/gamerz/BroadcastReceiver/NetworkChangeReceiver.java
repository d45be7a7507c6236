/*
 * Turns each connectivity broadcast into a single connected-or-not flag and passes it to
 * MapsActivity through a static call, so no activity instance is needed here.
 */
package im.vtt.gamerz.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.vtt.gamerz.Activities.MapsActivity;

/**
 * On each connectivity change, tells MapsActivity whether the device is now connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network. That case counts as disconnected, the same
        // as a network that exists but is not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        MapsActivity.showNetworkBanner(networkInfo != null && networkInfo.isConnected());
    }
}
