// Stand-in for Firebase Realtime Database (not served; no server here): an in-memory tree shared by the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private FirebaseApp app;
    private Object root;
    private List<Query.Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // Each start of the app (under Robolectric: each test) begins with an empty tree and no listeners.
    private void checkApp() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (current != app) {
            app = current;
            root = null;
            registrations = new ArrayList<>();
        }
    }

    /** A copy of the data at path: null, a String, Long, Double, Boolean or a HashMap of these. */
    synchronized Object read(String path) {
        checkApp();
        Object node = root;
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Writes each value (plain Java types) at its path, then tells the listeners whose data changed. */
    synchronized void write(Map<String, Object> values) {
        checkApp();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            root = put(root, split(entry.getKey()), 0, normalize(entry.getValue()));
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.update();
        }
    }

    synchronized void register(Query.Registration registration, boolean keep) {
        checkApp();
        if (keep) {
            registrations.add(registration);
        }
        registration.start();
    }

    synchronized void unregister(Object listener) {
        checkApp();
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Object put(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) {
            return value;
        }
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = node instanceof Map ? (HashMap<String, Object>) node : new HashMap<String, Object>();
        Object child = put(map.get(keys.get(index)), keys, index + 1, value);
        if (child == null) {
            map.remove(keys.get(index));
        } else {
            map.put(keys.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** As stored: whole numbers as Long, maps without empty children. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put((String) entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (value instanceof Long || value instanceof Integer || (number == Math.rint(number) && Math.abs(number) < 9.2e18)) {
                return ((Number) value).longValue();
            }
            return number;
        }
        return value;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** The children's keys in Firebase key order: integer keys first by value, then the others as strings. */
    static List<String> sortedKeys(Object value) {
        List<String> keys = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) {
                keys.add((String) key);
            }
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Integer intA = intKey(a);
                Integer intB = intKey(b);
                if (intA != null && intB != null) {
                    return intA.compareTo(intB);
                }
                return intA != null ? -1 : intB != null ? 1 : a.compareTo(b);
            }
        });
        return keys;
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }
}
