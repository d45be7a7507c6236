/*
 * Holds process-wide Firebase handles created when the class first loads, mutable state shared
 * between screens, and one Volley queue tied to the current application context. Instances wrap
 * the private MyPrefs file and read strings and ints from it, each with a fixed default for an
 * absent key.
 */
package im.vtt.gamerz.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import im.vtt.gamerz.Model.ContactItems;

/**
 * Shared Firebase handles and app-wide state, plus reads from the "MyPrefs" preferences file.
 */
public class Utils {

    /**
     * These run when the class loads, so Firebase must already be initialised before any code
     * first touches Utils; every caller shares these same three handles.
     */
    public static FirebaseAuth auth = FirebaseAuth.getInstance();
    public static FirebaseDatabase database = FirebaseDatabase.getInstance();
    public static DatabaseReference rootRef = database.getReference();

    // Contacts picked in ShareGameAdapter, sent to by ShareGameActivity.
    public static List<ContactItems> selectedContacts = new ArrayList<>();

    // Tab selected last on the profile screen.
    public static int tabPosition;

    // Read when no player has signed in; MapsActivity treats this value as the guest.
    private static final String GUEST_PLAYER = "playerid";

    // The app's one Volley queue: each Volley.newRequestQueue starts threads that are never stopped.
    private static RequestQueue requestQueue;
    private static Context queueContext;

    private SharedPreferences preferences;

    public Utils(Context context) {
        preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads as the guest value, never null.
     */
    public String getPreference(String key) {
        return preferences.getString(key, GUEST_PLAYER);
    }

    /**
     * Unlike getPreference, an absent key reads as null.
     */
    public String getValue(String key) {
        return preferences.getString(key, null);
    }

    public int getInt(String key) {
        // An absent key reads as 0, which a caller cannot tell apart from a stored 0.
        return preferences.getInt(key, 0);
    }

    /**
     * The request queue for every request the app sends, made on first use. A new application
     * (as each test has) gets a new one and the old one stops.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        Context application = context.getApplicationContext();
        // The application context is compared by reference, so the queue is reused for as long as
        // the same application object asks and is rebuilt as soon as a different one does.
        if (requestQueue == null || queueContext != application) {
            // The old queue is stopped before its reference is replaced, so its dispatcher threads
            // end instead of running on unreachable.
            if (requestQueue != null) requestQueue.stop();
            requestQueue = Volley.newRequestQueue(application);
            queueContext = application;
        }
        return requestQueue;
    }
}
