/*
 * Calls MyFirebaseInstanceId.onTokenRefresh directly, first with nobody signed in, when no Tokens
 * node may appear, and then as uid-2. After the second call, Tokens/uid-2/token must equal the
 * instance id token. Each read waits on the main looper through the firebase helper.
 */
package im.vtt.gamerz.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import im.vtt.gamerz.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A refreshed push token is stored for the signed-in player, and only then. */
public class MyFirebaseInstanceIdTest extends AppTest {

    @Test
    public void tokenRefreshStoresTokenOfSignedInPlayer() throws Exception {
        MyFirebaseInstanceId service = Robolectric.buildService(MyFirebaseInstanceId.class).create().get();
        service.onTokenRefresh();
        assertNull(firebase("Tokens"));

        FirebaseAuth.getInstance().signInWithCustomToken("uid-2");
        service.onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), firebase("Tokens/uid-2/token"));
    }
}
