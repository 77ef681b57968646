/*
 * Tests how a push message travels from GeTuiIntentService to the screen and how PushBroadCast
 * routes a notification tap. With the app's process reported as cached, a transmitted payload
 * becomes a system notification whose content intent carries the notification_clicked action.
 * PushBroadCast then starts MainActivity, or SplashActivity when is_start_splash is false, and
 * MainActivity opens the pushed page in WebViewActivity. While MainActivity runs, the same message
 * shows an in-app banner instead. The push action broadcast by another app starts nothing.
 */
package com.belnevex.pro.hudongba.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.SplashActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.igexin.sdk.message.GTTransmitMessage;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PushBroadCastTest {

    @Test
    public void aPushMessageBecomesANotificationWhoseTapOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reports the app's own process as IMPORTANCE_CACHED, so the service treats the app as
        // being in the background and posts a notification.
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
        String page = AppTestRunner.backend().realm() + "/t/1002";
        // The payload is JSON carrying pushType, title, data (the page address) and content. The
        // title becomes the notification title, and data is the page opened later.
        String payload = "{\"pushType\":\"1\",\"title\":\"新活动\",\"data\":\"" + page + "\",\"content\":\"招生季活动上线了\"}";
        Intent transmit = new Intent(app, GeTuiIntentService.class)
                .putExtra("transmit", new GTTransmitMessage("task-1", "msg-1", payload.getBytes(StandardCharsets.UTF_8)));
        GeTuiIntentService service = Robolectric.buildService(GeTuiIntentService.class, transmit).create().get();
        // onHandleIntent is called directly through ReflectionHelpers on GTIntentService, where it
        // is declared, so the message is handled on the test thread.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.igexin.sdk.GTIntentService.class, service, "onHandleIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, transmit));
        Screens.waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("新活动", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent returns the Intent wrapped by the notification's PendingIntent, the one a
        // tap would send.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("notification_clicked", tapped.getAction());

        // With is_start_splash true the splash has already run, so the tap goes straight to
        // MainActivity.
        CacheHelper.putBoolean(app, "is_start_splash", true);
        new PushBroadCast().onReceive(app, tapped);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(page, main.getStringExtra("value"));
        // The pushed page is routed to the recommend tab, with the address in the value extra.
        assertEquals("recommend_tab", main.getStringExtra("tab"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity built from that Intent opens the page in WebViewActivity, marked with from
        // "home".
        Intent web = Screens.settle(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        assertEquals("home", web.getStringExtra("from"));
    }

    @Test
    public void beforeTheSplashHasRunATapStartsTheSplashWithTheTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With is_start_splash false, the tap starts SplashActivity carrying the value extra. The
        // target tab is saved through CacheHelper under tab_switch.
        CacheHelper.putBoolean(app, "is_start_splash", false);
        new PushBroadCast().onReceive(app, new Intent("notification_clicked").putExtra("notify_type", "1")
                .putExtra("type", "push").putExtra("typeValue", "1").putExtra("tab", "mine_tab").putExtra("value", "v"));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("v", splash.getStringExtra("value"));
        assertEquals("mine_tab", CacheHelper.getString(app, "tab_switch", ""));
    }

    @Test
    public void inTheForegroundAPushShowsABannerWhoseTapOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No cached process is reported in this test and MainActivity is running, so the message
        // shows a banner rather than a notification.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String page = AppTestRunner.backend().realm() + "/t/1001";
        String payload = "{\"pushType\":\"2\",\"title\":\"报名提醒\",\"data\":\"" + page + "\",\"content\":\"有新的报名\"}";
        Intent transmit = new Intent(app, GeTuiIntentService.class)
                .putExtra("transmit", new GTTransmitMessage("task-2", "msg-2", payload.getBytes(StandardCharsets.UTF_8)));
        GeTuiIntentService service = Robolectric.buildService(GeTuiIntentService.class, transmit).create().get();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.igexin.sdk.GTIntentService.class, service, "onHandleIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, transmit));
        // The banner is an added window. WindowManagerGlobal's mViews list holds the root view of
        // each added window, and the newest is last.
        java.util.List<android.view.View> windows = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        Screens.waitFor(() -> Screens.findText(windows.get(windows.size() - 1), "有新的报名") != null);
        android.view.View banner = windows.get(windows.size() - 1);
        assertNotNull(Screens.findText(banner, "有新的报名"));
        assertNotNull(Screens.findText(banner, "报名提醒"));
        // Drops earlier started intents, so only what the banner tap starts remains queued.
        shadowOf(app).clearNextStartedActivities();
        banner.performClick();
        Intent web = Screens.settle(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        // Besides opening the page, the banner tap switches MainActivity to the recommend tab.
        assertEquals("recommend_tab", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void thePushActionSentByAnotherAppOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // Screens.otherApp sends the broadcast as a different app. Even with a full set of push
        // extras, no activity may start from it.
        Screens.otherApp().sendBroadcast(new Intent("com.belnevex.pro.hudongba.getui_push").putExtra("type", "push")
                .putExtra("typeValue", "1").putExtra("value", "http://example.com/page"));
        Screens.pause();
        assertNull(Screens.nextStarted(main));
    }
}
