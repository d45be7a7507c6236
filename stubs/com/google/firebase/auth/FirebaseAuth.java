// Stand-in for Firebase Auth (not served; no sign-in service here): a custom token signs in the user whose uid it is.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private FirebaseApp app;
    private FirebaseUser currentUser;
    private final Map<String, FirebaseUser> users = new HashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    // Each start of the app (under Robolectric: each test) begins signed out.
    private void checkApp() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (current != app) {
            app = current;
            currentUser = null;
            users.clear();
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        checkApp();
        return currentUser;
    }

    public synchronized void signOut() {
        checkApp();
        currentUser = null;
    }

    // The stand-in back end hands out the player's uid as the token, so the same player keeps the same user.
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        checkApp();
        // Any string, empty or null included, signs in here, while the real service fails the Task
        // for a token it cannot verify.
        if (!users.containsKey(token)) {
            users.put(token, new FirebaseUser(token));
        }
        final FirebaseUser user = users.get(token);
        currentUser = user;
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
