/*
 * Reacts to three system broadcasts: a Home press or screen-off sets the same cached boolean flag,
 * and a connectivity change is forwarded to app listeners with the current network type.
 */
package com.belnevex.pro.hudongba.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belnevex.pro.hudongba.utils.BroadcastManager;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.belnevex.pro.hudongba.utils.CommonUtils;

/**
 * 监听Home键、锁屏和网络变化
 */
public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            //按下Home键
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
                // Nothing here sets the flag back to false.
                CacheHelper.putBoolean(context, "acache.homekeyevent", true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            //锁屏
            CacheHelper.putBoolean(context, "acache.homekeyevent", true);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            //网络变化，通知全局监听
            Intent netIntent = new Intent("com.belnevex.pro.hudongba.CHECK_NET_STATE");
            // The extra key is the same string as the action; the wrapped intent is posted under
            // the global-monitoring key through BroadcastManager.
            netIntent.putExtra("com.belnevex.pro.hudongba.CHECK_NET_STATE", CommonUtils.getNetworkType(context));
            BroadcastManager.getInstance().post("com.belnevex.pro.hudongba.GLOBAL_MONITORING", netIntent);
        }
    }
}
