// Stand-in for the maker's stats SDK (BoxTracker): calls are logged and kept in memory, nothing is sent.
package com.lannevel.stat.boxtracker.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubsupport.CallLog;

public class BoxTracker {
    /** One recorded call: kind is "event", "pageResume" or "pagePause"; name is null for pagePause. */
    public static final class Call {
        public final String kind;
        public final String name;
        public final Map<String, String> data;

        Call(String kind, String name, Map<String, String> data) {
            this.kind = kind;
            this.name = name;
            this.data = data == null ? null : new HashMap<>(data);
        }
    }

    private static final CallLog<Call> calls = new CallLog<>("BoxTracker", Integer.MAX_VALUE);

    public static void trackEvent(String eventName, Map<String, String> data) {
        record(new Call("event", eventName, data));
    }

    public static void trackPageResume(String pageId, Map<String, String> params) {
        record(new Call("pageResume", pageId, params));
    }

    public static void trackPagePause(Map<String, String> params) {
        record(new Call("pagePause", null, params));
    }

    private static void record(Call call) {
        calls.add(call, call.kind + " " + call.name + " " + call.data);
    }

    public static List<Call> getCalls() {
        return calls.get();
    }

    public static void clear() {
        calls.clear();
    }
}
