/*
 * Robolectric tests for App_feedback. The main test registers one gallery Uri whose stream serves
 * PNG bytes fetched from the back end. It fills all three image slots and picks the first slot
 * once more, then sends. Afterwards it checks over HTTP which stored images exist, judged by their
 * content type. Two further tests cover the order of checks (email before description) and a
 * failed send that leaves the screen open with sending still enabled.
 */
package im.vtt.gamerz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import im.vtt.gamerz.AppTest;
import im.vtt.gamerz.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Feedback about the app with attached images, and its form checks. */
public class App_feedbackTest extends AppTest {

    /**
     * Opens a plain HTTP connection; callers read either its body or its Content-Type header.
     */
    private static HttpURLConnection connect(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Test
    public void sendsFeedbackWithThreeAttachedImages() throws Exception {
        // The gallery answers with a content Uri of a picture (a PNG from the back end).
        byte[] png;
        // The bytes are read once and wrapped in a new stream on every supplier call, because a
        // stream can be read only once.
        try (InputStream in = connect("https://api.example/images/pick.png").getInputStream()) {
            png = in.readAllBytes();
        }
        Uri picked = Uri.parse("content://gallery.example/images/7");
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        App_feedback feedback = Robolectric.buildActivity(App_feedback.class).setup().get();
        ShadowActivity shadow = shadowOf(feedback);
        int[] views = {R.id.iv_fdb, R.id.iv_fdb2, R.id.iv_fdb3};
        // The first slot is picked again at the end: it still holds one image.
        for (int i = 0; i < 4; i++) {
            // views[i % 3] cycles through 0, 1, 2, 0, so the fourth pass picks for the first slot
            // again.
            feedback.findViewById(views[i % 3]).performClick();
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // Each slot asks with its own request code, its index plus one: 1, 2, 3, then 1 again.
            assertEquals(i % 3 + 1, pick.requestCode);
            // Answers every pick with the same Uri as an OK result, as the gallery would.
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        ((EditText) feedback.findViewById(R.id.ed_fdb_mailid)).setText("sam@example.com");
        ((EditText) feedback.findViewById(R.id.ed_fdb_description)).setText("Chips overlap on small screens");
        shadow.clickMenuItem(R.id.action_send);
        // The screen finishes only after a successful send, so waiting for that also waits for the
        // upload's asynchronous reply.
        until(feedback::isFinishing);

        assertEquals("Feedback sent", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            // Stored images are numbered 0 to 2; a JPEG type shows each upload was saved as a JPEG
            // even though the picked file was a PNG.
            assertEquals("image/jpeg", connect("https://api.example/images/feedback_1_" + i + ".jpg").getContentType());
        }
        // No fourth image was stored: the back end answers its name with a placeholder PNG.
        assertEquals("image/png", connect("https://api.example/images/feedback_1_3.jpg").getContentType());
    }

    @Test
    public void checksEmailThenDescriptionBeforeSending() throws Exception {
        App_feedback feedback = Robolectric.buildActivity(App_feedback.class).setup().get();
        EditText email = feedback.findViewById(R.id.ed_fdb_mailid);
        email.setText("sam@example");
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        assertEquals("InValid Email Address", ShadowToast.getTextOfLatestToast());

        email.setText("sam@example.com");
        ((EditText) feedback.findViewById(R.id.ed_fdb_description)).setText("   ");
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        assertEquals(" Enter description ", ShadowToast.getTextOfLatestToast());
        // Gives any delayed work time to run before the test checks that the screen is still open.
        settle(500);
        assertFalse(feedback.isFinishing());
        // Exactly two toasts, one for each refused send, so no other message followed them.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void failedSendLetsThePlayerSendAgain() throws Exception {
        down("app_feedback.php");
        App_feedback feedback = Robolectric.buildActivity(App_feedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.ed_fdb_mailid)).setText("sam@example.com");
        ((EditText) feedback.findViewById(R.id.ed_fdb_description)).setText("Chips overlap on small screens");
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        // Waits for the single failure toast rather than for a fixed delay.
        until(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(feedback.isFinishing());
        // An enabled send item means the player can try again without reopening the screen.
        assertTrue(shadowOf(feedback).getOptionsMenu().findItem(R.id.action_send).isEnabled());
    }
}
