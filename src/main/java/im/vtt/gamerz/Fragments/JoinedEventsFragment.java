/*
 * Shows the events the stored player has joined, as a vertical list. onCreateView binds the views,
 * starts the shimmer placeholder and calls fetchJoinedEvents, which queues a GET on the shared
 * Volley queue. handleResponse rebuilds events from total_detail.joined_events and attaches a new
 * EventAdapter. A non-success message or a request error shows the alert container instead. The
 * shimmer animation follows onResume and onPause.
 */
package im.vtt.gamerz.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.vtt.gamerz.Adapter.EventAdapter;
import im.vtt.gamerz.Model.EventItem;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinedEventsFragment extends Fragment {

    private static final String logTag = "JoinedEventsFragment";

    private View rootView;
    private Utils utils;

    private RecyclerView joinedList;
    /**
     * Adapter data; it is cleared and refilled only when a successful reply has at least one
     * joined event.
     */
    private ArrayList<EventItem> events = new ArrayList<>();
    private RequestQueue requestQueue;

    private RelativeLayout alertContainer;
    private ShimmerFrameLayout shimmerLayout;

    public JoinedEventsFragment() {
    }

    /**
     * Reads every event field with getString. Any missing key or malformed body throws into the
     * catch, which prints the stack trace and changes no views.
     */
    private void handleResponse(String responseBody) {
        try {
            JSONObject myJsonObject = new JSONObject(responseBody);
            String ResponseMessage = myJsonObject.getString("Response_message");

            // The message must equal "success" exactly; anything else hides the list and shows the
            // alert.
            if (ResponseMessage.equals("success")) {

                JSONArray jsonArray = myJsonObject.getJSONObject("total_detail").getJSONArray("joined_events");

                // An empty joined_events array on success leaves the list and alert as they were,
                // and only the shimmer is hidden.
                if (jsonArray.length() > 0) {

                    events.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String Game = jsonObject.getString("Game");
                        String Date = jsonObject.getString("Date");
                        String image = jsonObject.getString("image");
                        String Ground_Name = jsonObject.getString("Ground_Name");
                        String Title = jsonObject.getString("Title");
                        String Event_Id = jsonObject.getString("Event_Id");
                        String Days = jsonObject.getString("Days");
                        String status = jsonObject.getString("status");

                        events.add(new EventItem(image, Game, Date, Ground_Name, Title, Event_Id, Days,status));
                    }

                    // A fresh adapter is attached for each reply instead of notifying one already
                    // in place.
                    EventAdapter eventAdapter = new EventAdapter(getContext(), events);
                    joinedList.setAdapter(eventAdapter);

                    joinedList.setVisibility(View.VISIBLE);
                    alertContainer.setVisibility(View.GONE);

                }
            } else {

                joinedList.setVisibility(View.GONE);
                alertContainer.setVisibility(View.VISIBLE);

            }
            // Reached from both branches, but skipped when parsing throws, because control goes
            // straight to the catch.
            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs the views from onCreateView already bound, since the error callback and handleResponse
     * both update them.
     */
    private void fetchJoinedEvents() {

        requestQueue = Utils.getRequestQueue(getContext());

        // Same Player_Info endpoint and PlayerID preference as the hosted-events screen; only the
        // array read from the reply differs.
        String playerInfoUrl = "https://api.example/php/Player_Info.php?playerid=" + utils.getPreference("PlayerID");
        Log.wtf(logTag, "Load joinedEvents :" + playerInfoUrl);

        StringRequest stringRequest =new StringRequest(Request.Method.GET, playerInfoUrl,
                response -> handleResponse(response),
                error -> {
                    // On a failed request the alert replaces the list and the shimmer is stopped
                    // and hidden.
                    error.printStackTrace();
                    joinedList.setVisibility(View.GONE);
                    alertContainer.setVisibility(View.VISIBLE);
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the shimmer again after onPause stopped it.
        shimmerLayout.startShimmerAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_joined_events, container, false);

        utils = new Utils(getContext());

        alertContainer = rootView.findViewById(R.id.Alert_container);
        shimmerLayout = rootView.findViewById(R.id.shimmerLayout);

        shimmerLayout.startShimmerAnimation();

        joinedList = rootView.findViewById(R.id.joined_list);

        joinedList.setHasFixedSize(true);
        joinedList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Called last in onCreateView, once every view the callbacks touch has been found.
        fetchJoinedEvents();

        return rootView;
    }

    @Override
    public void onPause() {
        shimmerLayout.stopShimmerAnimation();
        super.onPause();
    }
}
