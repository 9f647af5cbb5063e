/*
 * Event bus that maps each event type to its handlers and to the executor each handler runs on.
 * Until zza() is called, publish only queues events. zza() swaps the queue out under the lock and
 * republishes each event, and after that publish dispatches directly. Handlers are looked up under
 * the object lock but run afterwards on their executors, outside it.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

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

class zzf implements Publisher, Subscriber {
    private final Executor zzc;
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza = new HashMap();
    // Events published before zza() is called are queued here; null once they have been drained.
    @GuardedBy("this")
    private Queue<Event<?>> zzb = new ArrayDeque();

    zzf(Executor defaultExecutor) {
        this.zzc = defaultExecutor;
    }

    @Override // com.google.firebase.events.Publisher
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.zzb != null) {
                this.zzb.add(event);
                return;
            }
        }
        // The entry set is a live, weakly consistent view, so a handler added or removed during
        // this loop may or may not be called.
        for (final Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers;
        handlers = this.zza.get(event.getType());
        // Lookup uses the event's exact type, so handlers subscribed to a supertype are not
        // matched.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.zza.containsKey(type)) {
            this.zza.put(type, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler again for a type replaces its executor rather than adding a
        // second entry.
        this.zza.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override // com.google.firebase.events.Subscriber
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        // Falls back to the executor given to the constructor.
        subscribe(type, this.zzc, handler);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (!this.zza.containsKey(type)) {
            return;
        }
        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.zza.get(type);
        handlers.remove(handler);
        // Empty inner maps are dropped, so a later lookup for that type returns the empty set.
        if (handlers.isEmpty()) {
            this.zza.remove(type);
        }
    }

    final void zza() {
        Queue<Event<?>> localPendingEvents;
        synchronized (this) {
            if (this.zzb == null) {
                localPendingEvents = null;
            } else {
                localPendingEvents = this.zzb;
                // Setting the field to null under the lock makes later publish calls dispatch
                // directly and turns a second zza() call into a no-op.
                this.zzb = null;
            }
        }
        if (localPendingEvents != null) {
            for (Event<?> event : localPendingEvents) {
                // This runs outside the lock, and because the queue is now null each event goes
                // straight to its handlers.
                publish(event);
            }
        }
    }
}
