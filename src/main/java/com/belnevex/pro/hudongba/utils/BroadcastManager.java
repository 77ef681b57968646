package com.belnevex.pro.hudongba.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.c_2;

/**
 * 事件分发管理
 */
public class BroadcastManager {
    /**
     * Objects grouped by key; the HashMap has no synchronization.
     */
    private HashMap<String, List<rx.f.c>> subscribers = new HashMap<>();

    private static BroadcastManager instance;

    private BroadcastManager() {
    }

    public static BroadcastManager getInstance() {
        if (instance == null) {
            synchronized (BroadcastManager.class) {
                if (instance == null) {
                    instance = new BroadcastManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call adds a new object under the key. Every object registered under the key receives
     * post(key, ...), and unregister needs the exact object returned here.
     */
    public <T> c_2<T> register(@NonNull String key, @NonNull Class<T> eventType) {
        List<rx.f.c> eventList = subscribers.get(key);
        if (eventList == null) {
            eventList = new ArrayList<>();
            subscribers.put(key, eventList);
        }
        rx.f.b<T> eventObservable = rx.f.b.c();
        eventList.add(eventObservable);
        return eventObservable;
    }

    public void unregister(@NonNull String key, @NonNull c_2 subject) {
        List<rx.f.c> eventList = subscribers.get(key);
        if (eventList != null) {
            eventList.remove((rx.f.c) subject);
            // Empty lists are dropped, so a key with no registrations leaves no entry behind.
            if (eventList.isEmpty()) {
                subscribers.remove(key);
            }
        }
    }

    public void post(@NonNull String key, @NonNull Object data) {
        List<rx.f.c> eventList = subscribers.get(key);
        // Posting to a key with no registrations does nothing.
        if (eventList != null && !eventList.isEmpty()) {
            for (rx.f.c subject : eventList) {
                subject.onNext(data);
            }
        }
    }
}
