package com.belnevex.pro.hudongba.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.IssueActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.utils.SplashLoader;
import com.belnevex.pro.hudongba.view.dialog.SplashDialog;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J31: nothing in the app fetches the first background splash (SplashDialog refreshes it), so the test runs the loader once. */
@RunWith(AppTestRunner.class)
public class SplashAgainTest {

    @Test
    public void afterTwoHoursInTheBackgroundTheSplashShowsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(AppStore.splashImageDir).delete();
        LoginUtils.saveLong(app, "SPNewUtil.run_background_start_time", System.currentTimeMillis() - 60 * 60 * 1000);
        org.robolectric.android.controller.ActivityController<IssueActivity> issue = Robolectric.buildActivity(IssueActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        issue.pause().stop();

        new SplashLoader(app).start();
        assertTrue(Screens.waitFor(() -> new File(AppStore.splashImageDir).length() > 0));
        LoginUtils.saveLong(app, "SPNewUtil.run_background_start_time", System.currentTimeMillis() - 3 * 60 * 60 * 1000);
        issue.restart().resume();
        SplashDialog splash = (SplashDialog) ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        splash.findViewById(R.id.tv_countdown).performClick();
        assertFalse(splash.isShowing());
    }
}
