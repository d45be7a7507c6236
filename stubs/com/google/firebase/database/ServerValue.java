// Stand-in for Firebase Realtime Database's server values (not served): TIMESTAMP becomes the time in millis when written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
