/*
 * Covers SMS-code login: a good code stores a user id and a login sign and closes the screen. A
 * malformed number is refused on the device before any code is sent, and a wrong code of the right
 * length enables the button but is refused, leaving the screen open and no user stored.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void logsInWithTheSmsCode() throws Exception {
        // The test expects to start with no one logged in.
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));
        Screens.pause();
        PhoneLoginActivity login = Screens.login("13920000001");
        assertFalse(CommonUtils.isBlank(AppStore.getUserId()));
        assertFalse(CommonUtils.isBlank(AppStore.getLoginSign()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusesAMalformedNumberAndAWrongCode() throws Exception {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // Ten digits, one short of a mobile number; afterwards the backend holds no code for it,
        // which shows no request was sent.
        Account.type(login, R.id.edit_phone, "1392000000");
        Screens.pause();
        login.findViewById(R.id.get_code).performClick();
        assertEquals("您输入的手机号码有误，请重试", Account.toast());
        assertNull(AppTestRunner.backend().smsCode("1392000000"));

        String mobile = "13920000002";
        Account.type(login, R.id.edit_phone, mobile);
        Screens.pause();
        login.findViewById(R.id.get_code).performClick();
        Screens.waitFor(() -> AppTestRunner.backend().smsCode(mobile) != null);
        String code = AppTestRunner.backend().smsCode(mobile);
        // Three digits keep the button disabled.
        Account.type(login, R.id.edit_code, "123");
        assertFalse(login.findViewById(R.id.button_login).isEnabled());
        // Builds a wrong code of the same length by dropping the first digit and appending 0 if
        // that digit was 9, else 9; with 4821 this gives 8219, and since the appended digit
        // differs from the dropped one the result never equals the code.
        Account.type(login, R.id.edit_code, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        assertTrue(login.findViewById(R.id.button_login).isEnabled());
        Screens.pause();
        login.findViewById(R.id.button_login).performClick();
        Screens.waitFor(() -> "验证码错误".equals(Account.toast()));
        assertEquals("验证码错误", Account.toast());
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));
        assertFalse(login.isFinishing());
    }
}
