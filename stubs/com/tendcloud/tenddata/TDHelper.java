// Stand-in for the TalkingData SDK's TDHelper: page calls are logged and kept in memory, nothing is sent.
package com.tendcloud.tenddata;

import java.util.List;

import stubsupport.CallLog;

public class TDHelper {
    private static final CallLog<String> calls = new CallLog<>("TDHelper", Integer.MAX_VALUE);

    public static void onActivityResumed(String pageName) {
        record("resumed " + pageName);
    }

    public static void onActivityPaused(String pageName) {
        record("paused " + pageName);
    }

    private static void record(String call) {
        calls.add(call, call);
    }

    /** The recorded calls, each "resumed PAGE" or "paused PAGE". */
    public static List<String> getCalls() {
        return calls.get();
    }

    public static void clear() {
        calls.clear();
    }
}
