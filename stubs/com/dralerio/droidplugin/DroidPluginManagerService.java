/* Stands in for the DroidPlugin framework's manager service (not served): a bindable service whose binder is unused. */
package com.dralerio.droidplugin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DroidPluginManagerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
