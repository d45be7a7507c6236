/*
 * Shows a paged list of nearby events fetched over HTTP, plus a horizontal strip of game titles
 * that filters the list. onCreate reads the location, distance and selected titles from the
 * launching intent, wires both lists and the scroll listener, and requests the titles and the
 * first page. onStart requests the first page again. loadEventList replaces the list and rebuilds
 * the distance choices, while loadMoreEvents appends the next page; both build the same query from
 * the shared fields latitude, longitude, selectedDistance, gameSortOrder and the page counter
 * loadingEvents. Choosing a title or a distance, or pressing refresh, resets the counter to 0 and
 * reloads; back and the map button hand the distance and titles to MapsActivity.
 */
package im.vtt.gamerz.Activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import im.vtt.gamerz.Adapter.ListofEventAdapter;
import im.vtt.gamerz.Adapter.TitleFilterAdapter;
import im.vtt.gamerz.Model.ShowEventData;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListofEventsActivity extends AppCompatActivity {

    /**
     * Backing list shared with eventAdapter, which onCreate builds on this same list. It is
     * therefore changed in place and the adapter notified, never reassigned. loadEventList clears
     * it and loadMoreEvents appends to it.
     */
    private ArrayList<ShowEventData> events = new ArrayList<>();
    private ArrayList<ShowEventData> pendingEvents = new ArrayList<>();
    /**
     * Labels for the distance dialog, rebuilt from the "limits" array of every first-page
     * response. A unit is appended to each, so a limit of 10 with key "miles" becomes "10 Miles".
     */
    private ArrayList<String> distanceOptions = new ArrayList<>();
    private RecyclerView eventsList, titleFilterList;
    private ListofEventAdapter eventAdapter;
    private String latitude, longitude;
    /**
     * Holds either a bare number (after a radio click or the trim in loadEventList) or a number
     * with a unit label (after a first-page response, e.g. "10 Miles"). The dialog compares it
     * with distanceOptions entries, and the page loaders send only the part before the first
     * space.
     */
    private String selectedDistance;
    private Utils utils;
    private AlertDialog distanceDialog = null;
    /**
     * Final and shared with titleFilterAdapter, so responses refill it with clear and add instead
     * of replacing the reference the adapter holds.
     */
    private final List<String> sortedGames = new ArrayList<>();
    private TitleFilterAdapter titleFilterAdapter;
    /**
     * Replaced in onCreate by the intent's list before titleFilterAdapter is built, so the adapter
     * and this activity share that list.
     */
    private List<String> selectedTitles = new ArrayList<>();
    private final static String TAG = ListofEventsActivity.class.getSimpleName();
    private AlertDialog loadingDialog;
    /**
     * Set when the user starts a drag and cleared as soon as a page request fires. onScrolled runs
     * many times per gesture, but one drag triggers at most one page.
     */
    private boolean canLoadMore = false;
    /**
     * Page index sent as loading_events, where 0 means the first page. The scroll listener
     * increments it before loadMoreEvents, and that request's error handler steps it back.
     */
    private int loadingEvents = 0;
    /**
     * Either the literal "gamesorted" when no title is selected, or the selected titles as a JSON
     * array, e.g. ["Chess","Go"], sent URL-encoded in the gamesorted parameter.
     */
    private String gameSortOrder = "gamesorted";
    private LinearLayoutManager layoutManager;
    private ShimmerFrameLayout shimmerLayout;
    private static RelativeLayout noNetworkLayout;


    /**
     * Writes only the "status" child under Users/<uid> through updateChildren, leaving the node's
     * other children untouched. Needs a signed-in user, because it reads the current user's uid.
     * onResume passes "online" and onPause passes "offline".
     */
    private void setUserStatus(String status) {

        DatabaseReference USERS_PRESENCE_REF = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());

        HashMap<String, Object> updates = new HashMap<>();
        updates.put("status", status);
        USERS_PRESENCE_REF.updateChildren(updates);
    }

    /**
     * Requests the game titles available within the selected distance around the location and
     * fills sortedGames from "sorted_list". The whole distance string is URL-encoded here, so "10
     * Miles" goes out as "10+Miles". Network errors are only logged.
     */
    private void loadGameNames() {
        try {
            String lat = latitude;
            String lon = longitude;

            String urldata = "https://api.example/php/gameNameRecycle.php?lat=" + lat + "&long=" + lon + "&distanz=" + URLEncoder.encode(selectedDistance, "utf-8");
            StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, urldata, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject = null;
                    try {
                        // Cleared first so a later response replaces the titles rather than adding
                        // duplicates.
                        sortedGames.clear();
                        jsonObject = new JSONObject(response);
                        JSONArray Titles = jsonObject.getJSONArray("sorted_list");
                        for (int i = 0; i < Titles.length(); i++) {
                            String titleItem = Titles.getString(i);
                            sortedGames.add(titleItem);
                        }
                        // The adapter is attached and the click listener installed only when at
                        // least one title came back; an empty list leaves titleFilterList as it
                        // was.
                        if (sortedGames.size() > 0) {
                            titleFilterAdapter.notifyDataSetChanged();
                            titleFilterList.setAdapter(titleFilterAdapter);
                            titleFilterAdapter.setClickListener(new TitleFilterAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                    // Each tap toggles one title and then reloads the first page
                                    // with the new filter, so the list always matches the current
                                    // selection.
                                    TextView titleName = view.findViewById(R.id.titleName);


                                    try {

                                        // toggle the title between selected and unselected by its background
                                        if (view.findViewById(R.id.container).getBackground().getConstantState() == getResources().getDrawable(R.drawable.title_default_background).getConstantState()) {

                                            view.findViewById(R.id.container).setBackground(getResources().getDrawable(R.drawable.title_select_background));
                                            Log.d(TAG, "Selected ADapter postion :" + position);
                                            titleName.setTextColor(getColor(android.R.color.white));
                                            selectedTitles.add(titleName.getText().toString());

                                        } else if (view.findViewById(R.id.container).getBackground().getConstantState() == getResources().getDrawable(R.drawable.title_select_background).getConstantState()) {

                                            view.findViewById(R.id.container).setBackground(getResources().getDrawable(R.drawable.title_default_background));
                                            titleName.setTextColor(getColor(R.color.ic_gray));
                                            Log.d(TAG, "unSelect ADapter postion :" + position);

                                            // Removes every copy of the tapped title. The i--
                                            // after a removal rechecks the element that shifted
                                            // into that slot: with ["A","B","B"], removing "B" at
                                            // index 1 moves the second "B" to index 1, which is
                                            // checked next.
                                            if (selectedTitles.size() > 0) {
                                                for (int i = 0; i < selectedTitles.size(); i++) {
                                                    if (selectedTitles.get(i).equals(titleName.getText().toString())) {
                                                        selectedTitles.remove(i);
                                                        i--;
                                                    }
                                                }
                                            } else {
                                                selectedTitles.clear();
                                            }
                                        }

                                        // Rebuilt from the whole selection on every tap, falling
                                        // back to "gamesorted" once the selection is empty.
                                        Gson gson = new Gson();
                                        gameSortOrder = gson.toJson(selectedTitles);
                                        if (selectedTitles.size() == 0) {

                                            gameSortOrder = "gamesorted";
                                        }

                                        // A changed filter must start again from the first page,
                                        // not from the page the scroll listener reached.
                                        loadingEvents = 0;
                                        loadEventList();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            // Add the request to the queue
            Utils.getRequestQueue(this).add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new full-width, centred loading dialog on every call and stores it in
     * loadingDialog, replacing the earlier reference. The scroll listener calls this right before
     * loadMoreEvents, whose handlers dismiss it.
     */
    private void showLoadingDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.loading_event, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.transparent_theme);
        builder.setView(dialogView);

        loadingDialog = builder.create();
        // Not cancelable, so only the response and error handlers of loadMoreEvents remove it.
        loadingDialog.setCancelable(false);
        Window window = loadingDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        loadingDialog.show();

    }

    /**
     * Requests page loadingEvents with the current filters and appends its events to the list.
     * Only the first token of selectedDistance is sent, so "10 Miles" becomes "10".
     */
    private void loadMoreEvents() {
        try {
            String lat = latitude;
            String lon = longitude;

            String urldata = "https://api.example/php/events.php?lat=" + lat + "&long=" + lon + "&distanz=" + URLEncoder.encode(selectedDistance.split(" ")[0], "utf-8") + "&playerid=" + utils.getPreference("PlayerID") + "&gamesorted=" + URLEncoder.encode(gameSortOrder, "utf-8") + "&loading_events=" + loadingEvents;
            Log.wtf(TAG, "event_location Valid URL :" + urldata);

            StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, urldata, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject = null;
                    String Response_message;

                    try {

                        jsonObject = new JSONObject(response);

                        Response_message = jsonObject.getString("Response_message");
                        // A message other than "success" appends nothing, but the code after this
                        // block still notifies the adapter and dismisses the loading dialog.
                        if (Response_message.equals("success")) {

                            JSONArray events_object = jsonObject.getJSONArray("Name");

                            for (int i = 0; i < events_object.length(); i++) {

                                JSONObject object = events_object.getJSONObject(i);
                                String Event_name = object.getString("Game");
                                String Ground = object.getString("Ground");
                                String Date = object.getString("Date");
                                String EId = object.getString("Id");
                                String Time = object.getString("Time");
                                String Area = object.getString("Area");
                                String Event_description = object.getString("Event_description");
                                String GameIcon = object.getString("icon");
                                String Event_title = object.getString("Event_title");
                                String Distance = object.getString("Distance");

                                // The unit key is read from the top-level response, not from the
                                // event, so every event in one response uses the same unit.
                                String key = jsonObject.getString("key");
                                Log.d(TAG, "Value of Distance :" + Distance);

                                double finalDistance = Double.parseDouble(Distance);
                                String setDistance = null;
                                // The server distance is scaled by 0.621 for miles and rounded to
                                // two decimals via round(x*100)/100. For "3.456": miles gives
                                // 2.146176, then 214.6176, rounded to 215, shown as "2.15 Miles
                                // from you"; km gives 345.6, rounded to 346, shown as "3.46 Km
                                // from you".
                                if (key.equals("miles")) {

                                    double dis = Math.round((finalDistance * 0.621) * 100);

                                    setDistance = String.valueOf(dis / 100) + " Miles from you";
                                } else {

                                    double dis = Math.round((finalDistance) * 100);


                                    setDistance = String.valueOf(dis / 100) + " Km from you";
                                }


                                // The date is parsed as yyyy-MM-dd and reformatted as an English
                                // month and year, but that result is only printed; the event keeps
                                // the raw date string.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);


                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = null;
                                try {
                                    date = format.parse(Date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String month = simpleDateFormat.format(date);
                                System.out.println("Month :" + month);
                                // Constructor order: distance label, title, game name, ground, raw
                                // date, id, time, area, description, icon.
                                events.add(new ShowEventData(setDistance, Event_title, Event_name, Ground, Date, EId, Time, Area, Event_description, GameIcon));

                            }
                        }
                        eventAdapter.notifyDataSetChanged();

                        loadingDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // The page did not arrive: the next drag asks for it again.
                    loadingEvents--;
                    loadingDialog.dismiss();
                }
            });
            RequestQueue queue = Utils.getRequestQueue(this);
            // Each attempt waits 3000 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    3000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the page at loadingEvents and replaces the event list, the distance choices and
     * selectedDistance from the response. It also drives the shimmer placeholder and the no-data
     * view.
     */
    private void loadEventList() {
        shimmerLayout.startShimmerAnimation();
        // The literal "distans" passes through unchanged; any other value is cut to the text
        // before its first space, so "10 Km" becomes "10", and is placed into the query as it
        // stands.
        if (!selectedDistance.equals("distans")) {
            selectedDistance = selectedDistance.split(" ")[0];
        }
        try {
            String lat = latitude;
            String lon = longitude;


            String urldata = "https://api.example/php/events.php?lat=" + lat + "&long=" + lon + "&distanz=" + selectedDistance + "&playerid=" + utils.getPreference("PlayerID") + "&gamesorted=" + URLEncoder.encode(gameSortOrder, "utf-8") + "&loading_events=" + loadingEvents;

            Log.d(TAG, "LoadEventList :" + urldata);


            StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, urldata, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Cleared before parsing so this response replaces the whole list.
                        events.clear();
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d(TAG, "Load Response :" + response);

                        // "limits", "key" and "selected_distance" are read before
                        // Response_message, so the distance choices update even when no events
                        // come back. If any of them is missing, the JSONException skips everything
                        // after it.
                        JSONArray distance_list = jsonObject.getJSONArray("limits");
                        String key = jsonObject.getString("key");
                        JSONObject selected_distance = jsonObject.getJSONObject("selected_distance");

                        // The unit suffix puts selectedDistance back into label form, e.g. "10
                        // Miles", which is the form the distance dialog compares against
                        // distanceOptions.
                        if (key.contains("miles")) {
                            selectedDistance = selected_distance.getString("set_distance").concat(" Miles");
                        } else {
                            selectedDistance = selected_distance.getString("set_distance").concat(" Km");
                        }

                        distanceOptions.clear();
                        for (int i = 0; i < distance_list.length(); i++) {
                            if (key.contains("miles")) {
                                distanceOptions.add(distance_list.getString(i).concat(" Miles"));
                            } else {
                                distanceOptions.add(distance_list.getString(i).concat(" Km"));
                            }
                        }
                        Log.d(TAG, "REsponse :" + response);

                        events.clear();

                        String Response_message = jsonObject.getString("Response_message");
                        // There are three outcomes: success with events shows the lists, while
                        // success with an empty array or any other message shows the no-data
                        // container and hides the event list.
                        if (Response_message.equals("success")) {

                            JSONArray events_object = jsonObject.getJSONArray("Name");
                            if (events_object.length() > 0) {
                                for (int i = 0; i < events_object.length(); i++) {

                                    JSONObject object = events_object.getJSONObject(i);
                                    String Event_name = object.getString("Game");
                                    String Ground = object.getString("Ground");
                                    String Date = object.getString("Date");
                                    String EId = object.getString("Id");
                                    String Time = object.getString("Time");
                                    String Area = object.getString("Area");
                                    String Event_description = object.getString("Event_description");
                                    String GameIcon = object.getString("icon");
                                    String Event_title = object.getString("Event_title");
                                    String Distance = object.getString("Distance");

                                    String key1 = jsonObject.getString("key");
                                    Log.d(TAG, "Value of Distance :" + Distance);

                                    double finalDistance = Double.parseDouble(Distance);
                                    String setDistance = null;
                                    if (key1.equals("miles")) {

                                        double dis = Math.round((finalDistance * 0.621) * 100);

                                        setDistance = String.valueOf(dis / 100) + " Miles from you";
                                    } else {

                                        double dis = Math.round((finalDistance) * 100);


                                        setDistance = String.valueOf(dis / 100) + " Km from you";
                                    }


                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);

                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    Date date = null;
                                    try {
                                        date = format.parse(Date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    String month = simpleDateFormat.format(date);
                                    System.out.println("Month :" + month);
                                    events.add(new ShowEventData(setDistance, Event_title, Event_name, Ground, Date, EId, Time, Area, Event_description, GameIcon));

                                }

                                eventAdapter.notifyDataSetChanged();
                                // The adapter is re-bound on each first-page load, so the list
                                // shows the refilled data from the top.
                                eventsList.setAdapter(eventAdapter);

                                if (events.size() == 0) {
                                    eventsList.setVisibility(View.GONE);
                                    titleFilterList.setVisibility(View.GONE);
                                    findViewById(R.id.no_data_container).setVisibility(View.VISIBLE);
                                } else {
                                    eventsList.setVisibility(View.VISIBLE);
                                    titleFilterList.setVisibility(View.VISIBLE);
                                    findViewById(R.id.no_data_container).setVisibility(View.GONE);
                                }

                                // The shimmer placeholder covers the list only until the first
                                // page arrives, and is then stopped and hidden.
                                shimmerLayout.stopShimmerAnimation();
                                shimmerLayout.setVisibility(View.GONE);
                                eventsList.setVisibility(View.VISIBLE);
                                titleFilterList.setVisibility(View.VISIBLE);

                            } else {

                                findViewById(R.id.no_data_container).setVisibility(View.VISIBLE);
                                shimmerLayout.stopShimmerAnimation();
                                shimmerLayout.setVisibility(View.GONE);
                                eventsList.setVisibility(View.GONE);
                            }

                        } else {

                            findViewById(R.id.no_data_container).setVisibility(View.VISIBLE);
                            shimmerLayout.stopShimmerAnimation();
                            shimmerLayout.setVisibility(View.GONE);
                            eventsList.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Without a response the screen switches to the no-data state, so the shimmer
                    // does not run indefinitely.
                    error.printStackTrace();
                    findViewById(R.id.no_data_container).setVisibility(View.VISIBLE);
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    eventsList.setVisibility(View.GONE);
                }
            });

            // Add the request to the queue
            Utils.getRequestQueue(this).add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; MapsActivity is then brought forward with CLEAR_TOP and gets
        // the distance and titles under the extra keys that onCreate reads.
        super.onBackPressed();

        Intent intent = new Intent(this, MapsActivity.class);
        intent.putExtra("mSelectedDistance", selectedDistance);
        // The cast holds because selectedTitles always comes from an ArrayList initialiser or
        // getStringArrayListExtra.
        intent.putStringArrayListExtra("gamesorted", (ArrayList<String>) selectedTitles);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both requests are queued before the adapters are created further down. This works
        // because Volley delivers responses on the main thread, after onCreate has returned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listof_events);

        final Toolbar toolbar = findViewById(R.id.htoolbar);
        // The close icon is tinted white and used as the home indicator, so the home button reads
        // as a close.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_close);
        drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        noNetworkLayout = findViewById(R.id.no_network_container);

        shimmerLayout = findViewById(R.id.shimmerLayout);
        utils = new Utils(this);
        eventsList = findViewById(R.id.listOfEvents);

        eventsList.setVerticalScrollBarEnabled(true);
        titleFilterList = findViewById(R.id.titleFilterList);
        FloatingActionButton mapView = findViewById(R.id.showMapView);

        shimmerLayout.startShimmerAnimation();
        if (getIntent() != null) {
            Intent intent = getIntent();
            // The location arrives as strings and is inserted into every request URL unchanged.
            latitude = intent.getStringExtra("lattitude");
            longitude = intent.getStringExtra("longtitude");
            selectedDistance = intent.getStringExtra("mSelectedDistance");
            // The intent must carry a "gamesorted" list, since its size is read at once; a
            // non-empty list becomes the JSON filter.
            selectedTitles = getIntent().getStringArrayListExtra("gamesorted");
            if (selectedTitles.size() > 0) {
                Gson gson = new Gson();
                gameSortOrder = gson.toJson(selectedTitles);
            }

            loadGameNames();
            loadEventList();
        }


        // Passes the same extras as onBackPressed, so the map opens with the current distance and
        // titles.
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListofEventsActivity.this, MapsActivity.class);
                intent.putExtra("mSelectedDistance", selectedDistance);
                intent.putStringArrayListExtra("gamesorted", (ArrayList<String>) selectedTitles);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });


        eventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    canLoadMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires at the end of the list: with 10 items, the first visible at position 6 and
                // 4 children laid out, 6 + 4 >= 10 loads the next page.
                int visibleCount = recyclerView.getLayoutManager().getChildCount();
                int total = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // load the next page once the user has dragged to the end of the list
                if (canLoadMore && visibleCount + firstVisibleItem >= total) {
                    canLoadMore = false;
                    // Incremented before the request so the URL asks for the next page; the error
                    // handler steps it back so the next drag asks for the same page again.
                    loadingEvents++;
                    showLoadingDialog();
                    loadMoreEvents();

                }
            }
        });


        eventAdapter = new ListofEventAdapter(this, events);
        layoutManager = new LinearLayoutManager(this);
        eventsList.setLayoutManager(layoutManager);


        // Receives selectedTitles after onCreate has replaced it with the intent's list, so the
        // adapter sees the titles that arrived selected.
        titleFilterAdapter = new TitleFilterAdapter(this, sortedGames, selectedTitles);

        titleFilterList.setHasFixedSize(true);
        titleFilterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);


        MenuItem terrainItem = menu.findItem(R.id.action_terrain);
        MenuItem satelliteItem = menu.findItem(R.id.action_satelite);
        MenuItem normalItem = menu.findItem(R.id.action_normal);

        // The menu layout is shared with the map screen, and these three map-type items are hidden
        // here.
        terrainItem.setVisible(false);
        satelliteItem.setVisible(false);
        normalItem.setVisible(false);


        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The toolbar's home arrow behaves exactly like the back button.
        if (menuItem.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        if (menuItem.getItemId() == R.id.action_notification) {


            /// Distance dialog logic///


            Log.wtf(TAG, "mSelectedDistance :" + selectedDistance);
            // The dialog is rebuilt on every tap from distanceOptions, so it has no choices until
            // a first-page response has arrived.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.FilterDialogTheme);
            LayoutInflater layoutInflater = getLayoutInflater();


            View view = layoutInflater.inflate(R.layout.fragment_distance, null);

            RadioGroup mDistance = view.findViewById(R.id.mDistanceValue);

            for (int i = 0; i < distanceOptions.size(); i++) {

                RadioButton rd = new RadioButton(this);
                rd.setText(distanceOptions.get(i));
                mDistance.addView(rd);
                // Pre-checks a choice only while selectedDistance is still in label form such as
                // "10 Miles". getChildAt(i) refers to the button just added only if the group
                // holds no other children.
                if (selectedDistance.equals(distanceOptions.get(i))) {

                    mDistance.check(mDistance.getChildAt(i).getId());
                }


                rd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Keeps only the number, so "25 Km" becomes "25", then reloads from the
                        // first page.
                        selectedDistance = rd.getText().toString().split(" ")[0];

                        loadingEvents = 0;
                        loadEventList();
                        // distanceDialog is assigned further down, before show, so it is set by
                        // the time any button can be clicked.
                        distanceDialog.dismiss();

                    }
                });
            }

            alertDialog.setTitle(R.string.filter_by_distance);
            alertDialog.setView(view);
            distanceDialog = alertDialog.create();
            distanceDialog.show();

            // Returning true consumes the item, so super is not called for the distance filter.
            return true;
        }
        // Refresh reloads from the first page.
        if (menuItem.getItemId() == R.id.refresh) {
            loadingEvents = 0;
            loadEventList();
        }


        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {

        // Presence goes offline and the shimmer stops whenever the screen leaves the foreground;
        // onResume reverses both.
        super.onPause();
        setUserStatus("offline");
        shimmerLayout.stopShimmerAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserStatus("online");
        shimmerLayout.startShimmerAnimation();
    }

    @Override
    protected void onStart() {
        // Reloads from the first page each time the screen becomes visible. On first launch this
        // comes right after onCreate's own request, so two first-page requests are sent.
        loadingEvents = 0;
        loadEventList();
        super.onStart();
    }
}
