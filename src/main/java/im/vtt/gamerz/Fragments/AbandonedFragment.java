/*
 * Shows a Yes/No dialog. Yes hands off to the fragment currently in the host activity's container,
 * and No only dismisses.
 */
package im.vtt.gamerz.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

/**
 * Asks the host to confirm that the game of eventId was abandoned, then has EventFeedbackFragment
 * send that as the event's feedback with no players, which returns to the map.
 */
public class AbandonedFragment extends DialogFragment {

    /**
     * Set by whoever shows the dialog, before Yes is tapped; nothing in this class fills it.
     */
    public String eventId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.game_abandoned_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The container must hold an EventFeedbackFragment at this moment, or the
                        // cast fails.
                        EventFeedbackFragment feedback = (EventFeedbackFragment) getFragmentManager()
                                .findFragmentById(R.id.fragment_container);
                        // Passes the signed-in player's stored PlayerID along with the event.
                        feedback.sendFeedback(new Utils(getContext()).getPreference("PlayerID"), eventId);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
