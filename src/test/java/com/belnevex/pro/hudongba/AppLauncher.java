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
    private int shot;

    @Test
    public void start() throws Exception {
        BackendServer backend = AppTestRunner.backend();
        System.out.println("backend: " + backend.realm());
        System.out.println("first launch");
        follow(launch());
        System.out.println("second launch");
        follow(launch());
    }

    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(activityClass(info.activityInfo.name), main).setup().get();
    }

    /** Shows each screen the app opens by itself; on the guide, taps its page as a user does. */
    private void follow(Activity activity) throws Exception {
        for (int screens = 0; activity != null && screens < 6; screens++) {
            show(activity);
            Intent next = Screens.settle(activity);
            if (next == null && activity instanceof GuideActivity) {
                ViewPager pager = activity.findViewById(R.id.guide_vp);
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
            if (next == null || next.getComponent() == null) {
                return;
            }
            System.out.println("  -> " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup().get();
        }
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
        File file = new File("target/screenshots/" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private static void printTexts(View view) {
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
