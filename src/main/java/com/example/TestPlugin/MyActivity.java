/*
 * Hosts the demo's main screen: a three-page ViewPager for installed plugins, APKs waiting on the
 * SD card and system apps, plus menu entries that open the storage and plugin-permission screens.
 * onCreate asks for storage permission on Android 6.0 and later and opens the shared
 * requetPermission gate once the answer arrives; on older releases it opens the gate at once. It
 * then binds DroidPluginManagerService for the activity's lifetime and builds an AdPluginBridge on
 * the bridge's own handler. The lifecycle callbacks keep four boolean flags that dump prints.
 */
package com.example.TestPlugin;

import ad.bridge.AdPluginBridge;
import com.ralmevo.center.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.example.TestPlugin.storage.StorageActivity;
import com.dralerio.droidplugin.DroidPluginManagerService;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class MyActivity extends AppCompatActivity {
    /**
     * These lifecycle flags are set by onStart, onStop, onPause and onResume, and in this class
     * only dump reads them.
     */
    boolean created;
    boolean resumed;
    boolean stopped;
    boolean reallyStopped;
    /**
     * Starts closed and is opened by the permission callback, or directly below API 23, so code
     * that blocks on it waits until the storage request is answered; nothing here closes it again.
     */
    public static final ConditionVariable requetPermission = new ConditionVariable(false);

    private ViewPager pager;

    private static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private AdPluginBridge helper;

    /**
     * Both storage permissions go out under request code 1001, and the answer comes back through
     * onRequestPermissionsResult, which opens the gate whatever the code.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //第二个参数是一个字符串数组，里面是你需要申请的权限 可以设置申请多个权限
            ActivityCompat.requestPermissions(this, storagePermissions, 1001);
            Log.i("MyActivity", String.format("requestPermissions"));
        } else {
            Log.i("MyActivity", String.format("no need requestPermissions"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults runs parallel to permissions, so index i pairs each permission with its
        // outcome.
        for (int i = 0; i < permissions.length; ++i) {
            Log.i("MyActivity", String.format("RequestPermissionsResult %s grantResult %s", permissions[i], permissionResultName(grantResults[i])));
        }
        // The gate opens whether permission was granted or denied, so waiters resume in either
        // case.
        requetPermission.open();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        } else {
            // Below API 23 permissions are granted at install time and no callback will arrive, so
            // the gate must be opened here or waiters would block.
            requetPermission.open();
        }

        setContentView(R.layout.main);
        // For example, a title of "Demo" with target SDK 28 becomes "Demorelease28".
        setTitle(getTitle() + "release" + getApplicationInfo().targetSdkVersion);
        pager = findViewById(R.id.pager);
        // There are only three pages, so a limit of 4 keeps every page's fragment alive instead of
        // rebuilding it when it is swiped away.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(pagerAdapter);

        Intent intent = new Intent(this, DroidPluginManagerService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. onDestroy releases the
        // binding, and the connection callbacks ignore the binder.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        // The Runnable runs later on AdPluginBridge.handler, not inside onCreate, and a failure
        // there is only printed, leaving helper null.
        final Context context = getBaseContext();
        AdPluginBridge.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    helper = new AdPluginBridge(context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Built in a field initializer, before onCreate runs. Positions 0 and 1 map to fixed pages,
     * and every higher position gets the system-apps page, though getCount keeps positions within
     * 0 to 2.
     */
    private FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "已安装";
            } else if (position == 1) {
                return "SDCARD待安装";
            } else {
                return "系统待安装";
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new InstalledFragment();
            } else if (position == 1) {
                return new ApkFragment();
            } else {
                return new SysAppFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        reallyStopped = false;
        if (!created) {
            created = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print("\t");
        writer.print(prefix);
        writer.print("\n\t\tLocal FragmentActivity:" + this);
        writer.print(Integer.toHexString(System.identityHashCode(this)));
        writer.print(" Stack Id:" + this.getTaskId());
        writer.print("\n\t\tState:");
        writer.print(" mCreated=");
        writer.print(this.created);
        writer.print(" mResumed=");
        writer.print(this.resumed);
        writer.print(" mStopped=");
        writer.print(this.stopped);
        writer.print(" mReallyStopped=");
        writer.println(this.reallyStopped);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Ids 1 and 2 are what onOptionsItemSelected switches on. SHOW_AS_ACTION_IF_ROOM puts the
        // items in the action bar when there is space.
        menu.add(0, 1, 1, "存储").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 2, 2, "权限").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                startActivity(new Intent(this, StorageActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, PluginsActivity.class));
                break;

        }
        // Returns true for every item, unknown ids included, so each selection is reported as
        // handled.
        return true;
    }


    /**
     * Any code other than GRANTED or DENIED is logged with the fallback name.
     */
    private String permissionResultName(int grantResult) {
        switch (grantResult) {
            case PackageManager.PERMISSION_GRANTED:
                return "PERMISSION_GRANTED";
            case PackageManager.PERMISSION_DENIED:
                return "PERMISSION_DENIED";
        }
        return "UNKOWN";
    }
}
