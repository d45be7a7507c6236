/*
 * Collects two text fields, checks that both are filled, and sends them with the player id and the
 * interest list as one GET request through the shared Volley queue. A reply containing "success"
 * replaces the whole task with the map screen. The interest list must be set before tv_next is
 * tapped, and the activity's tv_next listener is taken over when the view is created.
 */
package im.vtt.gamerz.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import im.vtt.gamerz.Activities.MapsActivity;
import im.vtt.gamerz.Model.SelectedInterest;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Last profile step: city and about text are saved with the interests chosen in InterestFragment
 * through update_profile.php, as PlayerProfile saves them, and the map opens.
 */
public class CompleteFragment extends Fragment {

    private static final String logTag = "CompleteFragment";

    /**
     * Public so the previous step can hand over the player's choices. It is sent as it stands, so
     * an empty list goes out as [].
     */
    public List<SelectedInterest> selectedInterests = new ArrayList<>();

    /**
     * Bound in onCreateView. saveProfile reads these fields, so it can only run after the view
     * exists.
     */
    private EditText cityInput, aboutInput;

    public CompleteFragment() {
        // Required empty public constructor
    }

    private void saveProfile() {
        String city = cityInput.getText().toString().trim();
        String about = aboutInput.getText().toString().trim();
        // Trimming first means fields holding only spaces count as empty and stop the request
        // here.
        if (city.isEmpty() || about.isEmpty()) {
            Toast.makeText(getContext(), R.string.please_fill_the_mandatory_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Values are URL-encoded so spaces and symbols survive the query string: a city of
            // "New York" is sent as New+York. GameList is the JSON of the interests, for example
            // [{"Game":"Football","Level":"Pro"}].
            String url = "https://app.example/php/update_profile.php?city=" + URLEncoder.encode(city, "utf-8")
                    + "&about=" + URLEncoder.encode(about, "utf-8")
                    + "&playerid=" + new Utils(getContext()).getPreference("PlayerID")
                    + "&GameList=" + URLEncoder.encode(new Gson().toJson(selectedInterests), "utf-8");
            Log.d(logTag, "UpdateProfile :" + url);

            StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
                // An answer that comes after the user has gone back is dropped.
                if (!isAdded()) return;
                // Any reply text containing "success" counts as saved. Anything else shows the
                // try-again toast and leaves the form as it is.
                if (response.contains("success")) {
                    // Clearing the task removes the profile steps, so Back from the map does not
                    // return here.
                    startActivity(new Intent(getContext(), MapsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            }, Throwable::printStackTrace);
            // Network failures reach only the error listener above, which prints the stack trace.
            Utils.getRequestQueue(getContext()).add(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete, container, false);
        cityInput = view.findViewById(R.id.ed_city);
        aboutInput = view.findViewById(R.id.ed_about);

        // The activity's tv_next now saves; InterestFragment sets its own listener again when Back
        // returns to it.
        getActivity().findViewById(R.id.tv_next).setOnClickListener(v -> saveProfile());
        return view;
    }

    @Override
    public void onStart() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // The title is set on every start, so it shows again whenever the fragment becomes
        // visible.
        toolbar.setTitle("Complete Profile");
        super.onStart();
    }
}
