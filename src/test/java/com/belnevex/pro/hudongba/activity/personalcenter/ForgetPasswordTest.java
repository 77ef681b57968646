/*
 * Tests the forgotten-password flow from the password login page through the phone entry page and
 * the code page to the new-password page. Each step's intent is checked before the next page is
 * built from it. The happy path logs the account in once so the backend knows the number, then
 * clears the local user data so the flow runs logged out. The second test checks that an
 * unregistered number is refused, and that a wrong code shows a dialog and keeps the code page
 * open.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void resetsAForgottenPasswordWithAnSmsCode() throws Exception {
        String mobile = "13920000400";
        Account.login(mobile);
        LoginUtils.clearUserInfo(org.robolectric.RuntimeEnvironment.getApplication());

        PasswordLoginActivity passwordLogin = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        passwordLogin.findViewById(R.id.text_forget_password).performClick();
        ForgetPasswordActivity forget = Account.<ForgetPasswordActivity>open(Screens.nextStarted(passwordLogin)).get();
        Account.type(forget, R.id.edit_phone, mobile);
        Screens.pause();
        forget.findViewById(R.id.button_next).performClick();
        Intent toCode = Screens.settle(forget);
        assertEquals(mobile, toCode.getStringExtra("loginMobile"));

        GetVerificationCodeActivity code = Account.<GetVerificationCodeActivity>open(toCode).get();
        assertEquals(mobile, ((TextView) code.findViewById(R.id.text_phone)).getText().toString());
        String sms = AppTestRunner.backend().smsCode(mobile);
        // No button is pressed: a full code is enough for the page to move on, and settle returns
        // the intent it started.
        Account.type(code, R.id.code, sms);
        Intent toNew = Screens.settle(code);
        assertEquals(SettingNewPasswordActivity.class.getName(), toNew.getComponent().getClassName());
        assertEquals(sms, toNew.getStringExtra("code"));

        SettingNewPasswordActivity newPassword = Account.<SettingNewPasswordActivity>open(toNew).get();
        Account.type(newPassword, R.id.edit_password, "12345");
        // Five characters are too short, so the confirm button stays disabled.
        assertFalse(newPassword.findViewById(R.id.button_confirm).isEnabled());
        Account.type(newPassword, R.id.edit_password, "secret400");
        Screens.pause();
        newPassword.findViewById(R.id.button_confirm).performClick();
        Screens.waitFor(newPassword::isFinishing);
        assertEquals("设置新密码成功,请重新登录", Account.toast());
        // A successful reset leaves the app logged out, matching the toast that asks the user to
        // log in again.
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));
        // The account must then log in with the new password.
        ChangePasswordTest.login(mobile, "secret400");
    }

    @Test
    public void refusesAnUnknownNumberAndAWrongCode() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // No step of this test registers this number.
        Account.type(forget, R.id.edit_phone, "13920000409");
        Screens.pause();
        forget.findViewById(R.id.button_next).performClick();
        Screens.waitFor(() -> "该手机号未注册".equals(Account.toast()));
        assertEquals("该手机号未注册", Account.toast());
        assertNull(Screens.nextStarted(forget));

        String mobile = "13920000401";
        Account.login(mobile);
        LoginUtils.clearUserInfo(org.robolectric.RuntimeEnvironment.getApplication());
        Account.type(forget, R.id.edit_phone, mobile);
        forget.findViewById(R.id.button_next).performClick();
        GetVerificationCodeActivity code = Account.<GetVerificationCodeActivity>open(Screens.settle(forget)).get();
        // Five digits are not a full code and must not move the page on.
        Account.type(code, R.id.code, "12345");
        // Then a six-digit code that cannot match: 111111 when the real code is 000000, otherwise
        // 000000.
        Account.type(code, R.id.code, AppTestRunner.backend().smsCode(mobile).equals("000000") ? "111111" : "000000");
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Screens.nextStarted(code));
        assertFalse(code.isFinishing());
    }
}
