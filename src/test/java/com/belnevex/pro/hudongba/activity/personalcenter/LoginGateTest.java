/*
 * Checks how logged-out and expired users are sent to the phone login page. Entries on the Me tab,
 * the marketing tab of the main page and the JavaScript bridge of a web page each start
 * PhoneLoginActivity, and the from extra tells the login page where to return. The last test makes
 * the stored session unknown to the backend and follows the app's reaction. At the splash it only
 * logs out. On other pages it logs out, toasts and starts the login page once, and it starts that
 * page again only after the page has been destroyed.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.SplashActivity;
import com.belnevex.pro.hudongba.activity.TabMeActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.HudongbaProJS;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class LoginGateTest {

    @Test
    public void meItemsAskALoggedOutUserToLogIn() throws Exception {
        TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
        assertEquals("未登录", ((TextView) me.findViewById(R.id.login_tv)).getText().toString());
        // Each of these seven entries needs a login, and every one must start the login page with
        // an empty from extra.
        for (int id : new int[]{R.id.login_tv, R.id.image_head, R.id.text_my_collect, R.id.notice, R.id.my_wallet_layout,
                R.id.bought_template, R.id.scan_image}) {
            Screens.pause();
            me.findViewById(id).performClick();
            Intent next = Screens.nextStarted(me);
            assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("", next.getStringExtra("from"));
        }
    }

    @Test
    public void theMarketingTabLogsInThenOpensTheMarketingTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is never true, so this wait only gives the main page's start-up work time
        // to run.
        Screens.waitFor(() -> false);
        // Drains every intent the main page started on its own, so the next one read belongs to
        // the tab click.
        while (Screens.nextStarted(main) != null) {
            // what the start opened by itself
        }
        Screens.pause();
        main.findViewById(R.id.radio_manage).performClick();
        Intent toLogin = Screens.nextStarted(main);
        assertEquals(PhoneLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("TabMyMarketingActivity", toLogin.getStringExtra("from"));

        PhoneLoginActivity login = Account.<PhoneLoginActivity>open(toLogin).get();
        String mobile = "13920000910";
        Account.type(login, R.id.edit_phone, mobile);
        Screens.pause();
        login.findViewById(R.id.get_code).performClick();
        Screens.waitFor(() -> AppTestRunner.backend().smsCode(mobile) != null);
        Account.type(login, R.id.edit_code, AppTestRunner.backend().smsCode(mobile));
        Screens.pause();
        login.findViewById(R.id.button_login).performClick();
        // After a login started from the marketing tab, the app returns to the main page, and the
        // tab extra selects the marketing tab.
        Intent back = Screens.settle(login);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("marketing_tab", back.getStringExtra("tab"));
    }

    @Test
    public void aWebPageOpensTheLoginPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", AppTestRunner.backend().realm() + "/serviceDuty").putExtra("from", "");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.webView);
        // The page exposes the bridge under the name ProJsBridge; calling its methods directly
        // acts as a script on the page would.
        HudongbaProJS bridge = (HudongbaProJS) shadowOf(page).getJavascriptInterface("ProJsBridge");
        bridge.showLoginPage();
        assertEquals(PhoneLoginActivity.class.getName(), Screens.nextStarted(web).getComponent().getClassName());
        // A setData call with the login key also starts the login page once its queued work has
        // run.
        bridge.setData("login", "");
        Screens.waitFor(() -> false);
        assertEquals(PhoneLoginActivity.class.getName(), Screens.nextStarted(web).getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionLogsOutAndOpensTheLoginOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account.login("13920000911");
        AppStore.saveSecret(app, "0123456789abcdef0123456789abcdef"); // the server no longer knows this session
        String userId = AppStore.getUserId();
        // at the start (splash picture, 2608) it only logs out
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.waitFor(() -> CommonUtils.isBlank(AppStore.getUserId()));
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));
        splash.pause().stop().destroy();
        Screens.waitFor(() -> false);
        // Drains every intent started during the splash's life; none of them may be the login
        // page.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(PhoneLoginActivity.class.getName().equals(started.getComponent().getClassName()));
        }

        // Restores the user id so the next page acts as logged in again, still with the session
        // the server no longer knows.
        AppStore.saveUserId(app, userId);
        Robolectric.buildActivity(AccountSecurityActivity.class).setup();
        // A one-slot array lets the lambda keep the started intent it found.
        Intent[] login = new Intent[1];
        Screens.waitFor(() -> (login[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PhoneLoginActivity.class.getName(), login[0].getComponent().getClassName());
        // Android requires this flag when an activity is started from a context that is not an
        // activity.
        assertTrue((login[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("登录已失效，请重新登录", Account.toast());
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));

        // a second refusal while the login page is open does not open it again
        AppStore.saveUserId(app, "1002");
        Robolectric.buildActivity(AccountSecurityActivity.class).setup();
        Screens.waitFor(() -> false);
        // The login intent read above was never built into a page, yet it still counts as open, so
        // no second one starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Building and destroying the login page clears that state, so the next refusal starts it
        // again.
        ActivityController<PhoneLoginActivity> c = Account.open(login[0]);
        c.pause().stop().destroy();
        AppStore.saveUserId(app, "1002");
        Robolectric.buildActivity(AccountSecurityActivity.class).setup();
        Screens.waitFor(() -> (login[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PhoneLoginActivity.class.getName(), login[0].getComponent().getClassName());
        Account.open(login[0]).pause().stop().destroy();
        assertFalse(CommonUtils.isNotBlank(AppStore.getUserId()));
    }
}
