package com.google.firebase.components;

import com.google.android.gms.common.internal.af;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Event bus that queues published events in b until a() is called, then delivers each event
 * directly to the handlers registered for its class.
 */
class n implements com.google.firebase.b.c_2, com.google.firebase.b.d {
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.b.b_2<Object>, Executor>> a = new HashMap<>();
    private Queue<com.google.firebase.b.a_2<?>> b = new ArrayDeque<>();
    private final Executor c;

    /**
     * The null check happens under the lock, so an event cannot slip between queuing and the queue
     * being swapped out in a().
     */
    public void a(com.google.firebase.b.a_2<?> event) {
        af.a(event);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Delivery runs outside the lock, and each handler gets the event on its own executor.
        for (Map.Entry<com.google.firebase.b.b_2<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((com.google.firebase.b.b_2) entry.getKey()).a(event));
        }
    }

    /**
     * Returns the live entry set, so handlers registered during delivery may or may not see the
     * event; no handlers gives an empty set.
     */
    private synchronized Set<Map.Entry<com.google.firebase.b.b_2<Object>, Executor>> b(com.google.firebase.b.a_2<?> event) {
        ConcurrentHashMap<com.google.firebase.b.b_2<Object>, Executor> concurrentHashMap = this.a.get(event.a());
        if (concurrentHashMap == null) {
            return Collections.emptySet();
        }
        return concurrentHashMap.entrySet();
    }

    public synchronized <T> void a(Class<T> cls, Executor executor, com.google.firebase.b.b_2<? super T> handler) {
        af.a(cls);
        af.a(handler);
        af.a(executor);
        if (!this.a.containsKey(cls)) {
            this.a.put(cls, new ConcurrentHashMap<>());
        }
        // Registering the same handler again replaces its executor rather than adding a second
        // entry.
        this.a.get(cls).put(handler, executor);
    }

    @Override
    public <T> void a(Class<T> cls, com.google.firebase.b.b_2<? super T> handler) {
        a(cls, this.c, handler);
    }

    /**
     * Sets b to null before replaying, so the replayed a(event) calls deliver at once; any later
     * call finds nothing to replay.
     */
    final void a() {
        Queue<com.google.firebase.b.a_2<?>> queue = null;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            }
        }
        if (queue != null) {
            for (com.google.firebase.b.a_2<?> event : queue) {
                a(event);
            }
        }
    }

    n(Executor executor) {
        this.c = executor;
    }
}
