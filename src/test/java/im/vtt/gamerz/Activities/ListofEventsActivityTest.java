/*
 * Exercises ListofEventsActivity. listFromMap opens it the way player 2's map does, through the
 * map's fab once the map's ten markers have arrived, while list builds it directly from an intent
 * with the same extras. dragToEnd sends a synthetic touch drag that triggers paging, and menu runs
 * a toolbar item after idling the looper. The tests follow paging from 10 to 12 items and the
 * reset to the first page, the Football and 5 km filters, the intents back to the map, the joined
 * icon on recycled rows, recovery from a failed page, and a first load that fails.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.maps.GoogleMap;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The list of events from the map's button, its paging and filters, and back to the map. */
public class ListofEventsActivityTest extends AppTest {

    /** A finger drawn from the bottom of the list far upwards and lifted. */
    private static void dragToEnd(RecyclerView rows) {
        // All three events share the down time t. The move goes far above the view so the drag
        // crosses the whole list, and the lift at t + 1000 ends the gesture.
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, rows.getHeight() - 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, -5000, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, -5000, 0));
    }

    private static void menu(ListofEventsActivity list, int id) {
        // Idling first runs pending main-thread work before the toolbar's menu item is invoked.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) list.findViewById(R.id.htoolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** Player 2's map at the seed's centre, then the list from its button. */
    private static ActivityController<ListofEventsActivity> listFromMap() throws Exception {
        signIn("2");
        locateAtCentre();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap first = map(maps, R.id.map);
        // The fab is clicked only after the map has its ten markers, so the list starts from a map
        // that has finished loading.
        until(() -> first.getMarkers().size() == 10);
        maps.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(ListofEventsActivity.class, shadowOf(maps).getNextStartedActivity()).setup();
    }

    /** The list opened for player 2 at the seed's centre, as the map opens it. */
    private static ListofEventsActivity list() {
        signIn("2");
        // The coordinates are passed as strings, and gamesorted starts as an empty list.
        Intent intent = new Intent(app(), ListofEventsActivity.class).putExtra("lattitude", "" + LAT).putExtra("longtitude", "" + LNG)
                .putExtra("mSelectedDistance", "distans").putStringArrayListExtra("gamesorted", new ArrayList<>());
        return Robolectric.buildActivity(ListofEventsActivity.class, intent).setup().get();
    }

    @Test
    public void listPagesFiltersAndReturnsToMapWithFilters() throws Exception {
        ActivityController<ListofEventsActivity> screen = listFromMap();
        ListofEventsActivity list = screen.get();
        RecyclerView rows = list.findViewById(R.id.listOfEvents);
        // The first page holds ten events.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);

        // Dragging to the bottom of the list brings the second page.
        dragToEnd(rows);
        // The second page adds two more, for 12 in all.
        until(() -> rows.getAdapter().getItemCount() == 12);
        // Event 12 (player 1's alone) gets a row that showed one of player 2's events; its joined icon is hidden again.
        // The page may arrive after the fling has stopped: the list is brought to its end (no paging).
        rows.scrollToPosition(11);
        // findViewByPosition returns null until position 11 is laid out, so the row is awaited
        // before it is read.
        until(() -> rows.getLayoutManager().findViewByPosition(11) != null);
        View last = rows.getLayoutManager().findViewByPosition(11);
        // One child in stackImageView matches event 12's single player.
        until(() -> ((ViewGroup) last.findViewById(R.id.stackImageView)).getChildCount() == 1);
        assertEquals(View.GONE, last.findViewById(R.id.player_ifJoined).getVisibility());

        // Back from an event, and on Refresh after paging, the list starts again from the first page.
        screen.pause().stop().restart().start().resume();
        until(() -> rows.getAdapter().getItemCount() == 10);
        dragToEnd(rows);
        until(() -> rows.getAdapter().getItemCount() == 12);
        menu(list, R.id.refresh);
        until(() -> rows.getAdapter().getItemCount() == 10);

        // The Football chip leaves events 1, 3, 6, 8 and 11, from the first page again.
        RecyclerView titles = list.findViewById(R.id.titleFilterList);
        // All four game chips are awaited before the Football chip is found by its label.
        until(() -> titles.getChildCount() == 4);
        for (int i = 0; i < titles.getChildCount(); i++) {
            TextView name = titles.getChildAt(i).findViewById(R.id.titleName);
            if (name.getText().toString().equals("Football")) titles.getChildAt(i).performClick();
        }
        until(() -> rows.getAdapter().getItemCount() == 5);

        // The distance dialog offers the server's limits with the current one checked; 5 km leaves 1, 3 and 8.
        menu(list, R.id.action_notification);
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.mDistanceValue);
        // Four distance options are offered with 10 Km checked as the current limit, and child 0
        // is the 5 km option.
        assertEquals(4, group.getChildCount());
        assertEquals("10 Km", ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString());
        group.getChildAt(0).performClick();
        until(() -> rows.getAdapter().getItemCount() == 3);

        // The map button and Back return to the map below, not a new one, with both filters kept.
        list.findViewById(R.id.showMapView).performClick();
        Intent back = shadowOf(list).getNextStartedActivity();
        // Comparing getFlags with assertEquals requires CLEAR_TOP alone, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertEquals(Arrays.asList("Football"), back.getStringArrayListExtra("gamesorted"));
        list.onBackPressed();
        Intent pressed = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, pressed.getFlags());
        // The map button and Back must carry the same distance and the same game filter.
        assertEquals(back.getStringExtra("mSelectedDistance"), pressed.getStringExtra("mSelectedDistance"));
        assertEquals(Arrays.asList("Football"), pressed.getStringArrayListExtra("gamesorted"));
        // A map built from that intent shows only the three events that pass both filters.
        GoogleMap second = map(Robolectric.buildActivity(MapsActivity.class, back).setup().get(), R.id.map);
        until(() -> second.getMarkers().size() == 3);

        // All those requests went on the app's one queue: its four network threads, however many rows were bound.
        until(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() <= 4);
    }

    @Test
    public void rowsScrolledDownAndBackShowOnlyTheirOwnEventsJoinedIcon() throws Exception {
        ListofEventsActivity list = listFromMap().get();
        RecyclerView rows = list.findViewById(R.id.listOfEvents);
        until(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        settle(1000);

        // Down and back before the rows' players arrive: a row takes no other event's icon (player 2 is in 1, 3, 6, 7, 8, 9 and 11).
        for (int i = 0; i < 8; i++) rows.scrollBy(0, i < 4 ? rows.getHeight() : -rows.getHeight());
        settle(1000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row's mainFrame tag holds its event id, which decides whether its joined icon
            // should show.
            boolean joined = Arrays.asList("1", "3", "6", "7", "8", "9", "11").contains(row.findViewById(R.id.mainFrame).getTag());
            assertEquals(joined ? View.VISIBLE : View.GONE, row.findViewById(R.id.player_ifJoined).getVisibility());
        }
    }

    @Test
    public void aFailedPageFreesTheScreenAndTheNextDragAsksForItAgain() throws Exception {
        ListofEventsActivity list = list();
        RecyclerView rows = list.findViewById(R.id.listOfEvents);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
        // events.php goes down only after the first page has loaded, so only the paging request
        // fails.
        settle(500);
        down("events.php");
        dragToEnd(rows);
        // The latest dialog must be dismissed after the failed page, so the screen is usable
        // again.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The page is there again; from the top, the next drag to the end brings it.
        resetServer();
        rows.scrollToPosition(0);
        dragToEnd(rows);
        until(() -> rows.getAdapter().getItemCount() == 12);
    }

    @Test
    public void aListThatFailsToLoadStopsLoading() throws Exception {
        // The failure is set before the screen is built, so the very first page fails and
        // no_data_container is shown.
        down("events.php");
        ListofEventsActivity list = list();
        until(() -> list.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_container).getVisibility());
    }
}
