// Stand-in for the TalkingData SDK's TCAgent: calls are logged and kept in memory, nothing is sent.
package com.tendcloud.tenddata;

import android.content.Context;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubsupport.CallLog;

public class TCAgent {
    /** One recorded call: kind is "event", "pageStart" or "pageEnd"; label and params only for events. */
    public static final class Call {
        public final String kind;
        public final String name;
        public final String label;
        public final Map<String, Object> params;

        Call(String kind, String name, String label, Map<String, Object> params) {
            this.kind = kind;
            this.name = name;
            this.label = label;
            this.params = params == null ? null : new HashMap<>(params);
        }
    }

    private static final CallLog<Call> calls = new CallLog<>("TCAgent", Integer.MAX_VALUE);

    public static void onEvent(Context ctx, String eventId, String label, Map<String, Object> params) {
        record(new Call("event", eventId, label, params));
    }

    public static void onPageStart(Context ctx, String pageName) {
        record(new Call("pageStart", pageName, null, null));
    }

    public static void onPageEnd(Context ctx, String pageName) {
        record(new Call("pageEnd", pageName, null, null));
    }

    private static void record(Call call) {
        calls.add(call, call.kind + " " + call.name + " " + call.label + " " + call.params);
    }

    /**
     * getCalls and clear have no counterpart in TalkingData's TCAgent; they read and empty the
     * recorded calls.
     */
    public static List<Call> getCalls() {
        return calls.get();
    }

    public static void clear() {
        calls.clear();
    }
}
