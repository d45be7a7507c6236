// Stand-in for Firebase Realtime Database references (not served; no server here): reads and writes on the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        StringBuilder childPath = new StringBuilder(path);
        for (String key : FirebaseDatabase.split(pathString)) {
            childPath.append(childPath.length() == 0 ? "" : "/").append(key);
        }
        return new DatabaseReference(database, childPath.toString());
    }

    public DatabaseReference push() {
        return child(pushChildName(System.currentTimeMillis()));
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
        database.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        Map<String, Object> values = new LinkedHashMap<>();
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

    /** Push keys: 8 characters of time, then 12 random ones (counted up within one millisecond), so they sort in creation order. */
    private static synchronized String pushChildName(long now) {
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] name = new char[20];
        for (int i = 7; i >= 0; i--) {
            name[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            for (; i >= 0 && lastRandomChars[i] == 63; i--) {
                lastRandomChars[i] = 0;
            }
            lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            name[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(name);
    }

    public interface CompletionListener {

        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
