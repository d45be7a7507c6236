// Stand-in for Firebase Realtime Database queries (not served; no server here): listeners on the in-memory tree,
// called on the main thread after the call that caused them returns.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String equalToKey;

    Query(FirebaseDatabase database, String path, String equalToKey) {
        this.database = database;
        this.path = path;
        this.equalToKey = equalToKey;
    }

    // Children are always in key order here.
    public Query orderByKey() {
        return new Query(database, path, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(this, listener), true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new Registration(this, listener), false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(this, listener), true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener);
    }

    // Everything is held in memory already.
    public void keepSynced(boolean keepSynced) {
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private Object view() {
        Object data = database.read(path);
        if (equalToKey == null) {
            return data;
        }
        Object match = data instanceof Map ? ((Map<?, ?>) data).get(equalToKey) : null;
        if (match == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(equalToKey, match);
        return map;
    }

    /** One listener on one query; remembers what it was last told so that it hears only of changes. */
    static final class Registration {

        final Query query;
        final Object listener;
        private Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /** A value listener gets the current data even when there is none; a child listener gets each child added. */
        void start() {
            if (listener instanceof ValueEventListener) {
                last = query.view();
                fireValue(last);
            } else {
                update();
            }
        }

        void update() {
            Object now = query.view();
            Object before = last;
            if (now == null ? before == null : now.equals(before)) {
                return;
            }
            last = now;
            if (listener instanceof ValueEventListener) {
                fireValue(now);
                return;
            }
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new HashMap<>();
            Map<?, ?> children = now instanceof Map ? (Map<?, ?>) now : new HashMap<>();
            for (String key : FirebaseDatabase.sortedKeys(before)) {
                if (!children.containsKey(key)) {
                    fireChild(2, new DataSnapshot(key, old.get(key)), null);
                }
            }
            List<String> keys = FirebaseDatabase.sortedKeys(now);
            for (int i = 0; i < keys.size(); i++) {
                if (!old.containsKey(keys.get(i))) {
                    fireChild(0, new DataSnapshot(keys.get(i), children.get(keys.get(i))), i > 0 ? keys.get(i - 1) : null);
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                if (old.containsKey(keys.get(i)) && !old.get(keys.get(i)).equals(children.get(keys.get(i)))) {
                    fireChild(1, new DataSnapshot(keys.get(i), children.get(keys.get(i))), i > 0 ? keys.get(i - 1) : null);
                }
            }
        }

        private void fireValue(Object value) {
            final DataSnapshot snapshot = new DataSnapshot(query.key(), value);
            query.database.post(new Runnable() {
                @Override
                public void run() {
                    ((ValueEventListener) listener).onDataChange(snapshot);
                }
            });
        }

        /** kind 0: added, 1: changed, 2: removed. */
        private void fireChild(final int kind, final DataSnapshot snapshot, final String previousChildName) {
            query.database.post(new Runnable() {
                @Override
                public void run() {
                    ChildEventListener childListener = (ChildEventListener) listener;
                    if (kind == 0) {
                        childListener.onChildAdded(snapshot, previousChildName);
                    } else if (kind == 1) {
                        childListener.onChildChanged(snapshot, previousChildName);
                    } else {
                        childListener.onChildRemoved(snapshot);
                    }
                }
            });
        }
    }
}
