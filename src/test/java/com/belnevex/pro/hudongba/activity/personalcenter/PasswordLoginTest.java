/*
 * Sets a password for a fresh account, which logs the user out, then logs in again from the
 * password screen reached through the phone login screen. The login button's enabled state is
 * checked against password length, a wrong password must leave the user logged out with an error
 * toast, and the right one must bring back the same user id and close the screen.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PasswordLoginTest {

    @Test
    public void logsInWithThePasswordSetBeforeAndRefusesAWrongOne() throws Exception {
        String mobile = "13920000200";
        Account.login(mobile);
        // The id is kept to prove later that the password login returns the same account.
        String userId = AppStore.getUserId();
        SettingPasswordActivity setting = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        Account.type(setting, R.id.edit_password, "secret200");
        Account.type(setting, R.id.edit_reconfirm_password, "secret200");
        setting.findViewById(R.id.button_confirm).performClick();
        Screens.settle(setting);
        // Setting the password ends the session, so the login that follows starts with no user
        // stored.
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));

        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        Screens.pause();
        phoneLogin.findViewById(R.id.linearLayout_password_login).performClick();
        Intent toPassword = Screens.nextStarted(phoneLogin);
        PasswordLoginActivity login = Account.<PasswordLoginActivity>open(toPassword).get();
        Account.type(login, R.id.edit_phone, mobile);
        Account.type(login, R.id.edit_password, "secret2");
        // A seven-character password enables the button and a five-character one does not.
        assertTrue(login.findViewById(R.id.button_login).isEnabled());
        Account.type(login, R.id.edit_password, "12345");
        assertFalse(login.findViewById(R.id.button_login).isEnabled());

        Account.type(login, R.id.edit_password, "secret201");
        Screens.pause();
        login.findViewById(R.id.button_login).performClick();
        // The refusal comes back from the server, so the toast is polled for before it is
        // asserted.
        Screens.waitFor(() -> "账号或密码错误".equals(Account.toast()));
        assertEquals("账号或密码错误", Account.toast());
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));

        Account.type(login, R.id.edit_password, "secret200");
        Screens.pause();
        login.findViewById(R.id.button_login).performClick();
        // The id is polled for because it is stored only after the server accepts the password.
        Screens.waitFor(() -> CommonUtils.isNotBlank(AppStore.getUserId()));
        assertEquals(userId, AppStore.getUserId());
        assertTrue(login.isFinishing());
    }
}
