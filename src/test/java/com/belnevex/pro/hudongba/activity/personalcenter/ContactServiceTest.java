/*
 * Tests the customer-service page and the QR-code saver behind it. The first test runs the splash
 * screen so the service texts are loaded, opens the page from the Me tab and checks the WeChat id.
 * It then saves the QR code twice: with storage permission denied, which must show a dialog, and
 * with it granted, which must write one non-empty file under DCIM/Camera. The second test calls
 * ImageSaveUtil directly, first with the backend's QR image and then with an address that serves a
 * page instead of an image.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.SplashActivity;
import com.belnevex.pro.hudongba.activity.TabMeActivity;
import com.belnevex.pro.hudongba.utils.ImageSaveUtil;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ContactServiceTest {

    /** The service WeChat id and QR code are copywriter texts, which the app loads at its start. */
    @Test
    public void showsTheServiceWechatAndSavesItsQrCodeToTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Settle lets the splash finish its start-up loads before any page reads the copywriter
        // texts.
        Screens.settle(Robolectric.buildActivity(SplashActivity.class).setup().get());
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

        TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
        Screens.pause();
        me.findViewById(R.id.contact_service).performClick();
        ContactServiceActivity service = Account.<ContactServiceActivity>open(Screens.nextStarted(me)).get();
        assertEquals("微信号  hudongba-kefu", ((TextView) service.findViewById(R.id.wechatNum)).getText().toString());

        service.findViewById(R.id.saveQr).performClick();
        assertEquals(101, shadowOf(service).getLastRequestedPermission().requestCode);
        // The permission result is fed in by hand; a denial must show a dialog rather than save.
        service.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.pause();
        service.findViewById(R.id.saveQr).performClick();
        Screens.waitFor(() -> "二维码成功保存到相册".equals(Account.toast()));
        assertEquals("二维码成功保存到相册", Account.toast());
        // Exactly one file also shows that the denied attempt wrote nothing.
        assertEquals(1, camera.listFiles().length);
        assertTrue(camera.listFiles()[0].length() > 0);
    }

    /** After a saved code, an address that gives no image is told as not saved. */
    @Test
    public void aQrCodeAddressThatGivesNoImageIsNotToldAsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String realm = AppTestRunner.backend().realm();
        ImageSaveUtil.saveQrCode(app, realm + "/files/service-qrcode.png");
        // The first save must succeed, so the failure toast awaited later is a new message and not
        // a leftover.
        assertTrue(Screens.waitFor(() -> "二维码成功保存到相册".equals(Account.toast())));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a page decodes to no bitmap, as on a device
        // This address returns a web page, which with invalid image data disallowed decodes to no
        // bitmap.
        ImageSaveUtil.saveQrCode(app, realm + "/gift");
        Screens.waitFor(() -> "二维码保存失败".equals(Account.toast()));
        assertEquals("二维码保存失败", Account.toast());
    }
}
