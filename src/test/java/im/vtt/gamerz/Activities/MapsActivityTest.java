/*
 * Drives MapsActivity under Robolectric against the test back end. Each test signs a player in,
 * places the device, builds the activity and waits until the map's markers and the card list agree
 * before acting. Helpers turn a drag into touch events, find title chips, fire toolbar menu items
 * and run the distance dialog. Most steps idle the main looper afterwards, so posted work has run
 * before anything is asserted. The four fields hold the activity and its views, set afresh by
 * openMap in every test.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in player's event cards on the map, and the map's filters. */
public class MapsActivityTest extends AppTest {

    /**
     * Kept so a test can replay lifecycle steps, such as stop and restart, on the same activity
     * instance.
     */
    private ActivityController<MapsActivity> screen;
    private MapsActivity maps;
    private GoogleMap map;
    private RecyclerView cards;

    /** Signs player 2 in as Login does, opens the map at the centre and waits for the first page of cards. */
    private void openMap() throws Exception {
        openMap("2");
    }

    /**
     * Order matters: the player and the location are set before setup, so the activity's first
     * request for events already uses them. showCards(10) then waits for the first page, which
     * holds ten events at the centre.
     */
    private void openMap(String player) throws Exception {
        login(player, "Player " + player);
        locateAtCentre();
        screen = Robolectric.buildActivity(MapsActivity.class).setup();
        maps = screen.get();
        map = map(maps, R.id.map);
        cards = maps.findViewById(R.id.event_recyclerview);
        showCards(10);
    }

    /** The cards follow the markers after a second. */
    private void showCards(int count) throws Exception {
        // Markers come first. Idling the looper for a whole second lets the delayed card update
        // run, and only then is the adapter's count polled.
        until(() -> map.getMarkers().size() == count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        until(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == count);
    }

    /** A finger drawn across the view by dx pixels and lifted. */
    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px inside the right edge at mid-height, so a negative dx moves left, onward
        // through the cards.
        float x = view.getWidth() - 10, y = view.getHeight() / 2f;
        // All three events share down time t. The move already reaches x + dx, and the up repeats
        // that point, so the whole distance is covered by one move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Waits for the title chip to be on screen and in place, and taps it if asked. */
    private void tapChip(String name, boolean tap) throws Exception {
        RecyclerView titles = maps.findViewById(R.id.event_titleLIst);
        View[] chip = new View[1];
        // Rescans the visible title rows on every poll. A chip counts only once it has an adapter
        // position, so the tap lands on a row that is bound to an item.
        until(() -> {
            for (int i = 0; i < titles.getChildCount(); i++) {
                TextView title = titles.getChildAt(i).findViewById(R.id.titleName);
                // If two rows show the same text, the last one scanned is kept.
                if (title.getText().toString().equals(name)) chip[0] = titles.getChildAt(i);
            }
            return chip[0] != null && titles.getChildAdapterPosition(chip[0]) != RecyclerView.NO_POSITION;
        });
        if (tap) chip[0].performClick();
    }

    private int firstCard() {
        // Assumes the card list uses a LinearLayoutManager; any other manager makes the cast
        // throw.
        return ((LinearLayoutManager) cards.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private void menu(int id) {
        // Idles first so pending UI work has run before the menu action fires.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) maps.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** Opens the distance dialog and picks the option with the given text (if any); returns the option that was checked. */
    private String pickDistance(String option) {
        menu(R.id.action_notification);
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.mDistanceValue);
        // Read before any click, so the text returned is the option that was checked when the
        // dialog opened.
        String checked = ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
        for (int i = 0; i < group.getChildCount(); i++) {
            // With a null option nothing matches, so the dialog is only read and nothing is
            // picked.
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(option)) group.getChildAt(i).performClick();
        }
        return checked;
    }

    @Test
    public void cardsShowPlayersAndFollowTheMap() throws Exception {
        openMap();
        // Player 2 hosts event 1 (with player 1) but is not in event 2 (player 1's, with player 3).
        View first = cards.getChildAt(0), second = cards.getChildAt(1);
        ViewGroup players = first.findViewById(R.id.stackImageView);
        until(() -> players.getChildCount() == 2 && ((ViewGroup) second.findViewById(R.id.stackImageView)).getChildCount() == 2);
        // Card tags carry event ids as strings.
        assertEquals("1", first.getTag());
        assertEquals(View.VISIBLE, first.findViewById(R.id.player_ifJoined).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.player_ifJoined).getVisibility());

        // Event 7's marker (the only one on its ground) brings its card to the front.
        map.performMarkerClick(map.getMarkers().get(6));
        // Lets the posted scroll finish before the first visible position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, firstCard());
        assertEquals("7", cards.getLayoutManager().findViewByPosition(6).getTag());

        // Swiping the cards to the end centres the map on the swiped card's event and brings the next page.
        drag(cards, -5000);
        assertEquals(map.getMarkers().get(6).getPosition(), map.getCameraPosition().target);
        // Zoom is compared with zero tolerance, so the activity must set exactly 15.
        assertEquals(15, map.getCameraPosition().zoom, 0);
        // Twelve items: the first page's ten plus two from the next page.
        until(() -> cards.getAdapter().getItemCount() == 12);
        // Event 10 (player 3's, with player 1) gets a card that showed one of player 2's events; its badge is hidden again.
        View tenth = cards.getLayoutManager().findViewByPosition(9);
        // Waits for the recycled card to rebind its two players before its badge is checked.
        until(() -> ((ViewGroup) tenth.findViewById(R.id.stackImageView)).getChildCount() == 2);
        assertEquals(View.GONE, tenth.findViewById(R.id.player_ifJoined).getVisibility());

        // Back from an event, the map starts again from the first page.
        screen.pause().stop().restart().start().resume();
        showCards(10);
    }

    @Test
    public void newPlayerSeesNoJoinedBadges() throws Exception {
        // Player 12's id holds "1" and "2", but he plays neither event 1 (players 2 and 1) nor event 2 (players 1 and 3).
        openMap("12");
        View first = cards.getChildAt(0), second = cards.getChildAt(1);
        // The badges are checked only after both cards have bound their two players.
        until(() -> ((ViewGroup) first.findViewById(R.id.stackImageView)).getChildCount() == 2 && ((ViewGroup) second.findViewById(R.id.stackImageView)).getChildCount() == 2);
        assertEquals(View.GONE, first.findViewById(R.id.player_ifJoined).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.player_ifJoined).getVisibility());
    }

