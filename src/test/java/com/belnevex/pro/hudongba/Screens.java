package com.belnevex.pro.hudongba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;

/** Waiting for the app's own work, as the tests and the launcher do. */
public final class Screens {
    private Screens() {
    }

    /** Lets network answers arrive and time pass (about 6 s of app time) until the activity starts another. */
    public static Intent settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
