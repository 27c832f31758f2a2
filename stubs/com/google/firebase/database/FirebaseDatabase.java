/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase: one JSON tree held in memory, with
 * the listeners registered on it. Nothing leaves the process. Every application object (every
 * process, and every Robolectric test) gets its own, empty tree.
 * <p>
 * Reads and writes may come from any thread; listener calls, transaction results and task
 * completions are posted to the main looper in the order the changes happened.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * write and runTransaction change the root under this object's lock through apply. apply then
 * hands every registration what its query now selects. A Registration compares that with what it
 * last reported and posts value or child calls through the main handler, dropping any that run
 * after its listener was removed. Transactions read the location under the lock, run the handler
 * unlocked, and commit only if the location is unchanged.
 */
public class FirebaseDatabase {

    private static final int MAX_TRANSACTION_TRIES = 25;

    private static FirebaseDatabase instance;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(Application application) {
        this.application = application;
    }

    /**
     * The database of the running application; a new application starts with an empty one.
     */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /**
     * Applies all writes (path -> node) at once, tells the listeners whose data changed, then
     * completes the returned task.
     */
    Task<Void> write(Map<List<String>, Object> writes) {
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        synchronized (this) {
            apply(writes);
            // The task completes as soon as the main thread runs this. Firebase completes a
            // write's task only when the server confirms it, so offline that task stays pending
            // there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    done.setResult(null);
                }
            });
        }
        return done.getTask();
    }

    private void apply(Map<List<String>, Object> writes) {
        Object newRoot = root;
        for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
            newRoot = Tree.setAt(newRoot, write.getKey(), 0, write.getValue());
        }
        root = newRoot;
        for (Registration registration : registrations) {
            registration.update(registration.query.select(Tree.getAt(root, registration.query.path)));
        }
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, null);
        registration.update(query.select(Tree.getAt(root, query.path)));
        if (!once) {
            registrations.add(registration);
        }
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, null, listener);
        registration.update(query.select(Tree.getAt(root, query.path)));
        registrations.add(registration);
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.query.path.equals(path)
                    && (registration.valueListener == listener || registration.childListener == listener)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /**
     * Runs the handler on the caller's thread, outside the lock, and commits its result only if
     * the value is still the one the handler saw.
     */
    void runTransaction(final DatabaseReference ref, final Transaction.Handler handler) {
        Object current = null;
        for (int tries = 0; tries < MAX_TRANSACTION_TRIES; tries++) {
            synchronized (this) {
                current = Tree.getAt(root, ref.path);
            }
            Transaction.Result result;
            try {
                // Firebase runs doTransaction on its own database thread; this stub runs it on
                // whichever thread called runTransaction.
                result = handler.doTransaction(new MutableData(current));
            } catch (Throwable e) {
                completeTransaction(handler, DatabaseError.fromException(e), false, null);
                return;
            }
            if (result == null) {
                completeTransaction(handler, null, false, new DataSnapshot(ref, current, null));
                return;
            }
            synchronized (this) {
                if (Tree.same(Tree.getAt(root, ref.path), current)) {
                    apply(Collections.singletonMap(ref.path, result.node));
                    completeTransaction(handler, null, true, new DataSnapshot(ref, result.node, null));
                    return;
                }
            }
        }
        completeTransaction(handler, DatabaseError.maxRetries(), false, new DataSnapshot(ref, current, null));
    }

    private void completeTransaction(final Transaction.Handler handler, final DatabaseError error,
                                     final boolean committed, final DataSnapshot snapshot) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(error, committed, snapshot);
            }
        });
    }

    /**
     * One listener on one query. It keeps what the query selected when last told, and posts
     * calls only when that changes.
     */
    private final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        private boolean told;
        private Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void update(Object selected) {
            if (told && Tree.same(last, selected)) {
                return;
            }
            if (valueListener != null) {
                final DataSnapshot snapshot = new DataSnapshot(query.reference(), selected, query);
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueListener.onDataChange(snapshot);
                    }
                });
            } else {
                postChildEvents(last, selected);
            }
            told = true;
            last = selected;
        }

        /**
         * Removed children first (their snapshots hold the old values), then added and changed
         * ones in the query's order.
         */
        private void postChildEvents(Object before, Object after) {
            Map<String, Object> old = new HashMap<>();
            for (Map.Entry<String, Object> child : query.sortedChildren(before)) {
                old.put(child.getKey(), child.getValue());
            }
            List<Map.Entry<String, Object>> now = query.sortedChildren(after);
            Map<String, Object> kept = new HashMap<>(old);
            for (Map.Entry<String, Object> child : now) {
                kept.remove(child.getKey());
            }
            for (Map.Entry<String, Object> child : query.sortedChildren(kept)) {
                final DataSnapshot snapshot = childSnapshot(child);
                post(new Runnable() {
                    @Override
                    public void run() {
                        childListener.onChildRemoved(snapshot);
                    }
                });
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now) {
                final DataSnapshot snapshot = childSnapshot(child);
                final String previousKey = previous;
                if (!old.containsKey(child.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildAdded(snapshot, previousKey);
                        }
                    });
                } else if (!Tree.same(old.get(child.getKey()), child.getValue())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildChanged(snapshot, previousKey);
                        }
                    });
                }
                previous = child.getKey();
            }
        }

        private DataSnapshot childSnapshot(Map.Entry<String, Object> child) {
            return new DataSnapshot(query.reference().child(child.getKey()), child.getValue(), null);
        }

        private void post(final Runnable call) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        call.run();
                    }
                }
            });
        }
    }
}
