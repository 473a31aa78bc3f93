/*
 * Delivers in-process messages by tag: getBroadCastManager hands out one shared instance per tag,
 * and each instance holds at most one receiver. sendBroadcast calls that receiver directly on the
 * sender's thread and does nothing when no receiver is registered.
 */
package com.xd.cn.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleLocalBroadcastManager {
    private BroadcastReceiver receiver;

    private static Map<String, SimpleLocalBroadcastManager> broadcastManagerMap = new ConcurrentHashMap<>();

    /**
     * synchronized makes the check-then-put atomic, so two threads asking for the same new tag get
     * the same instance.
     */
    public static synchronized SimpleLocalBroadcastManager getBroadCastManager(String tag) {
        if (broadcastManagerMap.containsKey(tag)) {
            return broadcastManagerMap.get(tag);
        } else {
            SimpleLocalBroadcastManager simpleLocalBroadcastManager = new SimpleLocalBroadcastManager();
            broadcastManagerMap.put(tag, simpleLocalBroadcastManager);
            return simpleLocalBroadcastManager;
        }
    }


    private SimpleLocalBroadcastManager() {
    }

    public void registerReceiver(SimpleLocalBroadcastManager.BroadcastReceiver receiver) {
        // This replaces any earlier receiver, so only the latest one gets messages.
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        this.receiver = null;
    }

    public void sendBroadcast(int type) {
        if (receiver != null) {
            // A new empty map is passed, so receivers of this overload always get a non-null map.
            receiver.onReceive(type, new HashMap<String, Object>());
        }
    }

    public void sendBroadcast(int type, Map<String, Object> params) {
        if (receiver != null) {
            receiver.onReceive(type, params);
        }
    }

    public interface BroadcastReceiver {
        void onReceive(int type, Map<String, Object> params);
    }
}
