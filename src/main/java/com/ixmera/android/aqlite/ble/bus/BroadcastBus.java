package com.ixmera.android.aqlite.ble.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus: an event posted on any instance reaches every listener registered for
 * its class on any instance, on the main thread. unRegister drops this instance's listeners.
 */
public class BroadcastBus {
    private static final Map<Class<?>, List<Entry>> LISTENERS = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<Entry> mine = new ArrayList<>();

    private static class Entry {
        final Class<?> type;
        final OnEventReceive<Object> listener;

        Entry(Class<?> type, OnEventReceive<Object> listener) {
            this.type = type;
            this.listener = listener;
        }
    }

    public BroadcastBus(Context context) {
    }

    @SuppressWarnings("unchecked")
    public <T> void register(Class<T> type, OnEventReceive<? super T> listener) {
        Entry entry = new Entry(type, (OnEventReceive<Object>) listener);
        LISTENERS.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(entry);
        mine.add(entry);
    }

    public void post(final Object event) {
        List<Entry> entries = LISTENERS.get(event.getClass());
        if (entries == null) {
            return;
        }
        for (final Entry entry : entries) {
            MAIN.post(() -> entry.listener.onEvent(event));
        }
    }

    public void unRegister() {
        for (Entry entry : mine) {
            LISTENERS.get(entry.type).remove(entry);
        }
        mine.clear();
    }
}
