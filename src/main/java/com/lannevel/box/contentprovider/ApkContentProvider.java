/*
 * Serves one table of package names and times through a content URI and tracks plugin activity
 * reports. query, insert and delete touch the table only for URIs matching appboxhotapk, and
 * insert and delete notify observers. Through call, resume and pause reports record a package and
 * a ten-minute window in static fields. A crash report for that same package from the main process
 * or a reported process within the window stops the plugin on a background thread. The static
 * state is shared by every caller in this process.
 */
package com.lannevel.box.contentprovider;

import ad.bridge.PluginManager;
import ad.bridge.StringUtils;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApkContentProvider extends ContentProvider {

    private ContentResolver contentResolver;
    private DatabaseHelper dbHelper;
    private static UriMatcher uriMatcher;
    //addURI，如果match()方法匹配appboxhotapk路径，返回匹配码为1
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only this authority and path give match code 1; for any other URI, query returns null,
        // insert returns null and delete returns 0.
        uriMatcher.addURI("com.ralmevo.center.contentprovider.ApkContentProvider", "appboxhotapk", 1);
    }

    /**
     * Expands to the same authority and path that uriMatcher registers, so clients can build URIs
     * that match.
     */
    public static final String contentUri = String.format("content://%1$s.contentprovider.ApkContentProvider/appboxhotapk", "com.ralmevo.center");

    @Override
    public boolean onCreate() {
        Context context = getContext();
        contentResolver = context.getContentResolver();
        dbHelper = new DatabaseHelper(context, "appboxhotapk.db", null, 1);
        // Opening the database here makes DatabaseHelper.onCreate create the table at provider
        // start rather than on the first query.
        dbHelper.getReadableDatabase();
        return true;
    }

    //query 操作
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (uriMatcher.match(uri) == 1) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("appboxhotapk", projection, selection, selectionArgs, null, null, sortOrder);
            // Observers of this URI are then told when insert or delete later reports a change.
            cursor.setNotificationUri(contentResolver, uri);//取得 Cursor 以后, 为它设置一个监听的 Uri
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    //insert操作
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri uriReturn = null;
        if (uriMatcher.match(uri) == 1) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on failure. Then null is returned and nothing is
            // notified.
            long id = db.insert("appboxhotapk", "_id", values);//返回新记录的id号
            if (id != -1) {
                uriReturn = ContentUris.withAppendedId(uri, id);//取得代表新记录的 Uri
                contentResolver.notifyChange(uriReturn, null);//通知内容发生变化
            }
        }
        return uriReturn;
    }

    //delete 操作
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteCount = 0;
        if (uriMatcher.match(uri) == 1) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            deleteCount = db.delete("appboxhotapk", selection, selectionArgs);
            // Observers are notified even when no row was deleted.
            contentResolver.notifyChange(uri, null);
        }
        return deleteCount;
    }

    //update操作
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // TODO: Implement this to handle requests to update one or more rows.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (StringUtils.isEqual(method, "plugin_crash_report")) {
            try {
                // Any exception in this branch, such as from null extras, is swallowed and null is
                // returned.
                String packageName = extras.getString("packageName");
                String processName = extras.getString("processName");
                // True for a process whose name has no colon, or one named in a resume report.
                boolean isForground = ApkContentProvider.isMainOrResumedProcess(processName);
                // A report at time T sets pauseExpireTime to T + 600000 ms, so a crash from the
                // same package is acted on until ten minutes after the latest resume or pause
                // report.
                boolean validPlugin = StringUtils.isEqual(packageName, resumedPackage) && (System.currentTimeMillis() < pauseExpireTime);
                //内置插件恢复了且是主进程或者前台中的进程.
                if (isForground && validPlugin) {
                    // Runs on a new thread after a 100 ms sleep, so call returns at once; errors
                    // from stopping the plugin are ignored.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                                PluginManager.getInstance().stopPlugin(packageName);
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
            }
        } else if (StringUtils.isEqual(method, "on_plugin_activity_resumed")) {
            String packageName = extras.getString("packageName", "");
            String activityName = extras.getString("activityName", "");
            // Reports with an empty package name or activity name change nothing.
            if (packageName.length() > 0 && activityName.length() > 0) {
                String processName = extras.getString("processName");
                // Each reported process name stays in the map for the life of this process; only
                // the keys are read.
                resumedProcesses.put(processName, "");
                resumedPackage = packageName;
                pauseExpireTime = System.currentTimeMillis() + shortResumeCrashTime;
            }
            return null;
        } else if (StringUtils.isEqual(method, "on_plugin_activity_paused")) {
            String packageName = extras.getString("packageName", "");
            String activityName = extras.getString("activityName", "");
            if (packageName.length() > 0 && activityName.length() > 0) {
                // A pause updates the package and restarts the window like a resume does, but does
                // not add the process.
                resumedPackage = packageName;
                pauseExpireTime = System.currentTimeMillis() + shortResumeCrashTime;
            }
            return null;
        }
        return null;
    }

    /**
     * Synchronized because call can run on several binder threads at once; the values are always
     * empty strings.
     */
    private static Map<String, String> resumedProcesses = Collections.synchronizedMap(new HashMap<String, String>());
    public static volatile String resumedPackage = "";
    /**
     * Starts at class load time, so until a report arrives the window has already ended and crash
     * reports are ignored.
     */
    public static volatile long pauseExpireTime = System.currentTimeMillis();
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long shortResumeCrashTime = 10 * 60 * 1000;


    static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id autoincrements and is also the column insert names for an empty ContentValues.
            db.execSQL("create table appboxhotapk(_id integer primary key autoincrement,packagename text not null,time text not null);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    public static boolean isMainOrResumedProcess(String processName) {
        /*
        1.包含在已汇报的进程列表中的进程；
        2.主进程（中间不包含":"）
         */
        if (processName != null) {
            // A null name returns false; a name without ':' counts as the main process, while one
            // with ':' counts only if a resume report named it.
            if (resumedProcesses.containsKey(processName) || !processName.contains(":")) {
                return true;
            }
        }
        return false;
    }
}
