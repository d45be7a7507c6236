// Stand-in for FirebaseApp (not served): holds the application context, set at start by FirebaseInitProvider.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new Application is a new start of the process (Robolectric boots one per test): it starts afresh.
        if (instance == null || instance.context != applicationContext) {
            instance = new FirebaseApp(applicationContext);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp has not been started: FirebaseInitProvider starts it with the app");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
