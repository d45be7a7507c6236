/*
 * Lets the user pick games of interest, each with a skill level, from outdoor and indoor lists
 * loaded from the server. onCreateView builds two InterestAdapters over outdoorGames and
 * indoorGames, and both share selectedInterests; it then calls loadGameList, which fills both
 * lists and swaps the shimmer for the data container. Tapping a row runs toggleInterest: a game
 * already marked is removed from selectedInterests, otherwise a dialog of level radio buttons
 * opens, and selectInterest records the game with the chosen level. The activity's tv_next button
 * is shown after a selection and hidden when a removal empties the list; tapping it hands the same
 * list to a CompleteFragment.
 */
package im.vtt.gamerz.Fragments;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.vtt.gamerz.Activities.NewProfileActivity;
import im.vtt.gamerz.Adapter.InterestAdapter;
import im.vtt.gamerz.Model.SelectedInterest;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestFragment extends Fragment {

    private static final String logTag = "InterestFragment";

    private RecyclerView outdoorList, indoorList;

    public List<SelectedInterest> interests = new ArrayList<>();
    private List<String> outdoorGames = new ArrayList<>();
    private List<String> indoorGames = new ArrayList<>();
    /**
     * Shared by reference with both adapters and, on "next", with CompleteFragment. Each entry
     * pairs a game name with a level string.
     */
    private List<SelectedInterest> selectedInterests = new ArrayList<>();

    private InterestAdapter outdoorAdapter,indoorAdapter;

    /**
     * Filled from R.array.list_of_levels in onCreateView. Each string becomes one radio button,
     * and its index picks the level that is stored.
     */
    private String levels[];
    private AlertDialog distanceDialog;
    private BottomSheetDialog bottomSheet;
    private ShimmerFrameLayout shimmerLayout;
    private RelativeLayout dataContainer;
    private RelativeLayout mainContainer;

    /**
     * Reassigned from the tapped row on every toggle and selection, so they always point at the
     * icons of the row being changed.
     */
    private ImageView addInterestIcon,selectedInterestIcon;

    public InterestFragment() {
        // Required empty public constructor
    }

    /**
     * Whether a tap removes or adds is decided by the row's selected icon being VISIBLE, not by a
     * lookup in selectedInterests.
     */
    private void toggleInterest(int position, View itemView, List<String> gameList) {

        addInterestIcon = itemView.findViewById(R.id.add_select_interest);
        selectedInterestIcon = itemView.findViewById(R.id.selected_interest);

        if ( selectedInterestIcon.getVisibility() == View.VISIBLE ) {

            //Delete the interest from the list
            if (selectedInterests.size() != 0) {
                for (int i=0; i<selectedInterests.size(); i++) {
                    // Entries match by game name alone, so an entry is removed whatever level it
                    // was saved with.
                    if (gameList.get(position).equals(selectedInterests.get(i).getGame())) {
                        selectedInterests.remove(i);
                    }
                }
            }

            // When the last interest is removed, the activity's next button is hidden, so the user
            // cannot go on with no interests.
            if (selectedInterests.size() == 0) {
                Objects.requireNonNull(getActivity()).findViewById(R.id.tv_next).setVisibility(View.GONE);
            }

            addInterestIcon.setVisibility(View.VISIBLE);
            selectedInterestIcon.setVisibility(View.GONE);

        } else {

            // Each add builds a new dialog from fragment_distance, so radio buttons never pile up
            // from earlier taps.
            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()), R.style.FilterDialogTheme);
            View distanceView = getLayoutInflater().inflate(R.layout.fragment_distance, null);

            RadioGroup radioGroup = distanceView.findViewById(R.id.mDistanceValue);

            // For example, three level strings give three buttons at indexes 0, 1 and 2. The
            // tapped button's index is passed on as finalIndex.
            for (int index = 0; index < levels.length; index++) {

                RadioButton levelButton = new RadioButton(getContext());
                levelButton.setText(levels[index]);
                radioGroup.addView(levelButton);

                // A copy of the loop counter, because the lambda below may capture only an
                // effectively final variable.
                int finalIndex = index;

                // A tap beside the levels closes the dialog without adding the game.
                distanceView.setOnClickListener(v -> {

                    distanceDialog.dismiss();
                });

                // Picking a level both records the selection and closes the dialog, so one tap
                // finishes the add.
                levelButton.setOnClickListener(view -> {

                    selectInterest(view, distanceView, itemView, position, finalIndex, gameList);
                    distanceDialog.dismiss();
                });
            }

            builder.setView(distanceView);
            // The dialog is kept in a field because the listeners above were made before it
            // existed, and they read the field only when tapped.
            distanceDialog = builder.create();
            distanceDialog.show();

        }
    }

    /**
     * Marks the row as selected by swapping its icons, and appends one SelectedInterest built from
     * gameList[position] and levels[index].
     */
    private void selectInterest(View view, View distanceView, View itemView, int position, int index, List<String> gameList) {

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground attribute to a resource id and sets it on
        // the dialog view, giving it the standard touch feedback.
        getContext().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, outValue, true);
        distanceView.setBackgroundResource(outValue.resourceId);

        addInterestIcon = itemView.findViewById(R.id.add_select_interest);
        selectedInterestIcon = itemView.findViewById(R.id.selected_interest);

        addInterestIcon.setVisibility(View.GONE);
        selectedInterestIcon.setVisibility(View.VISIBLE);

        // For example, position 2 in outdoorGames with index 1 stores that game paired with
        // levels[1].
        selectedInterests.add(new SelectedInterest(gameList.get(position), levels[index]));

        if (selectedInterests.size() > 0) {
            getActivity().findViewById(R.id.tv_next).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects one JSON object with "Outdoor" and "Indoor" arrays. The reply replaces both game
     * lists and reveals the data container.
     */
    private void loadGameList() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.example/php/game_list.php", response -> {

            // A reply that comes after the user has left this screen is dropped.
            if (!isAdded()) return;
            try {
                JSONObject myJsonObject = new JSONObject(response);
                JSONArray outdoorList = myJsonObject.getJSONArray("Outdoor");
                JSONArray indoorList = myJsonObject.getJSONArray("Indoor");

                Log.d(logTag,"outdoorList :"+outdoorList.toString());

                // FOR OUTDOOR GAMES
                outdoorGames.clear();
                // Each entry's "Game" string becomes a row. A missing key aborts the whole parse,
                // and the user is asked to try again.
                for (int index=0; index<outdoorList.length(); index++){
                    JSONObject jsonObject = outdoorList.getJSONObject(index);
                    outdoorGames.add(jsonObject.getString("Game"));
                }
                // The adapter is notified of its refilled list and then attached, so the list
                // first shows with its data in place.
                outdoorAdapter.notifyDataSetChanged();
                this.outdoorList.setAdapter(outdoorAdapter);

                // FOR INDOOR GAMES

                indoorGames.clear();
                for (int index=0; index<indoorList.length(); index++){
                    JSONObject jsonObject = indoorList.getJSONObject(index);
                    indoorGames.add(jsonObject.getString("Game"));
                }
                indoorAdapter.notifyDataSetChanged();
                this.indoorList.setAdapter(indoorAdapter);

                //SET VISIBILITY
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);

                // The grey background is set only once data has loaded, together with showing
                // dataContainer.
                mainContainer.setBackgroundColor(getResources().getColor(R.color.br_grey));
                dataContainer.setVisibility(View.VISIBLE);

            } catch (JSONException ex) {
                // A parse failure stops the shimmer but leaves dataContainer hidden, so the user
                // sees only the retry toast.
                ex.printStackTrace();
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            error.printStackTrace();
            if (!isAdded()) return;
            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);
            Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
        });
        // The request goes on the app-wide queue from Utils, not on a queue owned by this
        // fragment.
        Utils.getRequestQueue(getContext()).add(stringRequest);
    }

    @Override
    public void onResume() {
        // Restarts the placeholder animation that onPause stopped.
        shimmerLayout.startShimmerAnimation();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_interest, container, false);

        outdoorList = view.findViewById(R.id.outdoor_list);
        // Both adapters get the same selectedInterests instance, so a choice made in either list
        // lands in one collection.
        outdoorAdapter = new InterestAdapter(getContext(), outdoorGames, selectedInterests);
        outdoorList.setLayoutManager(new LinearLayoutManager(getContext()));
        outdoorList.setHasFixedSize(true);

        indoorList = view.findViewById(R.id.show_indoor_list);
        indoorAdapter = new InterestAdapter(getContext(), indoorGames, selectedInterests);
        indoorList.setLayoutManager(new LinearLayoutManager(getContext()));
        indoorList.setHasFixedSize(true);

        levels = getResources().getStringArray(R.array.list_of_levels);

        //For Shimmer Layout
        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        dataContainer = view.findViewById(R.id.data_container);
        mainContainer = view.findViewById(R.id.main_container);

        shimmerLayout.startShimmerAnimation();
        // The data area stays hidden until loadGameList succeeds; until then only the shimmer
        // shows.
        dataContainer.setVisibility(View.GONE);

        //BOTTOM SHEET
        bottomSheet = new BottomSheetDialog(getContext());
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_selected_interest, null);
        bottomSheet.setContentView(bottomSheetView);
        bottomSheet.setCancelable(false);
        bottomSheet.setCanceledOnTouchOutside(false);

        loadGameList();

        // The fragment's fields outlive its view while it sits on the back stack, so returning
        // from CompleteFragment still finds the earlier selections and shows the next button
        // again.
        if ( selectedInterests.size() > 0 ){
            getActivity().findViewById(R.id.tv_next).setVisibility(View.VISIBLE);
        }

        // The listener is set on a view owned by the activity, so each new onCreateView replaces
        // the previous one.
        getActivity().findViewById(R.id.tv_next).setOnClickListener(view1 -> {

            // The replace is done only when the activity layout has a fragment_container to put
            // CompleteFragment into.
            if ( getActivity().findViewById(R.id.fragment_container) != null ) {

                // Uses the static fragmentManager held by NewProfileActivity rather than this
                // fragment's own manager.
                FragmentTransaction fragmentTransaction =  NewProfileActivity.fragmentManager.beginTransaction();

                CompleteFragment completeFragment = new CompleteFragment();
                // The list is passed by reference, so later edits made here are also seen by
                // CompleteFragment.
                completeFragment.selectedInterests = selectedInterests;

                fragmentTransaction.replace(R.id.fragment_container, completeFragment, null);
                // Adding to the back stack lets the back button return to this screen with its
                // state kept.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

        });

        // Each listener passes its own game list, so the position is looked up in the list the row
        // came from.
        indoorAdapter.setOnItemClickListener((position, itemView) -> toggleInterest(position, itemView, indoorGames));

        outdoorAdapter.setOnItemClickListener((position, itemView) -> toggleInterest(position, itemView, outdoorGames));

        return view;
    }

    @Override
    public void onPause() {
        shimmerLayout.stopShimmerAnimation();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        // The title is set on the activity toolbar each time the fragment starts, including when
        // it comes back from the back stack.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Select Interest");
        Log.d(getClass().getSimpleName(),"Onstart state"+toString());
        super.onStart();
    }
}
