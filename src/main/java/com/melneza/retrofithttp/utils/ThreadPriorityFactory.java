/*
 * Creates threads that lower or raise their own Android scheduling priority as their first step.
 * The instance factory names threads with a per-factory counter and uses one fixed priority. The
 * static helpers build single named threads and clamp the requested priority. Priority is set
 * inside run(), so it applies to the new thread rather than to the caller.
 */
package com.melneza.retrofithttp.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPriorityFactory implements ThreadFactory {
    /**
     * Makes each name from one factory unique: the first thread gets suffix "-0", the next "-1".
     */
    private final AtomicInteger mNumber = new AtomicInteger();
    private final String mName;
    private int mPriority;

    /**
     * Equals Android's THREAD_PRIORITY_BACKGROUND niceness.
     */
    public static final int THREAD_PRIORITY_DEFAULT = 10;

    public ThreadPriorityFactory(String name) {
        mName = name;
        mPriority=THREAD_PRIORITY_DEFAULT;
    }

    /**
     * Unlike the static helper, this constructor does not clamp the priority.
     */
    public ThreadPriorityFactory(String name,int priority) {
        mName = name;
        mPriority=priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread newThread = new Thread(runnable, "ThreadPriorityFactory-"+ mName + "-" + mNumber.getAndIncrement()) {
            @Override
            public void run() {
                // Process.setThreadPriority(int) affects the calling thread, so it must run here
                // on the new thread.
                android.os.Process.setThreadPriority(mPriority);
                super.run();
            }
        };

        return newThread;
    }

    public static Thread newThread(String name, Runnable runnable) {
        return newThread(name,THREAD_PRIORITY_DEFAULT,runnable);
    }


    /**
     * 自定义优先级，限制在 -2 到 19 之间
     */
    public static Thread newThread(String name,final int priority, Runnable runnable) {
        // The name carries no counter, so threads made with the same name share it.
        Thread newThread = new Thread(runnable, "ThreadPriorityFactory-" + name) {
            @Override
            public void run() {
                // Clamps to the range -2 to 19: 25 becomes 19, -5 becomes -2, and 5 stays 5.
                int nPriority=priority;
                if(priority>19){
                    nPriority=19;
                }else if(priority<-2){
                    nPriority=-2;
                }
                android.os.Process.setThreadPriority(nPriority);
                super.run();
            }
        };

        return newThread;
    }
}