    @Test
    public void filtersByGameTitleAndDistance() throws Exception {
        openMap();
        // Waits for all four chips without tapping, so the row is laid out before the first tap.
        for (String name : new String[] {"Badminton", "Basketball", "Football", "Tennis"}) tapChip(name, false);

        tapChip("Basketball", true);
        // Basketball alone leaves three events, with event 2 first.
        showCards(3);
        assertEquals("2", cards.getChildAt(0).getTag());

        // The dialog offers the server's limits with the current one checked; 5 km leaves events 2 and 12.
        assertEquals("10 Km", pickDistance("5 Km"));
        // Title and distance filters together leave two cards.
        showCards(2);

        // A second tap drops the title filter: all eight events within 5 km.
        tapChip("Basketball", true);
        showCards(8);
    }

    @Test
    public void playerWhoMeasuresInMilesSeesMiles() throws Exception {
        openMap("4");
        // The suffix of the distance text shows the unit used for player 4.
        until(() -> text(cards.getChildAt(0), R.id._distance).endsWith(" Miles from you"));
        // A null option only reads the checked limit, which is given in miles for this player.
        assertEquals("10 Miles", pickDistance(null));
    }

    @Test
    public void mapTypeMenuAndRefresh() throws Exception {
        openMap();
        menu(R.id.action_terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        menu(R.id.action_satelite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        menu(R.id.action_satelite); // a second tap turns satellite off again
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        menu(R.id.action_terrain);
        // Terrain followed by normal shows that normal clears whatever type was set.
        menu(R.id.action_normal);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // Refresh reads the device's location again: in Birmingham only event 13 is near.
        locate(52.4435, -1.9014);
        // The refresh view is tapped directly, not pulled.
        maps.findViewById(R.id.swipeRefresh).performClick();
        // Refresh asks for the events at the old and at the new place; the cards, a second later, are the new place's.
        until(() -> {
            // Moves the clock on by 100 ms per poll so the delayed card update can run. The count
            // must settle at one, the new place's events.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cards.getAdapter().getItemCount() == 1;
        });
        assertEquals("13", cards.getChildAt(0).getTag());
        // The camera has moved to the new latitude, checked to six decimal places.
        assertEquals(52.4435, map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void newDistanceStartsAgainFromFirstPageAndSwipesStillFollowTheCards() throws Exception {
        openMap();
        // The second page is loaded first, so the test shows that a new distance throws it away.
        drag(cards, -5000);
        until(() -> cards.getAdapter().getItemCount() == 12);

        pickDistance("5 Km");
        showCards(8); // events 1, 2, 3, 4, 5, 8, 10, 12

        // Event 1's ground also holds event 8, whose card comes to the front; a swipe centres the map there.
        map.performMarkerClick(map.getMarkers().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Marker 0 is event 1, yet the front card is event 8, the other event on that ground.
        assertEquals("8", cards.getLayoutManager().findViewByPosition(firstCard()).getTag());
        // A drag of only 20 px is enough for the map to follow the card.
        drag(cards, -20);
        assertEquals(map.getMarkers().get(0).getPosition(), map.getCameraPosition().target);
    }

    @Test
    public void cardsScrolledAlongAndBackShowOnlyTheirOwnEventsBadge() throws Exception {
        openMap();
        // Lets the first cards appear before scrolling starts.
        settle(1000);
        // Along to event 10 and back to event 4 before the cards' players arrive: a card takes no other event's badge.
        for (int i = 0; i < 13; i++) cards.scrollBy(i < 8 ? cards.getWidth() : -cards.getWidth(), 0);
        settle(1000);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            // Events player 2 plays in. Every other card's badge must be hidden.
            boolean joined = Arrays.asList("1", "3", "6", "7", "8", "9", "11").contains(card.getTag());
            assertEquals(joined ? View.VISIBLE : View.GONE, card.findViewById(R.id.player_ifJoined).getVisibility());
        }
    }

    @Test
    public void aFailedPageIsAskedForAgainByTheNextSwipe() throws Exception {
        openMap();
        // The events endpoint fails before the swipe that asks for page two.
        down("events.php");
        drag(cards, -5000);
        SwipeRefreshLayout spinner = maps.findViewById(R.id.swipeToRefresh);
        // The spinner stopping marks the failed request as finished.
        until(() -> !spinner.isRefreshing());
        // The page is there again; back at the first card, the next swipe to the end brings it.
        resetServer();
        // Back at the start, the next drag reaches the end again and asks for the page once more.
        cards.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(cards, -5000);
        until(() -> cards.getAdapter().getItemCount() == 12);
    }
}
