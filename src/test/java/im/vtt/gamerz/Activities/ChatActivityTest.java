/*
 * Robolectric tests that reach ChatActivity through ContactChatActivity, the way a player does.
 * chatWith seeds the other player's Users and Tokens entries and waits for the two contact rows.
 * It clicks one row, checks that the started intent carries that player's uid, and builds the chat
 * from that intent. The tests then cover sending, live replies, presence, clearing, the profile
 * link, refusal of blank messages and listener cleanup. They read results from the database
 * through firebase(path) and from a token's sent notifications through fcm(token).
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.Notification.Token;
import im.vtt.gamerz.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Chat contacts open a chat with presence, live messages, sending with a notification, clearing and the profile. */
public class ChatActivityTest extends AppTest {

    /** Signs Sam in and opens his chat with the given player, whose user record and token are stored as sign-in stores them. */
    private static ChatActivity chatWith(String playerId, String name, int contactRow) throws Exception {
        signIn("1", "Sam Carter");
        Map<String, Object> user = new HashMap<>();
        // Users are keyed as uid-<playerId>, the same form later checked against the intent's
        // userid extra.
        user.put("uid", "uid-" + playerId);
        user.put("name", name);
        user.put("image", "https://api.example/images/player_" + playerId + ".png");
        user.put("status", "online");
        FirebaseDatabase.getInstance().getReference("Users/uid-" + playerId).setValue(user);
        // The token is stored under the same uid, and tests read the notifications sent to this
        // player by its tok-<playerId> value.
        FirebaseDatabase.getInstance().getReference("Tokens/uid-" + playerId).setValue(new Token("tok-" + playerId));

        ContactChatActivity contacts = Robolectric.buildActivity(ContactChatActivity.class,
                new Intent(app(), ContactChatActivity.class).putExtra("player_id", "1")).setup().get();
        final RecyclerView list = contacts.findViewById(R.id.contact_list);
        // Player 1 has exactly two contacts, so contactRow can only be 0 or 1.
        until(() -> list.getChildCount() == 2);
        list.getChildAt(contactRow).performClick();
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        assertEquals("uid-" + playerId, intent.getStringExtra("userid"));
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Loading is over once the message list turns visible, so callers always start from a
        // loaded chat.
        until(() -> chat.findViewById(R.id.chat_preview_list).getVisibility() == View.VISIBLE);
        return chat;
    }

    @Test
    public void chatShowsPresenceSendsWithNotificationReceivesLiveAndClears() throws Exception {
        final ChatActivity chat = chatWith("2", "Priya Shah", 0);
        final TextView status = chat.findViewById(R.id.tv_status);
        assertEquals("online", status.getText().toString());
        assertEquals("Priya Shah", text(chat, R.id.sts_title_name));
        final RecyclerView messages = chat.findViewById(R.id.chat_preview_list);
        // The empty-state view still shows at the start, because this pair has no messages yet.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.no_message_container).getVisibility());

        ((EditText) chat.findViewById(R.id.chat_message_view)).setText("See you at six");
        chat.findViewById(R.id.chat_send).performClick();
        until(() -> fcm("tok-2").contains("See you at six"));
        until(() -> messages.getAdapter().getItemCount() == 1);
        // Her side of the thread also holds exactly one message, so a send writes to the
        // receiver's copy as well.
        assertEquals(1, ((Map<?, ?>) firebase("messages/uid-2/uid-1")).size());
        // The sender's history entry for this chat stores her display name as username.
        assertEquals("Priya Shah", ((Map<?, ?>) firebase("ChatHistory/uid-1/uid-2")).get("username"));
        // A tap on the empty box, then leaving (his status goes offline), sends it to her no more.
        chat.findViewById(R.id.chat_send).performClick();
        FirebaseDatabase.getInstance().getReference("Users/uid-1/status").setValue("offline");
        settle(1000);
        // Still one notification after both the empty tap and the status change: neither one
        // resends the earlier message.
        assertEquals(1, new JSONArray(fcm("tok-2")).length());
        // Her device's later token is not sent the message again.
        FirebaseDatabase.getInstance().getReference("Tokens/uid-2").setValue(new Token("tok-2b"));
        settle(1000);
        assertEquals("[]", fcm("tok-2b").trim());

        // Her reply and her going offline show at once.
        Map<String, Object> reply = new HashMap<>();
        reply.put("message", "On my way");
        reply.put("from", "uid-2");
        reply.put("time", "17:55");
        reply.put("type", "text");
        // The reply is written to player 1's side of the thread, which is the path the open chat
        // listens on.
        FirebaseDatabase.getInstance().getReference("messages/uid-1/uid-2").push().setValue(reply);
        FirebaseDatabase.getInstance().getReference("Users/uid-2/status").setValue("offline");
        // Both updates are awaited together; going offline hides the status line instead of
        // showing offline text.
        until(() -> messages.getAdapter().getItemCount() == 2 && status.getVisibility() == View.GONE);
        assertEquals("Priya Shah", text(chat, R.id.title_name));

        shadowOf(chat).clickMenuItem(R.id.menu_clear);
        until(() -> messages.getAdapter().getItemCount() == 0);
        // Clearing removes only player 1's copy; her side keeps its one message.
        assertNull(firebase("messages/uid-1/uid-2"));
        assertEquals(1, ((Map<?, ?>) firebase("messages/uid-2/uid-1")).size());

        chat.findViewById(R.id.chat_toolbar).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opens by player id, not by Firebase uid.
        assertEquals("2", profile.getStringExtra("Player_Id"));
    }

