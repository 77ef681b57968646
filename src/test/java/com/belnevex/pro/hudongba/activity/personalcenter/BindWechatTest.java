/*
 * Binds WeChat to a phone account from the security screen. A WeChat code that already owns an
 * account is refused with a toast. A fresh code binds, after which the WeChat row is no longer
 * clickable, and a WeChat login with that code returns the phone account's user id.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class BindWechatTest {

    @Test
    public void bindsWechatSoThatItLogsIntoThePhoneAccount() throws Exception {
        // Logging in once with this code makes it belong to another account, so binding it later
        // is refused.
        BindPhoneNumTest.wechatLogin("wx-t2-taken");
        LoginUtils.clearUserInfo(RuntimeEnvironment.getApplication());
        Account.login("13920001200");
        String userId = AppStore.getUserId();

        ActivityController<AccountSecurityActivity> c = Account.security();
        AccountSecurityActivity security = c.get();
        security.findViewById(R.id.linearLayout_wechat).performClick();
        Account.wechatAuthorizes("wx-t2-taken");
        Screens.waitFor(() -> "该微信已绑定其他账号".equals(Account.toast()));
        assertEquals("该微信已绑定其他账号", Account.toast());

        Screens.pause();
        security.findViewById(R.id.linearLayout_wechat).performClick();
        Account.wechatAuthorizes("wx-t2-bind-1200");
        // A stored WeChat name marks that the bind has finished; the screen is closed only after
        // that.
        Screens.waitFor(() -> !LoginUtils.getString(security, "save_user_wechat_name", "").isEmpty());
        c.pause().stop().destroy();

        ActivityController<AccountSecurityActivity> again = Robolectric.buildActivity(AccountSecurityActivity.class).setup();
        // A fresh security screen is needed to see the bound state, in which the WeChat row stops
        // taking taps.
        Screens.waitFor(() -> !again.get().findViewById(R.id.linearLayout_wechat).isClickable());
        assertFalse(again.get().findViewById(R.id.linearLayout_wechat).isClickable());
        again.pause().stop().destroy();

        LoginUtils.clearUserInfo(RuntimeEnvironment.getApplication());
        BindPhoneNumTest.wechatLogin("wx-t2-bind-1200");
        // The WeChat login must land on the phone account whose id was kept before binding.
        assertEquals(userId, AppStore.getUserId());
    }
}
