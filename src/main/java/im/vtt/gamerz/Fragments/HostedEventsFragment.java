/*
 * Shows the events the stored player has organized, as a vertical list. onCreateView binds the
 * views, starts the shimmer placeholder and calls fetchHostedEvents, which queues one GET on the
 * shared Volley queue. The reply goes to handleResponse, which refills events from
 * total_detail.Organized_events and attaches a fresh EventAdapter. A non-success message or a
 * network error shows the alert container instead of the list. onResume and onPause start and stop
 * the shimmer with the lifecycle.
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

public class HostedEventsFragment extends Fragment {

    private static final String logTag = "HostedEventsFragment";

    private View rootView;
    private Utils utils;

    private RecyclerView eventsList;
    /**
     * Backing list for the adapter; it is cleared and refilled only when a successful reply
     * carries at least one event.
     */
    private ArrayList<EventItem> events = new ArrayList<>();
    private RequestQueue requestQueue;

    private RelativeLayout alertContainer;
    private ShimmerFrameLayout shimmerLayout;

    public HostedEventsFragment() {
    }

    /**
     * Parses the whole body as one JSON object, and reads every field of each event with
     * getString. A missing key or a non-JSON body throws and lands in the catch, which only prints
     * the stack trace.
     */
    private void handleResponse(String responseBody) {
        try {
            JSONObject myJsonObject = new JSONObject(responseBody);
            String ResponseMessage = myJsonObject.getString("Response_message");

            // Only the exact string "success" shows the list. Any other message, for example
            // "error", shows the alert instead.
            if (ResponseMessage.equals("success")) {

                JSONArray jsonArray = myJsonObject.getJSONObject("total_detail").getJSONArray("Organized_events");

                // With a successful reply and an empty array, the list and alert keep their
                // current visibility and only the shimmer is hidden below.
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

                        events.add(new EventItem(image, Game, Date, Ground_Name, Title, Event_Id, Days, status));
                    }

                    // A new adapter is built for each reply over the same events list, rather than
                    // notifying an adapter already attached.
                    EventAdapter eventAdapter = new EventAdapter(getContext(), events);
                    eventsList.setAdapter(eventAdapter);

                    eventsList.setVisibility(View.VISIBLE);
                    alertContainer.setVisibility(View.GONE);

                }
            } else {

                eventsList.setVisibility(View.GONE);
                alertContainer.setVisibility(View.VISIBLE);
            }

            // Runs after both the success and non-success branches, but an exception thrown while
            // parsing jumps past it to the catch.
            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Must run after onCreateView has bound the views, because both callbacks touch eventsList,
     * alertContainer and shimmerLayout.
     */
    private void fetchHostedEvents() {

        requestQueue = Utils.getRequestQueue(getContext());

        // The player id is read from Utils preferences under "PlayerID". The same Player_Info
        // endpoint also serves joined events, and this fragment reads only the organized ones.
        String playerInfoUrl = "https://api.example/php/Player_Info.php?playerid=" + utils.getPreference("PlayerID");
        Log.wtf(logTag, "Load joinedEvents :" + playerInfoUrl);

        StringRequest stringRequest =new StringRequest(Request.Method.GET, playerInfoUrl,
                response -> handleResponse(response),
                error -> {
                    error.printStackTrace();
                    eventsList.setVisibility(View.GONE);
                    alertContainer.setVisibility(View.VISIBLE);
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the placeholder animation that onPause stopped; if the load has already
        // finished, the shimmer view is already GONE.
        shimmerLayout.startShimmerAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_hosted_events, container, false);

        utils = new Utils(getContext());
        alertContainer = rootView.findViewById(R.id.Alert_container);
        shimmerLayout = rootView.findViewById(R.id.shimmerLayout);

        // The shimmer starts at once, so the placeholder animates while the request is pending.
        shimmerLayout.startShimmerAnimation();

        eventsList = rootView.findViewById(R.id.joined_list);

        eventsList.setHasFixedSize(true);
        eventsList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The fetch is started last, after every view it updates has been found.
        fetchHostedEvents();

        return rootView;
    }

    @Override
    public void onPause() {
        shimmerLayout.stopShimmerAnimation();
        super.onPause();
    }
}