    @Test
    public void hiddenPictureStaysHiddenAndBlankMessageIsRefused() throws Exception {
        ChatActivity chat = chatWith("3", "Tom Baker", 1);
        ImageView image = chat.findViewById(R.id.Chatuser_image);
        // Player 3 hides his picture, so the default account drawable shows instead of the seeded
        // image.
        assertEquals(R.drawable.ic_account, shadowOf(image.getDrawable()).getCreatedFromResId());

        ((EditText) chat.findViewById(R.id.chat_message_view)).setText("   ");
        chat.findViewById(R.id.chat_send).performClick();
        settle(500);
        assertEquals(chat.getString(R.string.couldnot_send_empty_message), ShadowToast.getTextOfLatestToast());
        // A refused message writes nothing to the thread and sends no notification.
        assertNull(firebase("messages/uid-1/uid-3"));
        assertTrue(fcm("tok-3").trim().equals("[]"));
    }

    @Test
    public void chatLoadsWithoutPrivacyAnswerAndLeavesNoListenersBehind() throws Exception {
        // The privacy page cannot be reached: the messages load all the same.
        down("privacy.php");
        ChatActivity chat = chatWith("2", "Priya Shah", 0);
        // The spinner is gone even though the privacy page is down, so loading does not wait for
        // that answer.
        assertEquals(View.GONE, chat.findViewById(R.id.spin_kit).getVisibility());
        // A second chat screen; a message sent and her presence changing leave each screen its header and messages listeners.
        ActivityController<ChatActivity> again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup();
        ((EditText) again.get().findViewById(R.id.chat_message_view)).setText("See you at six");
        again.get().findViewById(R.id.chat_send).performClick();
        for (String status : new String[]{"offline", "online", "offline"}) {
            FirebaseDatabase.getInstance().getReference("Users/uid-2/status").setValue(status);
        }
        settle(1500);
        // Four listeners, two for each open chat screen, however many sends and status changes
        // have happened.
        assertEquals(4, CommentsTest.listenersOf(ChatActivity.class));
        again.pause().stop().destroy();
        // Destroying the second screen removes exactly its two listeners and leaves the first
        // screen's in place.
        assertEquals(2, CommentsTest.listenersOf(ChatActivity.class));
    }

    @Test
    public void contactsThatFailToLoadStopLoading() throws Exception {
        signIn("1");
        down("Player_Info.php");
        final ContactChatActivity contacts = Robolectric.buildActivity(ContactChatActivity.class,
                new Intent(app(), ContactChatActivity.class).putExtra("player_id", "1")).setup().get();
        until(() -> contacts.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        // After a failed load the shimmer stops and the no-contacts view is shown.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.tv_no_contacts).getVisibility());
    }
}
