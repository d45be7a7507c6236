/*
 * Shows a player's profile details (date of birth, gender, city, about text and game interests) in
 * a DialogFragment. onCreateView binds the views and reads the shown player's id from the activity
 * intent's "Player_Id" extra. Each onResume calls fetchPlayerInfo, and its reply goes to
 * showPlayerInfo, which fills the views and replaces the shimmer placeholder with the info
 * container. The logged-in player's id is read from "MyPrefs" at the same time.
 */
package im.vtt.gamerz.Fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPlayerInfo extends DialogFragment {

    private View rootView;
    private String playerId;
    /**
     * "PlayerID" from "MyPrefs", or an empty string when that key is absent.
     */
    private String loggedPlayerId;
    private String gender;
    private String dob;
    private String interests;
    private String city;
    private String about;
    private SharedPreferences prefs;

    private TextView dobView;
    private TextView genderView;
    private TextView interestsView;
    private TextView cityView;
    private TextView aboutView;
    private AppBarLayout appBar;
    private ShimmerFrameLayout shimmerLayout;
    private RelativeLayout infoContainer;
    /**
     * Requests Player_Info.php for playerId and hands the reply to showPlayerInfo. A network error
     * stops the shimmer and asks to try again.
     */
    private void fetchPlayerInfo() {
        String params = "playerid=" + playerId;
        String playerInfoUrl = "https://api.example/php/" + "Player_Info.php?" + params;
        StringRequest playerInfoRequest = new StringRequest(Request.Method.GET, playerInfoUrl, new Response.Listener<String>() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onResponse(String response) {
                showPlayerInfo(response);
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
     * Fields are read from total_detail.userdetails and set on the views one at a time, so a
     * missing key stops the method partway, with the earlier views already filled. Any exception
     * is only logged, and the shimmer then keeps running.
     */
    private void showPlayerInfo(String response) {
        List<String> InterestsList = new ArrayList<>();
        try {
            InterestsList.clear();
            JSONObject responseObj = new JSONObject(response);
            JSONObject total_details = responseObj.getJSONObject("total_detail");
            JSONObject userdetails = total_details.getJSONObject("userdetails");
            dob = userdetails.getString("DOB");
            dobView.setText(dob);
            gender = userdetails.getString("Gender");
            genderView.setText(gender);
            city = userdetails.getString("City");
            cityView.setText(city);
            about = userdetails.getString("About");
            aboutView.setText(about);
            Log.d("response", "JsonResponse :" + InterestsList.toString());
            // Interests sit in total_detail.Interests, beside userdetails rather than inside it.
            JSONArray interests_list = total_details.getJSONArray("Interests");
            if (interests_list.length() == 0) {
                // An empty array shows a prompt instead of leaving the field blank.
                interestsView.setText("Update your interest");
            } else if (interests_list.length() > 0) {
                // The set is rebuilt from the whole list after each entry, dropping repeats while
                // keeping first-seen order; only the last build is used.
                LinkedHashSet<String> hashSet = null;
                for (int j = 0; j < interests_list.length(); j++) {
                    JSONObject interestsObj = interests_list.getJSONObject(j);
                    String game = interestsObj.getString("Game");
                    InterestsList.add(game);
                    hashSet = new LinkedHashSet<>(InterestsList);
                }
                // LinkedHashSet.toString gives "[a, b]", and the brackets are stripped for
                // display. For games "Cricket", "Football", "Cricket" the view shows "Cricket,
                // Football".
                interests = hashSet.toString();
                interestsView.setText(interests.replaceAll("\\[|\\]", ""));
            }
            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);
            infoContainer.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Log.d("error", "Json Error :" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        // Starts the placeholder before super.onStart; showPlayerInfo and the error listener stop
        // it.
        shimmerLayout.startShimmerAnimation();
        super.onStart();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_info, container, false);
        genderView = rootView.findViewById(R.id.tv_gender);
        dobView = rootView.findViewById(R.id.tv_dob);
        interestsView = rootView.findViewById(R.id.tv_playerInterests_user);
        cityView = rootView.findViewById(R.id.tv_playercity_user);
        appBar = getActivity().findViewById(R.id.appbar);
        aboutView = rootView.findViewById(R.id.tv_playerabout_user);
        shimmerLayout = rootView.findViewById(R.id.shimmerLayout);
        infoContainer = rootView.findViewById(R.id.infoView);
        shimmerLayout.startShimmerAnimation();
        // The profile shown is the intent's player, which can differ from loggedPlayerId.
        playerId = getActivity().getIntent().getStringExtra("Player_Id");
        prefs = getActivity().getSharedPreferences("MyPrefs", getContext().MODE_PRIVATE);
        loggedPlayerId = prefs.getString("PlayerID","");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        shimmerLayout.stopShimmerAnimation();
        super.onStop();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back to the screen reloads the profile; the request is
        // queued before super.onResume.
        fetchPlayerInfo();
        super.onResume();
    }
}
