/*
 * Drives WeChat login without the WeChat app by handing a code straight to the app through
 * Account.wechatAuthorizes. The first code logs a user in and closes the phone login, and after
 * logout the same code logs in the same user from the password screen. A broadcast with a code
 * sent from another app must log no one in.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class WechatLoginTest {

    /** The WeChat app is absent here: the button only asks for it; WeChat's answer is then handed to WXEntryActivity. */
    @Test
    public void logsInWithTheCodeWechatSendsBack() throws Exception {
        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        PhoneLoginActivity login = c.get();
        Screens.pause();
        login.findViewById(R.id.wechat_login).performClick();
        assertFalse(AppStore.wxLoginPending);

        Account.wechatAuthorizes("wx-t2-login-1");
        // The user id is stored only once the code has been exchanged, so it is polled for.
        Screens.waitFor(() -> CommonUtils.isNotBlank(AppStore.getUserId()));
        String userId = AppStore.getUserId();
        assertFalse(CommonUtils.isBlank(userId));
        assertTrue(login.isFinishing());
        c.pause().stop().destroy();

        // after logging out, the same WeChat account comes back to the same user, also from the password login
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screens.pause();
        setting.findViewById(R.id.exit_login).performClick();
        Account.confirm();
        ActivityController<PasswordLoginActivity> p = Robolectric.buildActivity(PasswordLoginActivity.class).setup();
        Account.wechatAuthorizes("wx-t2-login-1");
        // Success shows as the password screen starting a next screen; the stored user id must
        // then equal the first one.
        Screens.waitFor(() -> Screens.nextStarted(p.get()) != null);
        assertEquals(userId, AppStore.getUserId());
        assertTrue(p.get().isFinishing());
    }

    @Test
    public void aCodeSentByAnotherAppLogsNobodyIn() throws Exception {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // Same action and code extra as a WeChat answer, but sent from another app's context.
        Screens.otherApp().sendBroadcast(new android.content.Intent("com.belnevex.pro.hudongba.wechat.auth").putExtra("code", "wx-t2-login-2"));
        // The wait is expected to give up: no user id appears during the whole wait.
        assertFalse(Screens.waitFor(() -> CommonUtils.isNotBlank(AppStore.getUserId())));
        assertFalse(login.isFinishing());
    }
}
