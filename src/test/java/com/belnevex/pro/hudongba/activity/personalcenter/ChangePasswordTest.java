/*
 * Sets a first password, then changes it through the security screen. Mismatched new passwords are
 * refused before the old one is checked. A wrong old password keeps the screen open. A correct
 * change logs the user out, closes both screens and opens password login, which then accepts only
 * the new password. The login helper fills PasswordLoginActivity and waits for a stored user id.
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
public class ChangePasswordTest {

    @Test
    public void changesThePasswordAfterTheOldOneIsConfirmed() throws Exception {
        String mobile = "13920000300";
        Account.login(mobile);
        SettingPasswordActivity setting = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        Account.type(setting, R.id.edit_password, "secret300");
        Account.type(setting, R.id.edit_reconfirm_password, "secret300");
        setting.findViewById(R.id.button_confirm).performClick();
        Screens.settle(setting);
        // Proves the first password works before it is changed.
        login(mobile, "secret300");

        AccountSecurityActivity security = Account.security().get();
        security.findViewById(R.id.linearLayout_set_password).performClick();
        // With a password set, the same row now opens ChangePasswordActivity instead of
        // SettingPasswordActivity.
        Intent toChange = Screens.nextStarted(security);
        assertEquals(ChangePasswordActivity.class.getName(), toChange.getComponent().getClassName());
        ChangePasswordActivity change = Account.<ChangePasswordActivity>open(toChange).get();

        Account.type(change, R.id.edit_old_password, "secret399");
        Account.type(change, R.id.edit_new_password, "secret301");
        Account.type(change, R.id.edit_reconfirm_password, "secret302");
        Screens.pause();
        change.findViewById(R.id.button_confirm).performClick();
        // Asserted without waiting, so the mismatch is expected to be caught on the screen before
        // any request.
        assertEquals("你输入的密码不一致，请重新输入", Account.toast());
        Account.type(change, R.id.edit_reconfirm_password, "secret301");
        Screens.pause();
        change.findViewById(R.id.button_confirm).performClick();
        Screens.waitFor(() -> "原密码错误".equals(Account.toast()));
        assertEquals("原密码错误", Account.toast());
        // A wrong old password leaves the screen open for another try.
        assertFalse(change.isFinishing());

        Account.type(change, R.id.edit_old_password, "secret300");
        Screens.pause();
        change.findViewById(R.id.button_confirm).performClick();
        Intent next = Screens.settle(change);
        assertEquals(PasswordLoginActivity.class.getName(), next.getComponent().getClassName());
        // A successful change clears the stored user id and closes both screens, so the next login
        // must be typed again.
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));
        assertTrue(change.isFinishing() && security.isFinishing());

        PasswordLoginActivity login = Account.<PasswordLoginActivity>open(next).get();
        Account.type(login, R.id.edit_phone, mobile);
        Account.type(login, R.id.edit_password, "secret300");
        Screens.pause();
        login.findViewById(R.id.button_login).performClick();
        // The old password is now refused.
        Screens.waitFor(() -> "账号或密码错误".equals(Account.toast()));
        assertEquals("账号或密码错误", Account.toast());
        login(mobile, "secret301");
    }

    static void login(String mobile, String password) throws InterruptedException {
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        Account.type(login, R.id.edit_phone, mobile);
        Account.type(login, R.id.edit_password, password);
        Screens.pause();
        login.findViewById(R.id.button_login).performClick();
        Screens.waitFor(() -> CommonUtils.isNotBlank(AppStore.getUserId()));
        // A successful login closes the login screen.
        assertTrue(login.isFinishing());
        Screens.pause();
    }
}
