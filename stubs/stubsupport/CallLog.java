// Shared part of the outside-SDK stand-ins (ad SDK, game engine, stats SDK, TalkingData): a logged, thread-safe, in-memory record of the calls they get.
package stubsupport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class CallLog<T> {
    private final String tag;
    private final int max;
    private final List<T> calls = new ArrayList<>();

    /** Keeps at most max calls, dropping the oldest. */
    public CallLog(String tag, int max) {
        this.tag = tag;
        this.max = max;
    }

    public synchronized void add(T call, String description) {
        Log.i(tag, description);
        if (calls.size() == max) {
            calls.remove(0);
        }
        calls.add(call);
    }

    /** The kept calls, oldest first. */
    public synchronized List<T> get() {
        return new ArrayList<>(calls);
    }

    public synchronized void clear() {
        calls.clear();
    }
}
