/*
 * Binds a phone number to a WeChat-only account. A number already held by a phone account is
 * refused with a toast and nothing is started. A free number leads to BindSuccessActivity.
 * Afterwards the security screen shows the masked number, and a phone login with it yields the
 * same user id as the WeChat login. wechatLogin opens the login screen so that a WeChat response
 * has somewhere to land, then closes it once a user id is stored.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class BindPhoneNumTest {

    @Test
    public void bindsAPhoneToAWechatAccount() throws Exception {
        String taken = "13920000900";
        String mobile = "13920000901";
        // Logging in with the first number creates its account, so it is already taken when the
        // bind is tried; clearing the stored user afterwards makes room for the WeChat login.
        Account.login(taken);
        LoginUtils.clearUserInfo(RuntimeEnvironment.getApplication());
        wechatLogin("wx-t2-bind-phone");
        // Kept so the final phone login can prove it reaches this same account.
        String userId = AppStore.getUserId();

        AccountSecurityActivity security = Account.security().get();
        security.findViewById(R.id.linearLayout_phone_num).performClick();
        BindPhoneNumActivity bind = Account.<BindPhoneNumActivity>open(Screens.nextStarted(security)).get();

        Account.type(bind, R.id.edit_phone, taken);
        Screens.pause();
        bind.findViewById(R.id.get_code).performClick();
        Screens.waitFor(() -> AppTestRunner.backend().smsCode(taken) != null);
        Account.type(bind, R.id.edit_code, AppTestRunner.backend().smsCode(taken));
        Screens.pause();
        bind.findViewById(R.id.button_confirm).performClick();
        Screens.waitFor(() -> "该手机号已被其他账号绑定".equals(Account.toast()));
        assertEquals("该手机号已被其他账号绑定", Account.toast());
        // A refused bind must start no screen.
        assertNull(Screens.nextStarted(bind));

        Account.type(bind, R.id.edit_phone, mobile);
        Screens.pause();
        bind.findViewById(R.id.get_code).performClick();
        Screens.waitFor(() -> AppTestRunner.backend().smsCode(mobile) != null);
        Account.type(bind, R.id.edit_code, AppTestRunner.backend().smsCode(mobile));
        Screens.pause();
        bind.findViewById(R.id.button_confirm).performClick();
        // settle returns the Intent that the successful bind started, which carries the bound
        // mobile.
        Intent toSuccess = Screens.settle(bind);
        assertEquals(mobile, toSuccess.getStringExtra("mobile"));
        BindSuccessActivity success = Account.<BindSuccessActivity>open(toSuccess).get();
        assertEquals("你可使用手机号" + mobile + "登录当前账号", ((TextView) success.findViewById(R.id.iphone_num)).getText().toString());
        success.findViewById(R.id.sure_bt).performClick();
        // The confirm button closes the success screen.
        assertTrue(success.isFinishing());

        AccountSecurityActivity again = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        TextView phone = again.findViewById(R.id.text_phone_num);
        Screens.waitFor(() -> phone.getText().length() > 0);
        // 13920000901 shows as 139****0901 once the new security screen has loaded.
        assertEquals("139****0901", phone.getText().toString());
        LoginUtils.clearUserInfo(RuntimeEnvironment.getApplication());
        Account.login(mobile);
        assertEquals(userId, AppStore.getUserId());
    }

    static void wechatLogin(String code) throws InterruptedException {
        // The login screen is set up first so that it is open when the WeChat response is sent.
        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        Account.wechatAuthorizes(code);
        Screens.waitFor(() -> CommonUtils.isNotBlank(AppStore.getUserId()));
        // Closing the login screen after the user id appears stops it from reacting to later
        // WeChat responses.
        c.pause().stop().destroy();
        Screens.pause();
    }
}
