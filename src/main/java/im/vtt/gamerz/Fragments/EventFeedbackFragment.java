/*
 * Shows a finished event's details and the players who joined it, then lets the user either open a
 * per-player review screen or send feedback straight to the server. onCreateView binds the views,
 * builds the players list and its adapter, and starts loadEventInfo. The Player_Info.php reply
 * fills the text views and the list, then swaps the shimmer placeholder for the data container.
 * The complete button reads the players and eventId that this reply left behind, so its choice
 * depends on the load having finished. The "countValue" preference in "MyPrefs" is read by
 * onCreateView and reset by sendFeedback.
 */
package im.vtt.gamerz.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.vtt.gamerz.Activities.GameReviewActivity;
import im.vtt.gamerz.Activities.MapsActivity;
import im.vtt.gamerz.Adapter.ShowParticipateAdapter;
import im.vtt.gamerz.Model.PlayerList;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventFeedbackFragment extends Fragment {

    /**
     * Tag used by most log calls in this class; its value is SendFeedbackFragment's simple name.
     */
    private static final String logTag = SendFeedbackFragment.class.getSimpleName();
    private TextView titleView;
    private TextView dateView;
    private TextView timeView;
    private TextView locationView;
    private Button completeButton;
    private Button completeButtonAbandoned;
    private RecyclerView playersList;
    private ShowParticipateAdapter participantsAdapter;
    /**
     * Filled by loadEventInfo, shown through participantsAdapter and handed to
     * SendFeedbackFragment; each reply clears it first, so a reload does not append a second copy.
     */
    private List<PlayerList> players = new ArrayList<>();
    private String eventTitle;
    private String eventDate;
    private String eventTime;
    private String groundName;
    private TextView noPlayersView;
    /**
     * Null until loadEventInfo's reply has been handled; after that it holds the Event_Id of the
     * last event in that reply.
     */
    private String eventId;
    private EditText aboutGameInput;
    /**
     * Built lazily by showProgress and kept afterwards, because hideProgress only hides it.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private Utils utils;
    private RelativeLayout dataContainer;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Sends feedback for the given host and event. Any server reply counts as success: it resets
     * the "countValue" counter and returns to MapsActivity. On a network error the progress is
     * hidden and the user is asked to try again.
     */
    void sendFeedback(String hostId, String eventId) {
        showProgress(getString(R.string.sending_feedback));
        String send_Url = "https://api.example/php/" + "player_feedback.php?&Event_id=" + eventId + "&hostID=" + hostId + "&"
                + "playersList=default";
        Log.d(getClass().getSimpleName(), "send_Url :" + send_Url);

        StringRequest sendFeedback = new StringRequest(Request.Method.GET, send_Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An answer to a screen that has gone, for example turned, is dropped.
                if (!isAdded()) return;
                Log.d(logTag, "Send Review Response :" + response);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("countValue", 0);
                Log.d(getClass().getSimpleName(), "Count Value 0");
                editor.apply();
                Toast.makeText(getContext(), "Feedback sent", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getContext(), MapsActivity.class);
                startActivity(intent);
                getActivity().finish();
                Log.d(getClass().getSimpleName(), "Response :" + response);
                hideProgress();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (!isAdded()) return;
                hideProgress();
                Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });

        Utils.getRequestQueue(getContext()).add(sendFeedback);
    }

    /**
     * The message is set only when the dialog is first built, so later calls show the same dialog
     * with its first message. The dialog can't be cancelled, so it stays until one of
     * sendFeedback's listeners hides it.
     */
    private void showProgress(String status) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(status);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void loadEventInfo() {
        // Requests the logged-in player's info, keyed by the "PlayerID" preference read through
        // utils; onCreateView creates utils before calling this method.
        String params = "playerid=" + utils.getPreference("PlayerID");
        String playerInfoUrl = "https://api.example/php/" + "Player_Info.php?" + params;
        StringRequest playerInfoRequest = new StringRequest(Request.Method.GET, playerInfoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                try {
                    // Clearing first makes a second reply replace the list instead of adding to
                    // it.
                    players.clear();
                    JSONObject object = new JSONObject(response);
                    JSONObject detailObject = object.getJSONObject("total_detail");
                    JSONObject responseObject = detailObject.getJSONObject("Response_message");
                    JSONArray events = responseObject.getJSONArray("events");
                    Log.wtf(logTag, "DataFromDb :" + events.toString());
                    // Each event overwrites the title, date, time, place and eventId fields, so
                    // the views end up showing the last event. players, by contrast, collects the
                    // joined users of every event in order. With an empty array the body never
                    // runs, and this handler leaves the shimmer on screen.
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.getJSONObject(i);
                        eventTitle = event.getString("Title");
                        eventDate = event.getString("Date");
                        eventTime = event.getString("Time");
                        groundName = event.getString("Ground_Name");
                        String groundAddress = event.getString("Address");
                        // Semicolons in the stored address are shown as commas, so "Street;City"
                        // becomes "Street,City".
                        String shownAddress = groundAddress.replaceAll(";", ",");
                        eventId = event.getString("Event_Id");
                        JSONArray joinedUsers = event.getJSONArray("Joined_users");
                        // With no joined users, neither the adapter nor noPlayersView is touched
                        // here. The complete button then finds players empty and sends feedback
                        // directly.
                        if (joinedUsers.length() > 0) {
                            for (int j = 0; j < joinedUsers.length(); j++) {
                                JSONObject player = joinedUsers.getJSONObject(j);
                                String playersName = player.getString("Name");
                                String playerID = player.getString("player_id");
                                String playerImage = player.getString("Profile_Image");
                                // Each entry carries the id of the event it came from.
                                players.add(new PlayerList(playersName, playerID, playerImage, eventId));
                            }
                            participantsAdapter.notifyDataSetChanged();
                            noPlayersView.setVisibility(View.GONE);
                            playersList.setVisibility(View.VISIBLE);
                        }

                        // On a 12-hour device this turns "HH:mm…" into 12-hour form. The string
                        // needs at least five characters and two leading digits, or the exception
                        // below stops the shimmer and asks to try again. For example,
                        // "18:30:00" gives "06:30 PM", "12:05:00" gives "12:05 PM", "09:15:00"
                        // gives "09:15 AM", and hour 00 stays "00".
                        if (!DateFormat.is24HourFormat(getContext())) {
                            String hourText = eventTime.substring(0, 2);
                            int hour = Integer.parseInt(hourText);
                            Log.d("Time234", eventTime);

                            if (hour >= 12) {
                                if (hour != 12) {
                                    hour = hour - 12;
                                }
                                hourText = String.format("%02d", hour);
                                // Keeps characters 2 to 4, the colon and minutes, and drops the
                                // seconds: after the hour shift, "18:30:00" becomes "06:30".
                                eventTime = hourText + eventTime.substring(2, 5);
                                eventTime = eventTime.substring(0, 2) + eventTime.substring(2) + " PM";
                            } else {
                                eventTime = eventTime.substring(0, 2) + eventTime.substring(2, 5) + " AM";
                            }
                        }

                        // The server date is parsed as yyyy-MM-dd and shown as short weekday, day
                        // and short month name in the device's default locale. A date that doesn't
                        // parse throws ParseException into the catch below.
                        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = input.parse(eventDate);
                        SimpleDateFormat dayDatemonthformat = new SimpleDateFormat("EEE dd MMM");
                        eventDate = dayDatemonthformat.format(date);
                        Log.e("finalSecondDate:", eventDate);
                        Log.d(logTag, "Title :" + eventTitle);
                        Log.d(logTag, "EventDate :" + eventDate);
                        Log.d(logTag, "EventTime :" + eventTime);
                        titleView.setText(eventTitle);
                        dateView.setText(eventDate);
                        timeView.setText(eventTime);
                        locationView.setText(shownAddress);
                        // Only an event that parsed all the way through swaps the shimmer for the
                        // data container.
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        dataContainer.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (!isAdded()) return;
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue queue = Utils.getRequestQueue(getContext());
        queue.add(playerInfoRequest);
    }

    /**
     * Clears FLAG_NOT_TOUCHABLE so the window accepts touches again. It then hides the dialog
     * rather than dismissing it, so showProgress can show the same object next time.
     */
    private void hideProgress() {
        getActivity()
                .getWindow()
                .clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.hide();
    }

    @Override
    public void onStart() {
        // Restarts the placeholder animation each time the fragment starts; onStop stops it again.
        shimmerLayout.startShimmerAnimation();
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_feedback, container, false);
        titleView = view.findViewById(R.id.tv_title);
        dateView = view.findViewById(R.id.tv_date);
        timeView = view.findViewById(R.id.tv_time);
        locationView = view.findViewById(R.id.tv_loctaion);
        completeButton = view.findViewById(R.id.btn_complete);
        completeButtonAbandoned = view.findViewById(R.id.btn_abandoned);
        playersList = view.findViewById(R.id.participated_players);
        noPlayersView = view.findViewById(R.id.no_more_particpate);
        aboutGameInput = view.findViewById(R.id.ed_about_game);
        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        dataContainer = view.findViewById(R.id.data_container);
        shimmerLayout.startShimmerAnimation();
        // Lays out five player avatars per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        playersList.setLayoutManager(layoutManager);
        playersList.setHasFixedSize(true);
        // A missing "countValue" reads as 0. Below 3, the activity's skip view is shown and
        // the send icon hidden. sendFeedback sets it back to 0.
        prefs = getActivity().getSharedPreferences("MyPrefs", getContext().MODE_PRIVATE);
        int prefValue = prefs.getInt("countValue", 0);
        if (prefValue < 3) {
            getActivity().findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.img_send).setVisibility(View.GONE);
        }
        // utils and the adapter must exist before loadEventInfo runs, because the request reads
        // the player id through utils and the reply notifies participantsAdapter.
        utils = new Utils(getContext());
        participantsAdapter = new ShowParticipateAdapter(getContext(), players);
        playersList.setAdapter(participantsAdapter);
        loadEventInfo();
        // Opens AbandonedFragment as a dialog with the current eventId, which is still null if the
        // event reply has not arrived yet.
        completeButtonAbandoned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbandonedFragment abandonedFragment = new AbandonedFragment();
                abandonedFragment.eventId = eventId;
                abandonedFragment.show(getFragmentManager(), AbandonedFragment.class.getSimpleName());
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With joined players, this screen is replaced by SendFeedbackFragment, given this
                // players list and eventId, and the change goes on the back stack so Back returns
                // here. With no players, feedback is sent at once, using the logged-in player as
                // host.
                if (players.size() > 0) {
                    SendFeedbackFragment sendFeedbackFragment = new SendFeedbackFragment();
                    sendFeedbackFragment.players = players;
                    sendFeedbackFragment.eventId = eventId;
                    // The transaction goes through GameReviewActivity's static fragmentManager
                    // rather than this fragment's own manager.
                    FragmentTransaction ft = GameReviewActivity.fragmentManager.beginTransaction();
                    ft.replace(R.id.fragment_container, sendFeedbackFragment, null);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    sendFeedback(utils.getPreference("PlayerID"), eventId);
                }
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        shimmerLayout.stopShimmerAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Sets "mState" to false in "MyPrefs" on every resume.
        editor.putBoolean("mState", false);
        editor.apply();
    }
}
