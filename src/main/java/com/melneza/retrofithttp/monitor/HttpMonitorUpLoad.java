/*
 * Samples HTTP results into multi-process SharedPreferences and periodically drains them on a
 * background thread. addData records a sampled Status under its URL path, then calls upLoadData,
 * which asks needUpLoad whether at least a minute has passed since the last drain. While a drain
 * runs, the uploading flag diverts new records to a separate cache file. When the drain ends, the
 * main file has been cleared if it had entries, and the cache file is read and cleared as well.
 * The last drain time is persisted, so the interval survives restarts.
 */
package com.melneza.retrofithttp.monitor;

import com.lannevel.box.BaseApplication;
import ad.bridge.LogUtil;
import ad.bridge.NetworkUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.melneza.baseutils.MultiprocessSharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpMonitorUpLoad {
    /**
     * Minimum gap between drains, in milliseconds (60 000).
     */
    private static final long time = 60*1000;
    private static final String key_last_upload_time = "key_last_upload_time";
    /**
     * A value of -1 means no drain time is known yet; needUpLoad treats that as a first run.
     */
    private volatile long lastUploadTime = -1;
    private AtomicBoolean uploading = new AtomicBoolean(false);
    private SharedPreferences sharedPreferences;
    private SharedPreferences cacheSp;
    /**
     * This field is static, so one running drain blocks new drains from every instance, while the
     * uploading flag and the preferences belong to each instance.
     */
    private static Thread uploadThread;
    private Context context;

    public HttpMonitorUpLoad() {
        context = BaseApplication.getHostContext();
        sharedPreferences = MultiprocessSharedPreferences.getInstance(context,"file_http_monitor", Context.MODE_PRIVATE);
        cacheSp = MultiprocessSharedPreferences.getInstance(context,"file_http_monitor_cache",Context.MODE_PRIVATE);
        // Loads the persisted time only when it is present; otherwise the value stays -1 and the
        // first needUpLoad call starts the clock.
        if (sharedPreferences.contains(key_last_upload_time)){
            lastUploadTime =  sharedPreferences.getLong(key_last_upload_time, System.currentTimeMillis());
        }
    }

    public void addData(Status status) {
        // Keeps roughly 5% of calls: Math.random() returns values in [0,1), and only those below
        // 0.05 are recorded.
        if (status == null || Math.random() >= 0.05) {
            return;
        }
        SharedPreferences.Editor editor;
        boolean useCacheSp = false;

        // Writes made during a drain go to cacheSp, so the clear on the main file does not wipe
        // them.
        if (uploading.get()) {
            editor = cacheSp.edit();
            useCacheSp = true;
        } else {
            editor = sharedPreferences.edit();
        }
        Uri uri = Uri.parse(status.url);
        String host = uri.getHost();
        String path = uri.getPath();

        LogUtil.logTagged("HttpMonitorUpLoad","addData start-------------------------------------------useCacheSp="+useCacheSp);
        LogUtil.logTagged("HttpMonitorUpLoad","url="+ status.url + "   host="+host+"   path="+path);
        // The stored value is the status code, with "_3s" appended when the request took at least
        // 3000 ms; for example, 200 in 3500 ms stores "200_3s". The key is the path alone, so a
        // later result for the same path replaces the earlier one, and different hosts with the
        // same path share a key.
        if (status.time >= 3000){
            editor.putString(path,status.code +"_3s");
        } else {
            editor.putString(path, "" + status.code);
        }
        editor.apply();
        upLoadData();
        LogUtil.logTagged("HttpMonitorUpLoad","addData end--------------------------------------useCacheSp="+useCacheSp);
    }


    private void setLastUploadTime(long lastUploadTime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key_last_upload_time, lastUploadTime);
        editor.apply();
    }


    /**
     * Synchronized so that concurrent callers see a consistent lastUploadTime. Example: with the
     * last drain at time T, a call at T+61000 returns true and a call at T+59000 returns false.
     * The first call ever only records the current time and returns false, so the earliest drain
     * comes a minute after that call.
     */
    private synchronized boolean needUpLoad() {
        if (lastUploadTime == -1) {
            lastUploadTime = System.currentTimeMillis();
            setLastUploadTime(lastUploadTime);
            return false;
        }
        // Without a network the drain is postponed. The timer keeps running, so the first call
        // after connectivity returns can drain at once.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }
        LogUtil.logTagged("HttpMonitorUpLoad","needUpLoad System.currentTimeMillis() - lastUploadTime="+
                        (System.currentTimeMillis() - lastUploadTime) +"   time="+time);
        if (System.currentTimeMillis() - lastUploadTime > time) {
            return true;
        }
        return false;
    }

    private void upLoadData() {
        if (uploading.get()) {
            LogUtil.logTagged("HttpMonitorUpLoad","upLoadData  return-------------------------------------------");
            return;
        }
        // Prevents a second thread from starting when the flag was already reset in finally but
        // the previous thread has not yet exited.
        if (uploadThread != null && uploadThread.isAlive()) {
            LogUtil.logTagged("HttpMonitorUpLoad","uploadThread thread is alive----------------------");
            return;
        }
        if (needUpLoad()) {
            // Set before the thread starts, so that addData calls from this point on write to
            // cacheSp.
            uploading.set(true);
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sharedPreferences != null) {
                            Map<String, ?> sharedPreferencesAll = sharedPreferences.getAll();
                            HashMap<String, String> maps = handlerUpLoadMaps(sharedPreferencesAll,false);
                            // The file is cleared only when handlerUpLoadMaps found entries; an
                            // empty store is left untouched.
                            if (maps != null && maps.size() > 0) {
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.clear();
                                edit.apply();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.logTagged("HttpMonitorUpLoad","upLoadData error="+e.getLocalizedMessage());
                    }finally {
                        // Runs even if reading failed, so the flag is always reset and the timer
                        // restarted.
                        uploading.set(false);
                        lastUploadTime = System.currentTimeMillis();
                        // Rewritten here because the clear above also removes
                        // key_last_upload_time, which shares this file.
                        setLastUploadTime(lastUploadTime);

                        if (cacheSp != null) {
                            Map<String, ?> cacheSpAll = cacheSp.getAll();
                            // The cache entries are read and then cleared; they are not merged
                            // into the main file.
                            HashMap<String, String> cacheMaps = handlerUpLoadMaps(cacheSpAll,true);
                            // handlerUpLoadMaps returns null for an empty store, so an empty cache
                            // is not cleared.
                            if (cacheMaps != null) {
                                SharedPreferences.Editor edit = cacheSp.edit();
                                edit.clear();
                                edit.apply();
                            }
                        }

                    }

                }
            });
            uploadThread.start();
        }
    }

    /**
     * Copies every entry except key_last_upload_time into a new String map. That key is skipped
     * because it holds a long, which the String cast would reject. Returns null, not an empty map,
     * when the source is null or empty.
     */
    private HashMap<String,String> handlerUpLoadMaps(Map<String, ?> sharedPreferencesAll,boolean useCacheSp) {
        if (sharedPreferencesAll != null && sharedPreferencesAll.size() > 0) {
            LogUtil.logTagged("HttpMonitorUpLoad","upLoadData start isCache="+useCacheSp);
            Set<? extends Map.Entry<String, ?>> entries = sharedPreferencesAll.entrySet();
            Iterator<? extends Map.Entry<String, ?>> iterator = entries.iterator();
            HashMap<String, String> temp = new HashMap<>();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> next = iterator.next();
                if (key_last_upload_time.equals(next.getKey())){
                    continue;
                }
                temp.put(next.getKey(), (String) next.getValue());
            }
            LogUtil.logTagged("HttpMonitorUpLoad","upLoadData end size="+ temp.size()+"   isCache="+useCacheSp);
            return temp;
        } else {
            return null;
        }

    }


    /**
     * Describes one request result. The url supplies the host and path, code is the stored status,
     * and time in milliseconds decides whether "_3s" is appended; network_type is not set by the
     * constructor and stays 0.
     */
    public static class Status {
         String url;
         int code;
         long time;
         int network_type;

        public Status(String url, int code, long time) {
            this.url = url;
            this.code = code;
            this.time = time;
        }
    }



}
