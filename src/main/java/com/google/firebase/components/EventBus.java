/*
 * Routes each event, by its type class, to the handlers registered for that class, and runs each
 * handler on the executor it was paired with. Events published before
 * enablePublishingAndFlushPending() are held back and replayed in publish order. handlerMap and
 * pendingEvents are guarded by the instance lock. Each per-type handler map is concurrent, so
 * delivery can iterate it after the lock is released.
 */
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
 * Event bus that queues published events in pendingEvents until enablePublishingAndFlushPending()
 * is called, then delivers each event directly to the handlers registered for its class.
 */
class EventBus implements Subscriber, Publisher {
    /**
     * Keyed by the exact class given to subscribe, and publish looks up event.getType(), so a
     * handler for a supertype does not receive events of a subtype.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
    /**
     * Non-null only until publishing is enabled; null from then on means deliver directly.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    /**
     * Used by the two-argument subscribe.
     */
    private final Executor defaultExecutor;

    /**
     * The null check happens under the lock, so an event cannot slip between queuing and the queue
     * being swapped out in enablePublishingAndFlushPending().
     */
    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // Delivery runs outside the lock, and each handler gets the event on its own executor.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // The raw cast drops the generic check; the type match was already made by looking up
            // the event's class.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    /**
     * Returns the live entry set, so handlers registered during delivery may or may not see the
     * event; no handlers gives an empty set.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> concurrentHashMap = this.handlerMap.get(event.getType());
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
        // The map for a class is created on its first subscription and removed by unsubscribe once
        // it empties, so handlerMap never keeps an empty map.
        if (!this.handlerMap.containsKey(cls)) {
            this.handlerMap.put(cls, new ConcurrentHashMap<>());
        }
        // Registering the same handler again replaces its executor rather than adding a second
        // entry.
        this.handlerMap.get(cls).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> handler) {
        // The handler runs on the executor given at construction.
        subscribe(cls, this.defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(handler);
        if (this.handlerMap.containsKey(cls)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(cls);
            // Removing a handler that was never registered changes nothing.
            handlers.remove(handler);
            if (handlers.isEmpty()) {
                // Dropping the empty map makes getHandlers return the empty set for this class
                // again.
                this.handlerMap.remove(cls);
            }
        }
    }

    /**
     * Sets pendingEvents to null before replaying, so the replayed publish(event) calls deliver at once;
     * any later call finds nothing to replay.
     */
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> queue = null;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        // The replay runs outside the lock, so events that other threads publish meanwhile go out
        // directly and may be handled before older queued ones.
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }

    /**
     * The executor is not checked here; the three-argument subscribe rejects a null one when the
     * two-argument form passes it on.
     */
    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }
}
