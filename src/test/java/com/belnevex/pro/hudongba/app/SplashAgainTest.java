/*
 * Tests the splash shown again when MainActivity returns from a long stay in the background, and
 * the download error path the splash loader relies on. The first test lets MainActivity save a
 * splash image, then writes the stored background-start time back by one hour and then by three
 * hours, resuming after each. One hour brings no SplashDialog, three hours brings it with the
 * saved image, and a tap on the countdown closes it. The second test points DownloadManager at a
 * file the test backend lacks and checks that the listener hears onError rather than onFinish.
 */
package com.belnevex.pro.hudongba.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.common.DownloadManager;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import com.belnevex.pro.hudongba.view.dialog.SplashDialog;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
public class SplashAgainTest {

    /** MainActivity's start loads the splash image; the time the app left is set back, as hours away would. */
    @Test
    public void afterTwoHoursInTheBackgroundTheSplashShowsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the splash image is saved on external storage, which is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The test waits for a non-empty file at AppStore.splashImageDir, the image the dialog
        // shows later; waitFor's result is asserted so a timeout fails here.
        assertTrue(Screens.waitFor(() -> new File(AppStore.splashImageDir).length() > 0));
        main.pause().stop();
        // One hour away is under the threshold, which lies between the one and three hours used
        // here, so no SplashDialog follows.
        LoginUtils.saveLong(app, "SPNewUtil.run_background_start_time", System.currentTimeMillis() - 60 * 60 * 1000);
        main.restart().resume();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SplashDialog);

        main.pause().stop();
        LoginUtils.saveLong(app, "SPNewUtil.run_background_start_time", System.currentTimeMillis() - 3 * 60 * 60 * 1000);
        main.restart().resume();
        SplashDialog splash = (SplashDialog) ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The dialog's logo view holds the downloaded bitmap, recognised here by its width of 64
        // pixels.
        assertEquals(64, ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.iv_splash_logo_service)).getDrawable()).getBitmap().getWidth());
        // A tap on the countdown text closes the dialog before the count ends.
        splash.findViewById(R.id.tv_countdown).performClick();
        assertFalse(splash.isShowing());
    }

    /** A download the server answers with 404 ends in onError, so the splash loader hears of the failure. */
    @Test
    public void aDownloadAnsweredWith404EndsInAnError() throws Exception {
        // A one-element array lets the anonymous listener record the outcome; it stays null if
        // neither end callback runs.
        String[] end = new String[1];
        DownloadManager downloads = DownloadManager.getInstance();
        downloads.setListener(new DownloadManager.DownloadListener() {
            public void onStart() {
            }

            public void onProgress(long total, long progress) {
            }

            public void onFinish(long statusCode, long total, String result) {
                end[0] = "finish";
            }

            public void onError(String error) {
                end[0] = "error";
            }
        });
        // realm() is the test backend's base address, and the path names a file it does not have.
        // The outcome is read right after the call, so the listener must have run by then.
        downloads.downloadFile(AppTestRunner.backend().realm() + "/files/missing-splash.gif",
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing-splash").getPath());
        assertEquals("error", end[0]);
    }
}
