/*
 * Collects ratings and comments for the players of a finished event and sends them to the server.
 * onCreateView lists players through a ReviewPlayerAdapter and wires the activity's send icon. A
 * tap shows a progress dialog, reads the reviews the adapter has gathered and calls sendReviews
 * when there is at least one. On a reply, the stored countValue is reset to 0, MapsActivity is
 * started and the hosting activity finishes. On an error, the dialog is hidden and a retry toast
 * appears.
 */
package im.vtt.gamerz.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import im.vtt.gamerz.Activities.MapsActivity;
import im.vtt.gamerz.Adapter.ReviewPlayerAdapter;
import im.vtt.gamerz.Model.PlayerList;
import im.vtt.gamerz.Model.ReviewDetails;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SendFeedbackFragment extends Fragment {

    private static final String logTag = "SendFeedbackFragment";

    private SharedPreferences prefs;
    private LinearLayoutManager layoutManager;

    private Utils utils;
    private ProgressDialog progressDialog;

    private RecyclerView playersList;

    /**
     * Handed to the adapter in onCreateView, so it must hold the players before the view is
     * created.
     */
    public List<PlayerList> players = new ArrayList<>();
    private List<ReviewDetails> reviews = new ArrayList<>();

    public String eventId = "";

    public SendFeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * All reviews go out as a Gson JSON array, URL-encoded into the query string of a single GET.
     * hostId is the current user's stored PlayerID.
     */
    private void sendReviews(String hostId, String eventId, List<ReviewDetails> reviewDetails){

        // Serializes every review into one JSON array string, which becomes the playersList query
        // value.
        String reviewsList =  new Gson().toJson(reviewDetails);
        Log.d(getClass().getSimpleName(), "PlayerList :"+reviewsList);

        String send_Url = "https://api.example/php/player_feedback.php?&Event_id=" + eventId
                + "&hostID=" + hostId + "&playersList=" + URLEncoder.encode(reviewsList);

        Log.d(getClass().getSimpleName(), "send_Url :"+send_Url);

        // On a request error the progress dialog is hidden and the user is asked to try again.
        StringRequest stringRequest =new StringRequest(Request.Method.GET, send_Url,
                response -> {

                    // An answer to a screen that has gone, for example turned, is dropped.
                    if (!isAdded()) return;
                    Log.d(logTag, "Send Review Response :"+response);

                    // "countValue" in MyPrefs is set to 0 once any reply arrives. The reply body
                    // is only logged, so its content does not change this path.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("countValue",0);
                    Log.d(getClass().getSimpleName(), "Count Value 0");
                    editor.apply();

                    Toast.makeText(getActivity().getApplicationContext(), "Feedback sent", Toast.LENGTH_SHORT).show();

                    hideProgress();
                    // Leaves the feedback screen for the map and finishes this activity, so back
                    // does not return here.
                    startActivity(new Intent(getContext(), MapsActivity.class));
                    getActivity().finish();

                    Log.d(getClass().getSimpleName(), "Response :"+response);

                },
                error -> {
                    error.printStackTrace();
                    if (!isAdded()) return;
                    hideProgress();
                    Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                });
        Utils.getRequestQueue(getContext()).add(stringRequest);

    }

    /**
     * The dialog is created once and reused. The message is set only at creation, so later calls
     * show the first message.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog =  new ProgressDialog(getContext());
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // Clears FLAG_NOT_TOUCHABLE on the activity window, so the window accepts touches again.
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the dialog object alive, so the next showProgress can show the same
            // instance again.
            progressDialog.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.complete_game_feedback, container, false);

        playersList = view.findViewById(R.id.participate_player_list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        playersList.setHasFixedSize(true);
        playersList.setLayoutManager(layoutManager);

        ReviewPlayerAdapter adapter = new ReviewPlayerAdapter(getContext(), players);
        playersList.setAdapter(adapter);

        utils = new Utils(getContext());
        TextView skip = getActivity().findViewById(R.id.tv_skip);
        ImageView send = getActivity().findViewById(R.id.img_send);
        // Opens the private "MyPrefs" file, which the success callback later writes countValue
        // into.
        prefs = getActivity().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);

        // The activity's skip label is hidden and its send icon shown while this fragment is on
        // screen.
        skip.setVisibility(View.GONE);
        send.setVisibility(View.VISIBLE);

        send.setOnClickListener(v -> {

            showProgress(getString(R.string.sending_feedback));
            // The adapter keeps each player's ratings and comment, whether his row is on screen or not.
            reviews = adapter.getReviews();

            // If nothing was collected, no request is sent and the progress dialog is hidden again.
            if (reviews.size() > 0){
                // The event id comes from the first review, and the host id from the "PlayerID"
                // preference.
                sendReviews(utils.getPreference("PlayerID"), reviews.get(0).getEventId(), reviews);
            } else {
                hideProgress();
            }

        });

        return view;
    }
}
