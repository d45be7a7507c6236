/*
 * Drives DetailsActivity under Robolectric for the signed-in player's own profile and for another
 * player's, checking what each shows and which screens its clicks start. Each test signs a player
 * in, sometimes seeds chat history in the Firebase database, and builds the activity from an
 * intent with "Player_Id" (plus "player_UID" for the own profile). It then waits on view
 * visibility before asserting. Started activities are read back from the shadow's queue, so each
 * click is followed by exactly one read. The failure tests take an endpoint down before the
 * activity is built, or, for the tabs, inside a fragment-lifecycle callback so the header still
 * loads first.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.database.FirebaseDatabase;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.Fragments.FragmentPlayerInfo;
import im.vtt.gamerz.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The own profile with its info, history and chat tabs; another player's profile within their privacy. */
public class DetailsActivityTest extends AppTest {

    /**
     * Builds a profile with only the "Player_Id" extra and returns once the container view is
     * visible. The own-profile test expects that container to stay GONE, so this helper only fits
     * other players' profiles.
     */
    private static DetailsActivity profileOf(String playerId) throws Exception {
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app(), DetailsActivity.class).putExtra("Player_Id", playerId)).setup().get();
        // The lambda reads details, which is why it is a final local.
        until(() -> details.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Opens the profile of playerId, whose load fails: the shimmer goes and the player is asked to try again. */
    private static void failsToLoad(String playerId) throws Exception {
        // Clears recorded toasts first so the assertion below sees only a toast from this load;
        // profilesThatFailToLoadStopLoading calls this three times in one test.
        ShadowToast.reset();
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app(), DetailsActivity.class).putExtra("Player_Id", playerId)).setup().get();
        // A hidden shimmer marks that loading ended, whether or not data arrived.
        until(() -> details.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownProfileShowsInfoHistoryAndChatTabs() throws Exception {
        signIn("1");
        // Seeds one chat contact under ChatHistory/uid-1/uid-2; its uid and playerID must come
        // back as the chat intent's "userid" and "toPlayerID" extras.
        Map<String, Object> chat = new HashMap<>();
        chat.put("username", "Priya Shah");
        chat.put("uid", "uid-2");
        chat.put("playerID", "2");
        FirebaseDatabase.getInstance().getReference("ChatHistory/uid-1/uid-2").setValue(chat);
        // As the map's drawer opens it.
        Intent intent = new Intent(app(), DetailsActivity.class).putExtra("player_UID", "uid-1").putExtra("Player_Id", "1");
        // setup() runs create, start, postCreate, resume and visible in one call.
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final ViewPager pager = details.findViewById(R.id.viewPager);
        // The pager's page views appear later, so the lookup is null-checked before its visibility
        // is read.
        until(() -> pager.findViewById(R.id.infoView) != null && pager.findViewById(R.id.infoView).getVisibility() == View.VISIBLE);
        assertEquals("Sam Carter", ((android.support.v7.widget.Toolbar) details.findViewById(R.id.z_toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.collapsingView).getVisibility());
        // On the own profile the collapsing header shows while the container used by other
        // players' profiles stays GONE.
        assertEquals(View.GONE, details.findViewById(R.id.container).getVisibility());
        assertEquals("Football, Basketball, Badminton", text(pager, R.id.tv_playerInterests_user));
        // Edit opens PlayerProfile with the about text as it stands.
        details.findViewById(R.id.editProfile).performClick();
        // getNextStartedActivity removes the intent it returns, so later reads see only later
        // starts.
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(PlayerProfile.class.getName(), edit.getComponent().getClassName());
        assertEquals("Weekend footballer, always up for a game.", edit.getStringExtra("aboutUser"));

        final RecyclerView history = pager.findViewById(R.id.list_of_events);
        // Waits for all three past events and at least one laid-out row, since getChildAt(0) below
        // needs a bound view.
        until(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 3 && history.getChildCount() > 0);
        history.getChildAt(0).findViewById(R.id.event_container).performClick();
        Intent game = shadowOf(details).getNextStartedActivity();
        assertEquals(GameDetails.class.getName(), game.getComponent().getClassName());
        assertEquals("14", game.getStringExtra("Event_Id"));

        // Index 2 is the third tab; its list is looked up only after switching, because the pager
        // builds pages around the current one.
        pager.setCurrentItem(2);
        // One child means the single seeded contact is bound.
        until(() -> pager.findViewById(R.id.latest_chat_contacts) != null
                && ((RecyclerView) pager.findViewById(R.id.latest_chat_contacts)).getChildCount() == 1);
        assertEquals("Priya Shah", text(pager.findViewById(R.id.latest_chat_contacts), R.id.pl_name));
        // findViewById on the list returns the first matching icon, here the only row's.
        pager.findViewById(R.id.latest_chat_contacts).findViewById(R.id.chat_icon).performClick();
        Intent chatIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        assertEquals("uid-2", chatIntent.getStringExtra("userid"));
        assertEquals("2", chatIntent.getStringExtra("toPlayerID"));
    }

    @Test
    public void ownProfileReopenedBySettingsShowsChatsAndReturnsToTheMapBelow() throws Exception {
        signIn("1");
        // This contact holds only a username, yet one row must still appear for it.
        FirebaseDatabase.getInstance().getReference("ChatHistory/uid-1/uid-2/username").setValue("Priya Shah");
        AccountSettings settings = Robolectric.buildActivity(AccountSettings.class).setup().get();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // The intent settings started is reused as is, so the profile opens with whatever extras
        // AccountSettings put in it.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        final ViewPager pager = details.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        until(() -> pager.findViewById(R.id.latest_chat_contacts) != null
                && ((RecyclerView) pager.findViewById(R.id.latest_chat_contacts)).getChildCount() == 1);

        // Up and Back return to the map already in the task, not a second one.
        shadowOf(details).clickMenuItem(android.R.id.home);
        // assertEquals on getFlags means FLAG_ACTIVITY_CLEAR_TOP must be the only flag set on the
        // Up intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(details).getNextStartedActivity().getFlags());
        // Back starts a second intent, checked below for both target and flags.
        details.onBackPressed();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, map.getFlags());
    }

    @Test
    public void anotherPlayersProfileKeepsWhatTheirPrivacyHides() throws Exception {
        // Tom hides picture and age from everyone, location and interests from all but his contacts.
        signIn("1");
        // Player 1 is one of player 3's contacts here, so the contacts-only location and interests
        // show.
        DetailsActivity details = profileOf("3");
        ImageView image = details.findViewById(R.id.player_profileImage);
        // getCreatedFromResId confirms the placeholder resource was set instead of a loaded
        // picture.
        assertEquals(R.drawable.ic_target_user_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, details.findViewById(R.id.age_container).getVisibility());
        assertEquals("London", text(details, R.id.tv_playercity_user));
        assertEquals("Badminton, Table Tennis", text(details, R.id.tv_playerInterests_user));
        assertEquals(View.VISIBLE, details.findViewById(R.id.interest_container).getVisibility());
        // For another player the private notice, tab bar and edit button are all GONE.
        assertEquals(View.GONE, details.findViewById(R.id.private_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.editProfile).getVisibility());

        // Lena is no contact of his: all is hidden and the profile says it is private.
        signIn("4");
        // A fresh activity after signing in as player 4; the earlier one is left as it was.
        details = profileOf("3");
        assertEquals(View.GONE, details.findViewById(R.id.location_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.interest_container).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.private_container).getVisibility());
    }

    @Test
    public void historyThatFailsToLoadStopsLoading() throws Exception {
        signIn("1");
        Intent intent = new Intent(app(), DetailsActivity.class).putExtra("player_UID", "uid-1").putExtra("Player_Id", "1");
        // Only create() runs here, so the callback can be registered before the later lifecycle
        // steps create the pager's fragments.
        ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class, intent).create();
        // The profile's header loads; the tabs, made once it has, find the back end gone.
        screen.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // Runs on every fragment creation, so the endpoint is already down when any tab first
            // requests it.
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                try {
                    down("Player_Info.php");
                } catch (Exception e) {
                    // The callback cannot throw checked exceptions, so a failure is rethrown
                    // unchecked and fails the test.
                    throw new RuntimeException(e);
                }
            }
        }, false);
        // The lifecycle steps setup() would otherwise run are chained by hand after registration.
        ViewPager pager = screen.start().postCreate(null).resume().visible().get().findViewById(R.id.viewPager);
        // The history tab signals a failed load by showing its empty view.
        until(() -> pager.findViewById(R.id.event_empty_container) != null
                && pager.findViewById(R.id.event_empty_container).getVisibility() == View.VISIBLE);
        // The Info tab stops loading too.
        Fragment info = screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentPlayerInfo).findFirst().get();
        until(() -> info.getView().findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
    }

    @Test
    public void profilesThatFailToLoadStopLoading() throws Exception {
        // The own profile, another's details, then another's privacy cannot be loaded.
        signIn("1");
        // With Player_Info.php down, both the own profile and player 3's fail to load.
        down("Player_Info.php");
        failsToLoad("1");
        failsToLoad("3");
        // The third call repeats player 3 with privacy.php taken down as well.
        down("privacy.php");
        failsToLoad("3");
    }
}
