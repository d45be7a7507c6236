package im.vtt.gamerz.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import im.vtt.gamerz.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 19: a refreshed push token is stored for the signed-in player, and only then. */
public class MyFirebaseInstanceIdTest extends AppTest {

    private static Object firebase(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void tokenRefreshStoresTokenOfSignedInPlayer() {
        MyFirebaseInstanceId service = Robolectric.buildService(MyFirebaseInstanceId.class).create().get();
        service.onTokenRefresh();
        assertNull(firebase("Tokens"));

        FirebaseAuth.getInstance().signInWithCustomToken("uid-2");
        service.onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), firebase("Tokens/uid-2/token"));
    }
}
