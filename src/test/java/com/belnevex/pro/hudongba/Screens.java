package com.belnevex.pro.hudongba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.request2.SubmitPartyRequest;
import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Waiting for the app's own work, and logging in as a user does, for the tests and the launcher. */
public final class Screens {
    private Screens() {
    }

    /** Lets network answers arrive and time pass (about 6 s of app time) until the activity starts another. */
    public static Intent settle(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /** Runs the main looper (network answers, 10 ms of app time a step) until the condition holds or 6 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** A user's pause between two taps (the app drops taps closer than 500 ms of wall-clock time). */
    public static void pause() throws InterruptedException {
        Thread.sleep(550);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
    }

    public static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? next : shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in on PhoneLoginActivity with the SMS code the backend replacement keeps, as a user does. */
    public static PhoneLoginActivity login(String mobile) throws InterruptedException {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(mobile);
        pause(); // the previous test's last tap may be less than 500 ms ago
        login.findViewById(R.id.get_code).performClick();
        waitFor(() -> AppTestRunner.backend().smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.edit_code)).setText(AppTestRunner.backend().smsCode(mobile));
        pause();
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> CommonUtils.isNotBlank(AppStore.getUserId()));
        return login;
    }

    /** Publishes a promotion of the logged-in user through the app's own SubmitPartyRequest; its promotionId36. */
    public static String publish(CreationPartyEntity party) throws InterruptedException {
        ShareSettingEntity[] published = new ShareSettingEntity[1];
        new SubmitPartyRequest().submit(party, new GenericCallback<ShareSettingEntity>() {
            @Override
            public void onSuccess(ShareSettingEntity result) {
                published[0] = result;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onError(app.api.service.entity.ResultErrorEntity error) {
            }
        });
        waitFor(() -> published[0] != null);
        return published[0].promotionId36;
    }

    /** The view with this id in the newest window shown over the activities (a PopupWindow's content), or null. */
    public static android.view.View popupView(int id) throws ReflectiveOperationException {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<?> roots = (java.util.List<?>) views.get(global);
        for (int i = roots.size() - 1; i >= 0; i--) {
            android.view.View found = ((android.view.View) roots.get(i)).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown TextView under root whose text is text, or null. */
    public static android.widget.TextView findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())
                && root.isShown()) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts a form to one of the backend's public pages (/invite/…, /help/…), as a friend's browser does; the page. */
    public static String postPage(String path, String... namesAndValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(AppTestRunner.backend().realm() + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** True when a shown TextView under root reads exactly text. */
    public static boolean shows(View root, String text) {
        return findText(root, text) != null;
    }

    /** The Intent as another activity gets it, through a Parcel (Robolectric hands the same objects over). */
    public static Intent parceled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Builds the screen of this type the activity started for a result last, from its parcelled Intent. */
    public static <T extends Activity> T child(Activity a, Class<T> type) {
        while (shadowOf(a).peekNextStartedActivityForResult() != null
                && !shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(type.getName())) {
            shadowOf(a).getNextStartedActivityForResult();
        }
        return Robolectric.buildActivity(type, parceled(shadowOf(a).peekNextStartedActivityForResult().intent)).setup().get();
    }

    /** Another app installed on the device, to send broadcasts from. */
    public static android.content.Context otherApp() throws Exception {
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        return RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0);
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void back(Activity a, Activity child) {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(started, shadowOf(child).getResultCode(), parceled(shadowOf(child).getResultIntent()));
    }
}
