/*
 * Feeds ChatMessagingServices.onMessageReceived data-only RemoteMessages and reads the posted
 * notifications back by id from the NotificationManager shadow. For each it checks the title, the
 * text and the intent its content PendingIntent would start. The data keys choose the kind.
 * playerID opens ChatActivity, eventId opens GameDetails, eventId with previousKey opens
 * CommentReplyActivity, and playerId opens DetailsActivity. Comment and player pushes use id 0 and
 * replies use id 4, so a later one replaces an earlier one. Only comment messages are stored in
 * notifyDB.
 */
package im.vtt.gamerz.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import im.vtt.gamerz.Activities.ChatActivity;
import im.vtt.gamerz.Activities.CommentReplyActivity;
import im.vtt.gamerz.Activities.DetailsActivity;
import im.vtt.gamerz.Activities.GameDetails;
import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.LocalDataStorage.NotificationDB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Pushed chat, comment and reply messages become notifications; event ones are kept in Room. */
public class ChatMessagingServicesTest extends AppTest {

    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key. The "x" is the message's recipient, and no check reads it.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage.Builder("x").setData(data).build();
    }

    /**
     * Returns the intent saved in the content PendingIntent's shadow, so the caller can check
     * where a tap would lead.
     */
    private static Intent opens(Notification notification, String title, String text) {
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void chatCommentAndReplyMessagesBecomeNotifications() {
        ChatMessagingServices service = Robolectric.buildService(ChatMessagingServices.class).create().get();
        service.onMessageReceived(message("user", "uid-2", "icon", "1", "title", "New Message",
                "body", "Priya Shah: see you at 6", "sented", "uid-1", "playerID", "2"));
        service.onMessageReceived(message("user", "uid-3", "icon", "1", "title", "Five-a-side",
                "body", "Tom: bring a ball", "sented", "tok", "eventId", "7"));
        service.onMessageReceived(message("user", "uid-4", "icon", "1", "title", "Lena replied",
                "body", "me too", "sented", "tok", "eventId", "7", "previousKey", "-Kc1"));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Three different ids keep all three: 2 for the chat from uid-2, 0 for the comment and 4
        // for the reply.
        assertEquals(3, shadowOf(manager).size());
        Intent chat = opens(shadowOf(manager).getNotification(2), "New Message", "Priya Shah: see you at 6");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("uid-2", chat.getStringExtra("userid"));
        assertEquals("2", chat.getStringExtra("toPlayerID"));
        Intent comment = opens(shadowOf(manager).getNotification(0), "Five-a-side", "Tom: bring a ball");
        assertEquals(GameDetails.class.getName(), comment.getComponent().getClassName());
        assertEquals("7", comment.getStringExtra("Event_Id"));
        Intent reply = opens(shadowOf(manager).getNotification(4), "Lena replied", "me too");
        assertEquals(CommentReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("7", reply.getStringExtra("EventID"));
        assertEquals("-Kc1", reply.getStringExtra("PushKey"));

        // Only the event message is kept for the notifications screen.
        List<NotificationDB> stored = notifications().getAll();
        // Exactly one row: the chat is not stored, and neither is the reply, though it also
        // carries eventId.
        assertEquals(1, stored.size());
        assertEquals("7", stored.get(0).getEventId());
        assertEquals("Five-a-side", stored.get(0).getTitle());
        assertEquals("Tom: bring a ball", stored.get(0).getBody());

        // A later comment and reply take the place of the earlier ones, and open where they tell.
        service.onMessageReceived(message("user", "uid-3", "icon", "1", "title", "Doubles",
                "body", "Ann: courts are free", "sented", "tok", "eventId", "2"));
        service.onMessageReceived(message("user", "uid-4", "icon", "1", "title", "Lena replied",
                "body", "count me in", "sented", "tok", "eventId", "2", "previousKey", "-Kc2"));
        // Reading ids 0 and 4 again shows the new content, so these kinds replace rather than add.
        assertEquals("2", opens(shadowOf(manager).getNotification(0), "Doubles", "Ann: courts are free").getStringExtra("Event_Id"));
        reply = opens(shadowOf(manager).getNotification(4), "Lena replied", "count me in");
        assertEquals("2", reply.getStringExtra("EventID"));
        assertEquals("-Kc2", reply.getStringExtra("PushKey"));

        // Of two pushes about players, the one notification opens the later player's profile.
        service.onMessageReceived(message("icon", "1", "title", "Player", "body", "Priya Shah", "playerId", "2"));
        service.onMessageReceived(message("icon", "1", "title", "Player", "body", "Tom Baker", "playerId", "3"));
        // Id 0 is shared with comments, so this player push has also replaced the event 2 comment.
        Intent player = opens(shadowOf(manager).getNotification(0), "Player", "Tom Baker");
        assertEquals(DetailsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("3", player.getStringExtra("Player_Id"));
    }

    @Test
    public void chatFromUidWithManyDigitsBecomesNotification() {
        ChatMessagingServices service = Robolectric.buildService(ChatMessagingServices.class).create().get();
        // Firebase uids mix letters and digits; this one's digits are more than fit an int.
        service.onMessageReceived(message("user", "Xk93hQ7hb2Mm6JdDd0s4u1rAx8a2", "icon", "1", "title", "New Message",
                "body", "Priya Shah: on my way", "sented", "uid-1", "playerID", "2"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test does not fix the id for such a uid, so the first posted notification is taken.
        // Only one was posted in this test.
        Intent chat = opens(shadowOf(manager).getAllNotifications().get(0), "New Message", "Priya Shah: on my way");
        assertEquals("Xk93hQ7hb2Mm6JdDd0s4u1rAx8a2", chat.getStringExtra("userid"));
    }
}
