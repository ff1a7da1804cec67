/*
 * Runs background work on one shared thread pool and uses it to warm up remote video URLs with a
 * single GET each. getInstance() returns an instance created on first use through the holder
 * class, whose pool runs its threads at background priority over an unbounded queue. preLoadUrl
 * skips empty and "file" URLs, and otherwise connects, reads only the response code and logs it or
 * the exception message.
 */
package com.lannevel.box.videoplayer;

import ad.bridge.LogUtil;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreLoadVideo {
    private final Executor mExecutor;
    private static final String THREAD_NAME = "PreLoadVideo";
    private static final String TAG =  "PreLoadVideo";
    private static final int POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 6;
    private static final int KEEP_ALIVE_TIME = 4;
    private PreLoadVideo() {
        ThreadFactory threadFactory = new PriorityThreadFactory(THREAD_NAME,
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        final BlockingQueue<Runnable> linkedBlockingDeque = new LinkedBlockingDeque<>();
        // Because the LinkedBlockingDeque is unbounded, tasks beyond the four core threads wait in
        // the queue instead of starting extra threads.
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, linkedBlockingDeque, threadFactory);
    }

    public static final PreLoadVideo getInstance() {
        return BoxThreadPoolHolder.INSTANCE;
    }

    public void execute(Runnable command) {
        mExecutor.execute(command);
    }

    class PriorityThreadFactory implements ThreadFactory {

        private final String mName;
        private final int mPriority;
        private final AtomicInteger mNumber = new AtomicInteger();

        public PriorityThreadFactory(String name, int priority) {
            this.mName = name;
            this.mPriority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named PreLoadVideo-0, PreLoadVideo-1 and so on, from a counter kept per
            // factory.
            return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
                @Override
                public void run() {
                    // Priority is set inside run, so it applies to the new thread itself rather
                    // than to the thread calling newThread.
                    android.os.Process.setThreadPriority(mPriority);
                    super.run();
                }
            };
        }
    }

    public void preLoadUrl(final String playUrl) {
        // For example null, "" and any URL beginning with "file" are logged and skipped without
        // touching the pool.
        if (TextUtils.isEmpty(playUrl) || playUrl.startsWith("file")) {
            LogUtil.logTagged(TAG, "playUrl=" + playUrl);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(playUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(7000);
                    conn.setReadTimeout(7000);
                    // Connect and read each time out after 7000 ms; only the response code is
                    // read, and the body stream is never opened here.
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    LogUtil.logTagged(TAG, "playUrl=" + playUrl + "    responseCode=" + responseCode);
                } catch (Exception e) {
                    LogUtil.logTagged(TAG, "playUrl=" + playUrl + "    e=" + e.getMessage());
                }
            }
        });
    }

    static final class BoxThreadPoolHolder {

        /**
         * The JVM initializes this field on first access to the holder class, which happens in
         * getInstance(), so the pool is built once and only when first needed.
         */
        private static final PreLoadVideo INSTANCE = new PreLoadVideo();

        private BoxThreadPoolHolder() {
        }
    }
}
