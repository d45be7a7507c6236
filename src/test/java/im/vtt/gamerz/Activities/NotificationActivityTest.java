/*
 * Fills the local notification table, opens the notification list from the map's drawer, and
 * checks the rows. It tests which rows show, their order, that old rows are removed from storage,
 * and that a tap opens that event's details.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.LocalDataStorage.MyDao;
import im.vtt.gamerz.LocalDataStorage.NotificationDB;
import im.vtt.gamerz.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The event notifications kept on the device, from the map's drawer. */
public class NotificationActivityTest extends AppTest {

    /** Stores a notification as ChatMessagingServices does, received the given number of days ago. */
    private static void store(MyDao dao, String title, String eventId, int daysAgo) {
        NotificationDB row = new NotificationDB();
        // The timestamp is kept as epoch milliseconds in a string, set back by whole days.
        row.setTimeStampInMs(String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)));
        row.setEventId(eventId);
        row.setTitle(title);
        row.setBody(title + " body");
        // Only a text label; the age is carried by the timestamp above.
        row.setTime(daysAgo + " days ago");
        dao.insert(row);
    }

    @Test
    public void storedNotificationsNewestFirstWithoutOldOnes() throws Exception {
        signIn("2");
        MyDao dao = notifications();
        // A 31-day-old row and a 29-day-old one: the test expects the first gone and the second
        // kept.
        store(dao, "Last month", "4", 31);
        store(dao, "Game on", "2", 29);
        store(dao, "New comment", "5", 0);

        locateAtCentre();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ((NavigationView) maps.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notification, 0);
        // The activity is built from the very intent the drawer started.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(maps).getNextStartedActivity()).setup().get();

        RecyclerView list = screen.findViewById(R.id.notification_list);
        // Two rows, newest first: the row from today, then the one from 29 days ago.
        assertEquals(2, list.getChildCount());
        assertEquals("New comment", text(list.getChildAt(0), R.id.notification_title));
        assertEquals("Game on body", text(list.getChildAt(1), R.id.notification_body));
        // The old row is deleted from storage, not just left out of the list.
        assertEquals(2, dao.getAll().size());

        list.getChildAt(0).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameDetails.class.getName(), details.getComponent().getClassName());
        // The tapped row's event id travels as the Event_Id extra.
        assertEquals("5", details.getStringExtra("Event_Id"));
    }
}
