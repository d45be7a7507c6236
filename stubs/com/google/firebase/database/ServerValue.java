// Stand-in for Firebase Realtime Database's server values (not served): TIMESTAMP is a placeholder of the stand-in's
// own; the app only turns it into text, so the tree never resolves it.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /**
     * Unlike Firebase's TIMESTAMP, never replaced by the write time.
     */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap("standIn", "time of writing");
}
