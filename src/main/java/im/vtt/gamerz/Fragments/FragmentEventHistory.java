/*
 * Loads a player's past events from Player_Info.php and shows them in a vertical list. A shimmer
 * placeholder stands in while the request runs, and an empty container appears when there is
 * nothing to show. onCreateView takes the player id from the hosting activity's intent and starts
 * loadEvents. The reply goes to parseEvents, which fills the events list and builds a fresh
 * adapter over it.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.vtt.gamerz.Adapter.EventHistoryDataAdapter;
import im.vtt.gamerz.Model.EventHistoryData;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEventHistory extends Fragment {

    private static final String logTag = FragmentEventHistory.class.getSimpleName();
    private View rootView;
    private RecyclerView eventsList;
    private RelativeLayout emptyContainer;
    private EventHistoryDataAdapter eventsAdapter;
    /**
     * Cleared before each load and again in each parse, then rebuilt from the reply's
     * Event_history array.
     */
    private ArrayList<EventHistoryData> events = new ArrayList<EventHistoryData>();
    private String playerId;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Reads total_detail.Event_history. An empty array shows the empty container; otherwise each
     * entry becomes an EventHistoryData in the server's order. A missing key throws JSONException,
     * which is only logged, and in that case the shimmer stays on screen.
     */
    private void parseEvents(String response) {
        try {
            events.clear();
            JSONObject total_detail = new JSONObject(response).getJSONObject("total_detail");
            JSONArray eventHistorydata = total_detail.getJSONArray("Event_history");
            if (eventHistorydata.length() == 0) {
                eventsList.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
            } else {
                for (int index = 0; index < eventHistorydata.length(); index++) {
                    JSONObject event = eventHistorydata.getJSONObject(index);
                    String Game = event.getString("Game");
                    String Ground_Name = event.getString("Ground_Name");
                    String Date = event.getString("Date");
                    String Time = event.getString("Time");
                    String Event_Id = event.getString("Event_Id");
                    String image_url = event.getString("image");
                    String eventstatus = event.getString("Event_status");
                    events.add(new EventHistoryData(Game, Ground_Name, Date, Time, Event_Id, image_url, eventstatus));
                }
                // A new adapter is created on every reply instead of notifying the old one, so the
                // list shows exactly this reply's entries.
                eventsAdapter = new EventHistoryDataAdapter(getContext(), events);
                eventsList.setAdapter(eventsAdapter);
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
                eventsList.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(logTag, "Volley Exception :" + e.toString());
        }
    }

    /**
     * Uses the same Player_Info.php request as the other player screens; the history is read from
     * that response. A network error shows the empty container, as an empty history does.
     */
    private void loadEvents() {
        // The history shown belongs to the intent's "Player_Id" player, who need not be the
        // logged-in player.
        String params = "playerid=" + playerId;
        String playerInfoUrl = "https://api.example/php/" + "Player_Info.php?" + params;
        StringRequest playerInfoRequest = new StringRequest(Request.Method.GET, playerInfoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseEvents(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d(logTag, "Volley Error :" + error.toString());
                eventsList.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
            }
        });
        RequestQueue queue = Utils.getRequestQueue(getContext());
        queue.add(playerInfoRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the placeholder on each start; parseEvents and the error listener are what stop
        // and hide it.
        shimmerLayout.startShimmerAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.events_history, container, false);
        eventsList = rootView.findViewById(R.id.list_of_events);
        emptyContainer = rootView.findViewById(R.id.event_empty_container);
        shimmerLayout = rootView.findViewById(R.id.shimmerLayout) ;
        shimmerLayout.startShimmerAnimation();
        eventsList.setHasFixedSize(true);
        eventsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must be read before loadEvents, which builds the request URL from it.
        playerId = getActivity().getIntent().getStringExtra("Player_Id");
        events.clear();
        loadEvents();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        shimmerLayout.stopShimmerAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
