/*
 * Shows a player's profile screen, filled from a JSON player-info document fetched with Volley.
 * setupTabs picks the path. When the intent's Player_Id equals the PlayerID kept in preferences,
 * the three tab pages are wired up and loadPlayerData fills the name, the picture and the game
 * lists that the edit button passes on. Otherwise loadPrivacySettings fetches the target's privacy
 * flags first and only then calls loadPlayerDetails, which hides the fields flagged Invisible. A
 * shimmer placeholder runs until a response arrives or fails, and the resume and pause callbacks
 * write the user's online or offline status to Firebase.
 */
package im.vtt.gamerz.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DatabaseReference;

import im.vtt.gamerz.Adapter.ViewPagerAdapter;
import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.Fragments.FragmentEventHistory;
import im.vtt.gamerz.Fragments.FragmentPlayerChat;
import im.vtt.gamerz.Fragments.FragmentPlayerInfo;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends Connection_check
{

    private static final String logTag = DetailsActivity.class.getSimpleName();

    /**
     * Base address for the player-info request; the player id is appended to it by concat without
     * any encoding.
     */
    private String playerInfoUrl = "https://api.example/php/Player_Info.php?playerid=";

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Drawable backIcon;
    private ViewPagerAdapter pagerAdapter;
    private FloatingActionButton editButton;

    private ImageView profileImage;
    private TextView aboutText, genderText, dobText, cityText, interestsText;

    /**
     * playerId is the profile being shown and currentPlayerId is the signed-in player. Comparing
     * the two decides own-profile versus other-profile behaviour throughout. fromSource is only
     * logged; the back handlers read the from extra again themselves.
     */
    private String fromSource, profileImageUrl, userAbout, playerId, currentPlayerId, playerName;

    private LinearLayout genderContainer, ageContainer, locationContainer, contentContainer ,interestContainer,aboutContainer;

    private ShimmerFrameLayout shimmerLayout;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Filled by loadPlayerData in matching order, so index i of gameNames pairs with index i of
     * gameLevels. Both lists go to PlayerProfile through the edit button.
     */
    private ArrayList<String> gameNames = new ArrayList<>();
    private ArrayList<String> gameLevels = new ArrayList<>();

    private String[] tabTitles;

    /**
     * Each holds the string the privacy endpoint returned, and only the exact value "Invisible"
     * hides a section. They stay null until loadPrivacySettings succeeds, so loadPlayerDetails,
     * which reads them, must only be called from that success callback.
     */
    private String agePrivacy,interestPrivacy,locationPrivacy,imagePrivacy;

    private Utils utils;

    /**
     * Writes the status through updateChildren on Users/<uid>, so other children of that node are
     * left as they are. It dereferences getCurrentUser() directly, so a signed-in Firebase user is
     * required.
     */
    private void updateStatus(String status) {
        DatabaseReference presenceReference = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> presence = new HashMap<>();
        presence.put("status", status);
        presenceReference.updateChildren(presence);
    }

    // The own profile gets the tab pages; other players' profiles honour their privacy settings.
    private void setupTabs () {
        // With no Player_Id extra neither branch runs, so nothing is requested and the placeholder
        // is never cleared.
        if (playerId != null) {

            if (playerId.equals(currentPlayerId)) {

                // Own profile: the static content block is hidden and the pager with its info,
                // history and chat pages takes its place.
                contentContainer.setVisibility(View.GONE);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorWhite));
                // Tabs 0 to 2 follow the order in which onCreate added fragments to pagerAdapter,
                // so those three pages must exist before this runs. SRC_IN tints each icon white
                // and keeps only its shape.
                tabLayout.getTabAt(0).setIcon(R.drawable.ic_info);
                tabLayout.getTabAt(0).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                tabLayout.getTabAt(1).setIcon(R.drawable.ic_history);
                tabLayout.getTabAt(1).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                tabLayout.getTabAt(2).setIcon(R.drawable.ic_chat);
                tabLayout.getTabAt(2).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                loadPlayerData();
                }
                else{
                    // Other players: the privacy flags are fetched first, and the details request
                    // is chained from that response's success callback.
                    loadPrivacySettings();
                }
        }
    }

    private void loadPrivacySettings(){
        // Reads the Player_Id extra again rather than the playerId field; both come from the same
        // key.
        final String targetId  = getIntent().getStringExtra("Player_Id");
        // The viewer's id and the target's id are both sent as unencoded query parameters.
        String privacyUrl = "https://api.example/php/privacy.php?player_id=" + currentPlayerId + "&target_id=" +targetId;
        Log.wtf(logTag,"match Privacy Settings :"+privacyUrl);
        StringRequest requestPrivacy = new StringRequest(Request.Method.GET, privacyUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Expects {privacy_info:{privacy_image, privacy_age, privacy_interest,
                            // privacy_location}}. A missing key throws, the exception is caught
                            // below, no details are requested and the shimmer keeps running.
                            JSONObject privacyResponse = jsonObject.getJSONObject("privacy_info");
                            imagePrivacy = privacyResponse.getString("privacy_image");
                            agePrivacy= privacyResponse.getString("privacy_age");
                            interestPrivacy= privacyResponse.getString("privacy_interest");
                            locationPrivacy= privacyResponse.getString("privacy_location");
                            loadPlayerDetails();
                            } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the placeholder is removed and a retry toast is
                // shown. Nothing is retried automatically.
                error.printStackTrace();
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.setVisibility(View.GONE);
                Toast.makeText(DetailsActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();

            }
        });

        // Volley delivers both listeners on the main thread, which lets the callbacks update views
        // directly.
        Utils.getRequestQueue(this).add(requestPrivacy);
    }

    private  void loadPlayerDetails(){
        String targetUserInfo = playerInfoUrl.concat(playerId) ;
        Log.d(logTag,"target UserInfo :"+targetUserInfo);
                StringRequest playerInfoRequest = new StringRequest(Request.Method.GET, targetUserInfo,
                        new Response.Listener<String>() {
                            @SuppressLint("ResourceAsColor")
                            @Override

                            public void onResponse(String response) {
                                try {
                                    List<String> gameList = new ArrayList<>();
                                    JSONObject jsonObject = new JSONObject(response);
                                    // total_detail holds a userdetails object (DOB, Gender, City,
                                    // About, Profile_Image, Name) and an Interests array whose
                                    // objects carry a Game field.
                                    JSONObject totaldetails = jsonObject.getJSONObject("total_detail");
                                    JSONObject userDetails = totaldetails.getJSONObject("userdetails");
                                    String dob = userDetails.getString("DOB");
                                    Log.d(logTag, "date of birth :" + dob);
                                    dobText.setText(dob);
                                    String gender = userDetails.getString("Gender");
                                    Log.d(logTag, "Gender :" + gender);
                                    genderText.setText(gender);
                                    String city = userDetails.getString("City");
                                    Log.d(logTag, "Area :" + city);
                                    cityText.setText(city);
                                    // This is a local variable, so on this path the userAbout
                                    // field, which the edit button forwards, is not updated.
                                    String userAbout = userDetails.getString("About");
                                    aboutText.setText(userAbout);

                                    profileImageUrl = userDetails.getString("Profile_Image");
                                    Log.d(logTag, "getImageUrl :" + profileImageUrl);
                                    playerName = userDetails.getString("Name");
                                    Log.d(logTag, "player_name :" + playerName);
                                    // onCreate switched title display off; it is switched on here
                                    // once the player's name is known.
                                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                                    toolbar.setTitle(playerName);
                                    setSupportActionBar(toolbar);
                                    toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));

                                    JSONArray interests = totaldetails.getJSONArray("Interests");
                                    if (interests.length() > 0) {
                                        // Duplicate game names collapse while first-seen order is
                                        // kept. For the games [A, B, A] the set is [A, B], and
                                        // stripping the brackets from its toString gives "A, B".
                                        // The set is rebuilt from the whole list on each pass, so
                                        // the last build is the one displayed.
                                        LinkedHashSet<String> hashSet = null;
                                        for (int i = 0; i < interests.length(); i++) {
                                            JSONObject interest = interests.getJSONObject(i);
                                            String game = interest.getString("Game");
                                            gameList.add(game);
                                            hashSet = new LinkedHashSet<>(gameList);

                                        }
                                        interestsText.setText(hashSet.toString().replaceAll("\\[|\\]", ""));
                                        // The about block is hidden along with interests, and only
                                        // inside this branch for a non-empty array.
                                        if (interestPrivacy.equals("Invisible")){
                                            interestContainer.setVisibility(View.GONE);
                                            aboutContainer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // An empty Interests array hides the section whatever the
                                        // privacy flag says.
                                        interestContainer.setVisibility(View.GONE);
                                    }
                                    // A hidden image shows the local placeholder drawable; any
                                    // other flag value lets Glide load the URL into the view.
                                    if (imagePrivacy.equals("Invisible")){
                                        profileImage.setImageResource(R.drawable.ic_target_user_placeholder);
                                    }
                                    else if(!imagePrivacy.equals("Invisible")){
                                        Glide.with(DetailsActivity.this)
                                                .load(profileImageUrl)
                                                .into(profileImage);
                                    }

                                    // The age flag controls both the age row and the gender row.
                                    if (agePrivacy.equals("Invisible"))
                                    {
                                        ageContainer.setVisibility(View.GONE);
                                        genderContainer.setVisibility(View.GONE);

                                    }
                                    if (locationPrivacy.equals("Invisible"))
                                    {
                                        locationContainer.setVisibility(View.GONE);
                                    }
                                      // Only these three flags are trimmed before comparison, and
                                      // the image flag plays no part in this check.
                                      if(agePrivacy.trim().equals("Invisible") && interestPrivacy.trim().equals("Invisible") && locationPrivacy.trim().equals("Invisible"))
                                      {
                                          contentContainer.setVisibility(View.GONE);
                                          findViewById(R.id.private_container).setVisibility(View.VISIBLE);
                                      }
                                    // Runs after the all-private check, so contentContainer ends
                                    // up visible on every successful parse. The lasting effect of
                                    // that branch is the private_container it made visible.
                                    contentContainer.setVisibility(View.VISIBLE);
                                    // Other players' profiles use the static content block, so the
                                    // pager and tabs are hidden.
                                    viewPager.setVisibility(View.GONE);
                                    tabLayout.setVisibility(View.GONE);
                                    shimmerLayout.stopShimmerAnimation();
                                    shimmerLayout.setVisibility(View.GONE);
                                    coordinatorLayout.setVisibility(View.VISIBLE);
                                    } catch (JSONException e) {
                                    // A parse failure leaves the shimmer running and the content
                                    // hidden. Other exceptions are swallowed the same way.
                                    Log.d("error", "Json Error :" + e.toString());
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        Toast.makeText(DetailsActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();

                    }
                });

                Utils.getRequestQueue(this).add(playerInfoRequest);
    }

  /**
   * Own-profile load: fetches the same player-info document as loadPlayerDetails but applies no
   * privacy flags and always shows the picture. It stores the name, the about text and the game
   * and level lists that the edit button forwards to PlayerProfile.
   */
  private void loadPlayerData() {
        String userInfoUrl = playerInfoUrl.concat(playerId);
        StringRequest request = new StringRequest(Request.Method.GET, userInfoUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Cleared first because setupTabs runs from both onCreate and onStart,
                            // so this can run several times on one screen and would otherwise add
                            // duplicates.
                            gameNames.clear();
                            gameLevels.clear();
                            String PlayerProfileImage;
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject totalDetail = jsonObject.getJSONObject("total_detail");
                            JSONObject userDetails = totalDetail.getJSONObject("userdetails");
                            JSONArray interests = totalDetail.getJSONArray("Interests");
                            PlayerProfileImage = userDetails.getString("Profile_Image");
                            playerName = userDetails.getString("Name");
                            userAbout = userDetails.getString("About");
                            getSupportActionBar().setDisplayShowTitleEnabled(true);
                            toolbar.setTitle(playerName);
                            setSupportActionBar(toolbar);
                            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                            Glide.with(DetailsActivity.this)
                                    .load(PlayerProfileImage)
                                    .into(profileImage);
                            // Every Interests entry needs both Game and Level. A missing Level
                            // throws, which leaves the lists part-filled and the shimmer running.
                            for (int j = 0; j < interests.length(); j++) {

                                JSONObject interest = interests.getJSONObject(j);
                                gameNames.add(interest.getString("Game"));
                                gameLevels.add(interest.getString("Level"));

                            }
                            shimmerLayout.stopShimmerAnimation();
                            shimmerLayout.setVisibility(View.GONE);
                            coordinatorLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        Toast.makeText(DetailsActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                    }
                });
        Utils.getRequestQueue(this).add(request);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed normally finishes this activity. When a from extra exists,
        // MapsActivity is also started with CLEAR_TOP, which removes any activities above an
        // existing MapsActivity in the task.
        super.onBackPressed();
        if(getIntent().getStringExtra("from")==null){
            finish(); }
        else {
            startActivity(new Intent(this, MapsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);

        toolbar = findViewById(R.id.z_toolbar);
        appBarLayout = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        editButton = findViewById(R.id.editProfile);
        contentContainer = findViewById(R.id.container);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        coordinatorLayout = findViewById(R.id.collapsingView);
        profileImage = findViewById(R.id.player_profileImage);
        genderText = findViewById(R.id.tv_gender);
        dobText = findViewById(R.id.tv_dob);
        interestsText = findViewById(R.id.tv_playerInterests_user);
        cityText = findViewById(R.id.tv_playercity_user);
        genderContainer = findViewById(R.id.gender_container);
        ageContainer = findViewById(R.id.age_container);
        interestContainer = findViewById(R.id.interest_container);
        locationContainer = findViewById(R.id.location_container);
        aboutContainer = findViewById(R.id.about_container);
        aboutText = findViewById(R.id.tv_playerabout_user);
        // currentPlayerId must be set before setupTabs runs, because setupTabs compares it with
        // playerId.
        utils = new Utils(this);
        currentPlayerId = utils.getPreference("PlayerID");

        setSupportActionBar(toolbar);
        backIcon = getResources().getDrawable(R.drawable.ic_back);
        backIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));

        // The title stays hidden until a load callback sets the player's name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        playerId = getIntent().getStringExtra("Player_Id");
        fromSource = getIntent().getStringExtra("from");

        Log.d(logTag, "ActivityFrom :" + fromSource);

       // tab_titles needs at least three entries. The fragments' order fixes the tab indices used
       // by setupTabs and the tab listener: 0 info, 1 history, 2 chat.
       tabTitles = getResources().getStringArray(R.array.tab_titles);
       pagerAdapter.addFragment(new FragmentPlayerInfo(), tabTitles[0]);
       pagerAdapter.addFragment(new FragmentEventHistory(), tabTitles[1]);
       pagerAdapter.addFragment(new FragmentPlayerChat(), tabTitles[2]);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset runs from 0 when the bar is fully expanded to minus the total
                // scroll range when it is fully collapsed. With a range of 300, the toolbar takes
                // the primary colour only at offset -300 and is transparent at every other offset.
                int scrollRange = appBarLayout.getTotalScrollRange();
                if (Math.abs(verticalOffset) - scrollRange == 0) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        });
        // The shimmer keeps running until one of the load callbacks stops it.
        shimmerLayout.startShimmerAnimation();

       // onStart calls setupTabs again after onCreate, so the first launch sends the profile
       // request twice.
       setupTabs();
        // Tab 0 turns the button into an edit action that opens PlayerProfile with the loaded
        // data. Tab 2 turns it into a chat action for playerId, and any other tab hides it. On
        // other players' profiles it stays hidden on every tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                switch (tabPosition) {
                    case 0:
                        if (!playerId.equals(currentPlayerId)) {
                            editButton.setVisibility(View.GONE);
                        } else {
                            editButton.setVisibility(View.VISIBLE);
                            editButton.setImageResource(R.drawable.ic_edit);
                        }
                        editButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(DetailsActivity.this, PlayerProfile.class);
                                intent.putExtra("Player_Id", playerId);
                                intent.putExtra("gameName", gameNames);
                                intent.putExtra("gameLevel", gameLevels);
                                intent.putExtra("aboutUser", userAbout);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        if (!playerId.equals(currentPlayerId)) {
                            editButton.setVisibility(View.GONE);
                        } else {
                            editButton.setVisibility(View.VISIBLE);
                            editButton.setImageResource(R.drawable.ic_chat);
                        }
                        editButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), ContactChatActivity.class);
                                intent.putExtra("player_id", playerId);
                                startActivity(intent);
                            }
                        });
                        break;
                    default:
                        editButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Before the first tab change, the button is hidden for other players and keeps its layout
        // state on the own profile. Its first click handler matches the one tab 0 sets.
        if (!playerId.equals(currentPlayerId)) {
            editButton.setVisibility(View.GONE);
        }
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailsActivity.this, PlayerProfile.class);
                intent.putExtra("Player_Id", playerId);
                intent.putExtra("gameName", gameNames);
                intent.putExtra("gameLevel", gameLevels);
                intent.putExtra("aboutUser", userAbout);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the own profile inflates the menu, and its overflow icon is drawn with a
        // transparent tint.
        if (currentPlayerId.equals(playerId)) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.sample_actionbar, menu);
            toolbar.getOverflowIcon().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            return true;
        } else
        {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                // Up follows the same rule as the back button. Both handled cases still fall
                // through to super, whose result is returned.
                switch (item.getItemId()) {
                    case android.R.id.home:
                        if(getIntent().getStringExtra("from")==null){
                            finish();
                        }
                        else {
                        Intent intent = new Intent(this, MapsActivity.class);
                            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                      break;
                    case R.id.settings:
                        Intent intent = new Intent(this, AccountSettings.class);
                        startActivity(intent);
                        break;
                    }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Each pause writes offline and each resume writes online. The selected tab index is kept
        // in the static Utils.tabPosition, and it is -1 when no tab is selected.
        super.onPause();
        shimmerLayout.stopShimmerAnimation();
        updateStatus("offline");
        Utils.tabPosition = tabLayout.getSelectedTabPosition();

    }

    @Override
    protected void onResume() {
        super.onResume();
        shimmerLayout.startShimmerAnimation();
        updateStatus("online");
    }

    @Override
    protected void onStart() {
        // setupTabs runs before super.onStart and on every start, so coming back to this screen
        // reloads the profile.
        setupTabs();
        super.onStart();
    }
}
