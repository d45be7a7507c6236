package im.vtt.gamerz.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import im.vtt.gamerz.Activities.MapsActivity;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

/**
 * Asks the host to confirm that the game of eventId was abandoned, then sends that as the event's
 * feedback with no players, as EventFeedbackFragment does, and returns to the map.
 */
public class AbandonedFragment extends DialogFragment {

    private static final String logTag = "AbandonedFragment";

    public String eventId;

    /**
     * The dialog is gone when the answer arrives, so the activity is held from the click.
     */
    private void sendAbandoned(final Activity activity) {
        String send_Url = "https://api.example/php/" + "player_feedback.php?&Event_id=" + eventId + "&hostID="
                + new Utils(activity).getString("PlayerID") + "&" + "playersList=default";
        Log.d(logTag, "send_Url :" + send_Url);

        StringRequest request = new StringRequest(Request.Method.GET, send_Url, response -> {
            Log.d(logTag, "Response :" + response);
            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
            editor.putInt("countValue", 0);
            editor.apply();
            Toast.makeText(activity, "Feedback sent", Toast.LENGTH_SHORT).show();
            activity.startActivity(new Intent(activity, MapsActivity.class));
            activity.finish();
        }, error -> error.printStackTrace());
        Volley.newRequestQueue(activity).add(request);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.game_abandoned_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAbandoned(activity);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
