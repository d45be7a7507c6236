// Stand-in for Firebase Cloud Messaging (not served; no push service here): the auto-init switch only.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Ignored here; Firebase stores this switch.
     */
    public void setAutoInitEnabled(boolean enable) {
    }
}
