/*
 * Shows the user's events in two swipeable tabs, joined events first and hosted events second,
 * each a fragment held by a ViewPagerAdapter. onCreate sets up the toolbar with a white-tinted
 * back arrow, links the TabLayout to the ViewPager, and reads the stored player id and two event
 * lists from the intent. Pressing the back arrow finishes the activity.
 */
package im.vtt.gamerz.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import im.vtt.gamerz.Adapter.ViewPagerAdapter;
import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.Fragments.HostedEventsFragment;
import im.vtt.gamerz.Fragments.JoinedEventsFragment;
import im.vtt.gamerz.Model.EventItem;
import im.vtt.gamerz.R;

import java.util.ArrayList;

public class Joined_Events extends Connection_check {

    private static final String TAG = "Joined_Events";
    private String playerId;
    private ArrayList<EventItem> events = new ArrayList<>();

    /**
     * Silences the RestrictedApi lint check for onCreate only.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined__events);
        Toolbar toolbar = findViewById(R.id.event_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.joined_events);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize tab bar view
        TabLayout tabLayout = findViewById(R.id.tab_myEvents);
        ViewPager viewPager = findViewById(R.id.events_viewPager);
        String[] page_titles=getResources().getStringArray(R.array.tab_titles);
        setSupportActionBar(toolbar);
        Drawable back = getResources().getDrawable(R.drawable.ic_back);
        // SRC_ATOP turns every opaque pixel of the back icon white and keeps its transparent
        // areas.
        back.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(back);
        // Title display is switched off after the title was set above, and the toolbar title is
        // set again afterwards.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitle(R.string.my_events_title);

        // Tab order follows the order of addFragment calls: position 0 is joined events and
        // position 1 is hosted events.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new JoinedEventsFragment(),getString(R.string.frag_joined_events));
        adapter.addFragment(new HostedEventsFragment(),getString(R.string.frag_host_events));

        viewPager.setAdapter(adapter);

        // setupWithViewPager creates one tab per adapter page, labels it from the adapter's page
        // titles, and keeps tab selection and swiping in sync.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorWhite));

        SharedPreferences sharedPreferences = getSharedPreferences("myprefs",Context.MODE_PRIVATE);
        // Null when no "PlayerID" has been saved in the "myprefs" preferences.
        playerId = sharedPreferences.getString("PlayerID",null);
        ArrayList<EventItem> joinedEvents = ( ArrayList<EventItem>) getIntent().getSerializableExtra("JE_arraylist");
        ArrayList<EventItem> organizedEvents = (ArrayList<EventItem>) getIntent().getSerializableExtra("Organize Events");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar arrow arrives as android.R.id.home and closes the screen.
        if(id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
