/*
 * Drives the splash screen under Robolectric against the test runner's backend. splashWithItsImage
 * builds a SplashActivity and waits for its ad image to load, and each test then checks which
 * screen the splash leads to. The first test's steps must stay in order: the test expects a first
 * launch to go through the guide, and expects a second splash launch, made after the guide is
 * finished, to go straight to the main screen. The ad test follows a tapped ad into its web page
 * and back out to the main screen.
 */
package com.belnevex.pro.hudongba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    /**
     * Waits until the ad image holds a bitmap, a transition drawable, or a drawable whose string
     * form mentions Glide, so callers act only once the ad has loaded; returns the splash activity
     * itself.
     */
    private static SplashActivity splashWithItsImage() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.iv_splash_logo_service);
        Screens.waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                || image.getDrawable() instanceof android.graphics.drawable.TransitionDrawable
                || String.valueOf(image.getDrawable()).contains("Glide"));
        return splash;
    }

    @Test
    public void firstLaunchGoesThroughTheGuideLaterLaunchesStraightToMain() throws Exception {
        SplashActivity splash = splashWithItsImage();
        // While the ad is showing, the countdown label starts with the skip text and nothing has
        // been started yet; settling then yields the guide, and the splash finishes itself.
        assertTrue(((TextView) splash.findViewById(R.id.countdown)).getText().toString().startsWith("跳过广告"));
        assertNull(Screens.nextStarted(splash));
        Intent guide = Screens.settle(splash);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The guide is built from the intent the splash started, so it receives that intent's
        // extras.
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        android.support.v4.view.ViewPager pager = guideActivity.findViewById(R.id.guide_vp);
        // Jumps to the third page, then clicks the start button on whichever pager child shows it,
        // because the pager also holds neighbouring pages as children.
        pager.setCurrentItem(2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.promptly).getVisibility() == android.view.View.VISIBLE) {
                pager.getChildAt(i).findViewById(R.id.promptly).performClick();
            }
        }
        assertEquals(MainActivity.class.getName(), Screens.settle(guideActivity).getComponent().getClassName());

        // A second launch: tapping the countdown skips the ad, and main opens with a type extra
        // and no tab extra.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        again.findViewById(R.id.countdown).performClick();
        Intent main = Screens.nextStarted(again);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra("type") && !main.hasExtra("tab"));
    }

    @Test
    public void theSplashLoadersBroadcastDoesNotSkipTheGuideOfAFirstLaunch() throws Exception {
        // A stored historyVersion of "0" comes before the splash is built; the loader's success
        // broadcast is then sent after the image is up, and the splash must still settle on the
        // guide.
        com.belnevex.pro.hudongba.utils.CacheHelper.putString(RuntimeEnvironment.getApplication(), "historyVersion", "0");
        SplashActivity splash = splashWithItsImage();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.belnevex.pro.hudongba.splashactivity_loadimage.success"));
        assertEquals(GuideActivity.class.getName(), Screens.settle(splash).getComponent().getClassName());
    }

    @Test
    public void tappingTheAdOpensItsPageInsteadOfMain() throws Exception {
        SplashActivity splash = splashWithItsImage();
        splash.findViewById(R.id.iv_splash_logo_service).performClick();
        Intent web = Screens.nextStarted(splash);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The ad's url is the backend realm plus /t/1001, and its from extra is "8".
        assertEquals(AppTestRunner.backend().realm() + "/t/1001", web.getStringExtra("url"));
        assertEquals("8", web.getStringExtra("from"));
        assertTrue(splash.isFinishing());
        // The wait's condition never holds, so it lets queued work run for the whole wait; the
        // null check then shows that no delayed jump to main followed the ad tap.
        Screens.waitFor(() -> false);
        assertNull(Screens.nextStarted(splash));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // Pressing back on the ad page starts main on the mine tab instead of only closing the
        // page.
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        Intent main = Screens.nextStarted(page);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("mine_tab", main.getStringExtra("tab"));
    }
}
