/*
 * An in-process event bus keyed by string, with one shared instance from getInstance. Each
 * register call adds a new PublishSubject to the list under its key and returns it. post pushes
 * the data to every subject under the key. unregister removes one subject and drops the key once
 * its list is empty.
 */
package com.belnevex.pro.hudongba.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * 事件分发管理
 */
public class BroadcastManager {
    private HashMap<String, List<rx.subjects.Subject>> subscribers = new HashMap<>();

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
     * eventType only fixes the type of the returned Observable; it is neither stored nor compared
     * with what post sends.
     */
    public <T> Observable<T> register(@NonNull String key, @NonNull Class<T> eventType) {
        List<rx.subjects.Subject> eventList = subscribers.get(key);
        if (eventList == null) {
            eventList = new ArrayList<>();
            subscribers.put(key, eventList);
        }
        rx.subjects.PublishSubject<T> eventObservable = rx.subjects.PublishSubject.create();
        eventList.add(eventObservable);
        return eventObservable;
    }

    public void unregister(@NonNull String key, @NonNull Observable subject) {
        List<rx.subjects.Subject> eventList = subscribers.get(key);
        if (eventList != null) {
            // The argument must be an Observable returned by register, otherwise the cast throws
            // ClassCastException; removal matches by the list's equals.
            eventList.remove((rx.subjects.Subject) subject);
            if (eventList.isEmpty()) {
                subscribers.remove(key);
            }
        }
    }

    public void post(@NonNull String key, @NonNull Object data) {
        List<rx.subjects.Subject> eventList = subscribers.get(key);
        if (eventList != null && !eventList.isEmpty()) {
            for (rx.subjects.Subject subject : eventList) {
                subject.onNext(data);
            }
        }
    }
}
