// Stand-in for the GeTui push SDK's PushService (com.igexin.sdk, not on Maven Central): the service the SDK would keep its server connection in; here it holds none.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
