// Stand-in for Firebase Realtime Database references (not served; no server here): reads and writes on the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DatabaseReference extends Query {

    private static long lastKeyTime;
    private static int keysThisTime;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("No path given for the child reference");
        }
        StringBuilder childPath = new StringBuilder(path);
        for (String key : FirebaseDatabase.split(pathString)) {
            childPath.append(childPath.length() == 0 ? "" : "/").append(key);
        }
        return new DatabaseReference(database, childPath.toString());
    }

    public DatabaseReference push() {
        return child(newKey());
    }

    public String getKey() {
        return key();
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(database, "");
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(path, ModelMapper.toTree(value));
        // Written at once and the returned Task is already complete, whereas the real write
        // completes only when the server confirms it.
        database.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Overlapping paths are not rejected: later entries in the map's order overwrite earlier
        // ones, whereas the real client throws DatabaseException when one path is an ancestor of
        // another.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).path, ModelMapper.toTree(entry.getValue()));
        }
        database.write(values);
        if (listener != null) {
            database.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "/" + path;
    }

    /**
     * A new child's key: the time in milliseconds (13 digits) and a count of the keys made within that millisecond
     * (5 digits), both zero-padded, so that keys sort as text in the order they were made.
     */
    private static synchronized String newKey() {
        // These digit keys differ from real push IDs, which are 20 characters with a random part;
        // only the ordering by creation time is kept.
        long now = Math.max(System.currentTimeMillis(), lastKeyTime);
        keysThisTime = now == lastKeyTime ? keysThisTime + 1 : 0;
        lastKeyTime = now;
        return String.format(Locale.US, "%013d-%05d", now, keysThisTime);
    }

    public interface CompletionListener {

        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
