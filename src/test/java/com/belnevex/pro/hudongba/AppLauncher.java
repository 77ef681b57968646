/*
 * Drives the app from its launcher activity as a person would and records each screen reached.
 * launch resolves and builds the launcher activity, follow waits on each screen for the next one
 * it starts and opens it, tabs clicks the main screen's tabs, and show prints visible texts and
 * writes a numbered PNG. Every activity built is kept in one map, so a screen that finished itself
 * can later be taken through pause, stop and destroy.
 */
package com.belnevex.pro.hudongba;


import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import com.belnevex.pro.hudongba.activity.GuideActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the backend replacement in-process, then the manifest's LAUNCHER activity under Robolectric,
 * following the screens the app opens by itself; prints each screen's visible texts and saves a PNG of it under
 * target/screenshots. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * Keyed by the activity instance, so the controller of any screen built here can be found
     * again when that screen finishes.
     */
    private final java.util.Map<Activity, ActivityController<? extends Activity>> built = new java.util.HashMap<>();
    /**
     * Incremented before each screenshot, numbering files 1, 2, 3 in the order screens were shown.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        BackendServer backend = AppTestRunner.backend();
        System.out.println("backend: " + backend.realm());
        System.out.println("first launch");
        // The second launch builds a new launcher activity in the same process after the first
        // walk, and does not tap the tabs.
        tabs(follow(launch()));
        System.out.println("second launch");
        follow(launch());
    }

    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the manifest declares no launcher activity
        // for this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return build(activityClass(info.activityInfo.name), main);
    }

    /** Shows each screen the app opens by itself; on the guide, taps its page as a user does. Returns the last. */
    private Activity follow(Activity activity) throws Exception {
        // At most six screens are followed, so a chain of screens opening each other cannot loop
        // forever.
        for (int screens = 0; screens < 6; screens++) {
            Intent next = load(activity);
            show(activity);
            if (next == null) {
                // Nothing was started during the short load, so the app gets up to about 6 s more
                // of timers and replies to move on.
                next = Screens.settle(activity);
            }
            if (next == null && activity instanceof GuideActivity) {
                ViewPager pager = activity.findViewById(R.id.guide_vp);
                // Jumps to the last guide page, then clicks the enter view on whichever attached
                // page shows it, which is how the guide hands over.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View enter = pager.getChildAt(i).findViewById(R.id.promptly);
                    if (enter.getVisibility() == View.VISIBLE) {
                        show(activity);
                        System.out.println("  tap: " + ((TextView) enter).getText());
                        enter.performClick();
                    }
                }
                next = Screens.settle(activity);
            }
            // Stops when no screen was started, when the Intent names no component, or when it
            // names the current class.
            if (next == null || next.getComponent() == null || next.getComponent().getClassName().equals(activity.getClass().getName())) {
                return activity; // MainActivity is singleTask: started again, the one shown takes the intent
            }
            Activity left = activity;
            activity = open(next);
            // Only a screen that finished itself is torn down; a screen still open is left as it
            // was built.
            if (left.isFinishing()) {
                built.get(left).pause().stop().destroy(); // as Android destroys a finished screen once the next shows
            }
        }
        return activity;
    }

    /** Taps each tab of the main screen as a user does and shows it, or the screen the tap opens. */
    private void tabs(Activity main) throws Exception {
        for (int id : new int[] {R.id.radio_shop, R.id.radio_manage, R.id.radio_mine, R.id.radio_recommend}) {
            // Spaces the clicks out so the app does not drop this one.
            Screens.pause();
            TextView tab = main.findViewById(id);
            System.out.println("  tap: " + tab.getText());
            tab.performClick();
            Intent next = load(main);
            // A tab either changes content in place or starts a screen; a started screen is built,
            // loaded, shown and then finished, so the next tab is clicked on the main screen
            // again.
            Activity shown = next == null ? main : open(next);
            if (next != null) {
                load(shown);
            }
            show(shown);
            if (shown != main) {
                shown.finish();
            }
        }
    }

    private Activity open(Intent next) {
        System.out.println("  -> " + next.getComponent().getClassName());
        return build(activityClass(next.getComponent().getClassName()), next);
    }

    private Activity build(Class<? extends Activity> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible before it
        // is recorded.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        built.put(controller.get(), controller);
        return controller.get();
    }

    /** Lets the screen's data and images arrive (about 1.5 s), or returns the screen it opens meanwhile. */
    private static Intent load(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        long end = System.currentTimeMillis() + 1500;
        // The one-element array carries the found Intent out of the lambda; the wait ends at the
        // first started screen or once 1500 ms of wall-clock time pass.
        Screens.waitFor(() -> (next[0] = Screens.nextStarted(activity)) != null || System.currentTimeMillis() > end);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws RuntimeException {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third screenshot, taken of MainActivity, goes to
        // target/screenshots/3-MainActivity.png, relative to the working directory.
        File file = new File("target/screenshots/" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private static void printTexts(View view) {
        // A hidden view and its whole subtree are skipped, so only text a user could see is
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
