/*
 * Tests the main tab screen against the shared backend: tab clicks and the tab extra, the
 * service-agreement dialog on first start, update offers and the download, and locating the device
 * at start. start grants the phone, storage and location permissions before building, and
 * dialogShowing waits for a shown dialog and checks its title. The update tests put the 1.0.0
 * release back in finally blocks for the tests that follow.
 */
package com.belnevex.pro.hudongba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.belnevex.pro.hudongba.utils.AppStore;
import java.io.File;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.service.DownLoadService;
import com.belnevex.pro.hudongba.service.GetLocationService;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    private static MainActivity start(Intent intent) {
        // Granted before setup, so the start runs with these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Dialog dialogShowing(String title) throws InterruptedException {
        // Waits up to about 6 s for the newest dialog to be showing; if none appears, the title
        // lookup below fails.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        return dialog;
    }

    @Test
    public void tapsSwitchTabsAndMyMarketingAsksALoggedOutUserToLogIn() throws Exception {
        MainActivity main = start(new Intent());
        // With no extra, recommend_tab is selected, and the emulated tab manager's current child
        // is its activity.
        assertEquals("recommend_tab", main.getTabHost().getCurrentTabTag());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TabFindActivity);

        main.findViewById(R.id.radio_shop).performClick();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TabPlayActivity);
        main.findViewById(R.id.radio_mine).performClick();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TabMeActivity);

        // Logged out, the manage tab starts phone login marked as coming from
        // TabMyMarketingActivity, and the selected tab stays on mine_tab.
        main.findViewById(R.id.radio_manage).performClick();
        Intent login = Screens.nextStarted(main);
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("TabMyMarketingActivity", login.getStringExtra("from"));
        assertEquals("mine_tab", main.getTabHost().getCurrentTabTag());

        // The post button starts a screen rather than switching tabs, so mine_tab stays selected.
        main.findViewById(R.id.radio_post).performClick();
        assertEquals(IssueActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
        assertEquals("mine_tab", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void theTabExtraOpensThatTab() throws Exception {
        // The tab extra selects play_tab directly, while post_tab starts the post screen instead.
        assertEquals("play_tab", start(new Intent().putExtra("tab", "play_tab")).getTabHost().getCurrentTabTag());
        MainActivity main = start(new Intent().putExtra("tab", "post_tab"));
        assertEquals(IssueActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void privacyAgreementAcceptedOnceIsNotAskedAgain() throws Exception {
        MainActivity main = start(new Intent());
        Dialog dialog = dialogShowing("互动吧Pro用户服务协议");
        assertTrue(((TextView) dialog.findViewById(R.id.tv_findpsw_success)).getText().toString().contains("《用户服务协议》"));
        // Agreeing closes the dialog, stores "1" as the agreement flag and "newuser" as the gift
        // code, and sends the isShowRedPackge.action broadcast with "1".
        dialog.findViewById(R.id.btn_dialog_findpsw_email_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", LoginUtils.getString(MainApplication.appContext, "SPNewUtil.privacy_packet", ""));
        assertEquals("newuser", LoginUtils.getString(MainApplication.appContext, "SPNewUtil.giftCode", ""));
        Intent gift = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "isShowRedPackge.action".equals(i.getAction())).findFirst().get();
        assertEquals("1", gift.getStringExtra("isShowRedPackge"));
        assertFalse(main.isFinishing());

        // Runs what the first activity still has queued before the dialog record is cleared, so
        // that work cannot reach the second start's check.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        start(new Intent());
        // A condition that never holds runs all 600 steps, about 6 s of app time, so a delayed
        // dialog would have appeared by now.
        Screens.waitFor(() -> false);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingThePrivacyAgreementTwiceClosesTheApp() throws Exception {
        MainActivity main = start(new Intent());
        // The first refusal shows a second prompt; refusing that one finishes the activity and
        // leaves the agreement flag unset.
        dialogShowing("互动吧Pro用户服务协议").findViewById(R.id.btn_dialog_update_later).performClick();
        Dialog again = dialogShowing("隐私保护提示");
        assertEquals("不同意并退出", ((TextView) again.findViewById(R.id.btn_dialog_update_later)).getText().toString());
        assertFalse(main.isFinishing());
        again.findViewById(R.id.btn_dialog_update_later).performClick();
        assertTrue(main.isFinishing());
        assertEquals("", LoginUtils.getString(MainApplication.appContext, "SPNewUtil.privacy_packet", ""));
    }

    @Test
    public void aNewerReleaseIsOfferedAndDownloaded() throws Exception {
        // 50000 bytes, so the saved file's length shows that the whole body arrived.
        byte[] apk = new byte[50000];
        // false keeps the later button; the true release below hides it.
        AppTestRunner.backend().release("1.2.0", "修复已知问题", false, apk);
        try {
            MainActivity main = start(new Intent());
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("1.2.0", ((TextView) update.findViewById(R.id.version_name)).getText().toString());
            assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.version_content)).getText().toString());
            assertEquals(View.VISIBLE, update.findViewById(R.id.no_update_btn).getVisibility());
            // Cleared so that the next started service is the download, not one started during
            // setup.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            update.findViewById(R.id.update_btn).performClick();

            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
            // The download URL is the backend realm plus "/files/app-1.2.0.apk".
            assertEquals(AppTestRunner.backend().realm() + "/files/app-1.2.0.apk", download.getStringExtra("DownLoadURL"));

            DownLoadService service = Robolectric.buildService(DownLoadService.class, download).create().get();
            // onHandleIntent is called by reflection, so the download runs at once on the test
            // thread.
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, download));
            // The file name stays hudongbapro_1.0.apk whatever the offered version.
            assertEquals(apk.length, new File(AppStore.fileDir + "/apk", "hudongbapro_1.0.apk").length());

            AppTestRunner.backend().release("1.3.0", "必须更新", true, apk);
            // Cleared so that the next latest dialog belongs to the new start.
            ShadowDialog.reset();
            start(new Intent());
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.no_update_btn).getVisibility());
        } finally {
            // The backend is started once per JVM, so the offered release is put back for the
            // tests that follow.
            AppTestRunner.backend().release("1.0.0", "已是最新版本", false, new byte[0]);
        }
    }

    @Test
    public void laterOnTheUpdateShowsThePrivacyAgreement() throws Exception {
        // A one-byte file is enough, since only the offer is used here.
        AppTestRunner.backend().release("1.2.0", "修复已知问题", false, new byte[1]);
        try {
            start(new Intent());
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // Declining the update leads straight on to the agreement dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.no_update_btn).performClick();
            dialogShowing("互动吧Pro用户服务协议");
        } finally {
            AppTestRunner.backend().release("1.0.0", "已是最新版本", false, new byte[0]);
        }
    }

    @Test
    public void theStartLocatesTheDeviceOrExplainsARefusedLocation() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2695);
        here.setLongitude(120.1395);
        // The fix carries the current time; its coordinates are read back unchanged as strings.
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        start(new Intent());
        // The start launches the location service rather than locating inside the activity.
        Intent locate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GetLocationService.class.getName(), locate.getComponent().getClassName());
        // Robolectric only records started services, so this one is built and given one start
        // command (flags 0, start id 1).
        Robolectric.buildService(GetLocationService.class, locate).create().startCommand(0, 1);
        // Waits up to about 6 s for the service's asynchronous result.
        Screens.waitFor(() -> "330106".equals(AppStore.locationCode));
        assertEquals("330106", AppStore.locationCode);
        assertEquals("30.2695", AppStore.latitude);
        assertEquals("120.1395", AppStore.longitude);

        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // From here location is refused, and the next activity is built without start, so nothing
        // is granted again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // refused twice: in the start's request, then in requestRuntimePermissions' own (its fragment's)
        main.onRequestPermissionsResult(1024, new String[]{location[0]}, new int[]{PackageManager.PERMISSION_DENIED});
        main.getFragmentManager().findFragmentByTag("PermissionRequest").onRequestPermissionsResult(42, location,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("定位权限被禁用\n你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限", ShadowToast.getTextOfLatestToast());

        // a request that the system cuts short answers with empty arrays, which counts as refused
        ShadowToast.reset();
        // A fresh activity, with the toast record already cleared, so the assert below sees only
        // this run's message.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onRequestPermissionsResult(1024, new String[]{location[0]}, new int[]{PackageManager.PERMISSION_DENIED});
        main.getFragmentManager().findFragmentByTag("PermissionRequest").onRequestPermissionsResult(42, new String[0], new int[0]);
        assertEquals("定位权限被禁用\n你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限", ShadowToast.getTextOfLatestToast());
    }
}
