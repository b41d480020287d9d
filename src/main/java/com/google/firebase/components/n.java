package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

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
class n implements Subscriber, Publisher {
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();
    private Queue<Event<?>> b = new ArrayDeque<>();
    private final Executor c;

    /**
     * The null check happens under the lock, so an event cannot slip between queuing and the queue
     * being swapped out in a().
     */
    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Delivery runs outside the lock, and each handler gets the event on its own executor.
        for (Map.Entry<EventHandler<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    /**
     * Returns the live entry set, so handlers registered during delivery may or may not see the
     * event; no handlers gives an empty set.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> concurrentHashMap = this.a.get(event.getType());
        if (concurrentHashMap == null) {
            return Collections.emptySet();
        }
        return concurrentHashMap.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.a.containsKey(cls)) {
            this.a.put(cls, new ConcurrentHashMap<>());
        }
        // Registering the same handler again replaces its executor rather than adding a second
        // entry.
        this.a.get(cls).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> handler) {
        subscribe(cls, this.c, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(handler);
        if (this.a.containsKey(cls)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.a.get(cls);
            handlers.remove(handler);
            if (handlers.isEmpty()) {
                this.a.remove(cls);
            }
        }
    }

    /**
     * Sets b to null before replaying, so the replayed publish(event) calls deliver at once; any later
     * call finds nothing to replay.
     */
    final void a() {
        Queue<Event<?>> queue = null;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }

    n(Executor executor) {
        this.c = executor;
    }
}
