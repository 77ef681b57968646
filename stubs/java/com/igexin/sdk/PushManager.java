// Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk, not on Maven Central): no push server, so no client id and no messages arrive.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** starts the app's push service */
    public void initialize(Context context, Class<? extends PushService> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    /** the service that receives client id, messages and command results */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
    }

    /** the activity the SDK would start for its own notifications */
    private void registerPushActivity(Context context, Class<?> activityClass) {
    }

    /** reports a custom action (90001..90999) for a received message; true when the report is taken */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && !taskId.isEmpty() && messageId != null && !messageId.isEmpty()
                && actionId >= 90001 && actionId <= 90999;
    }
}
