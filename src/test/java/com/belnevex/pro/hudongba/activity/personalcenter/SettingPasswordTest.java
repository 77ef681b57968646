/*
 * Sets a first password from the account security screen and expects both screens to close, the
 * user to be logged out with a success toast, and the password login to open with an empty from
 * extra. A second test feeds four bad password pairs and expects the matching toast for each while
 * the user stays logged in.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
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
public class SettingPasswordTest {

    @Test
    public void setsAFirstPasswordFromAccountSecurityThenAsksToLogInAgain() throws Exception {
        Account.login("13920000100");
        AccountSecurityActivity security = Account.security().get();
        security.findViewById(R.id.linearLayout_set_password).performClick();
        SettingPasswordActivity setting = Account.<SettingPasswordActivity>open(Screens.nextStarted(security)).get();
        Account.type(setting, R.id.edit_password, "secret100");
        Account.type(setting, R.id.edit_reconfirm_password, "secret100");
        Screens.pause();
        setting.findViewById(R.id.button_confirm).performClick();
        Intent next = Screens.settle(setting);

        assertEquals(PasswordLoginActivity.class.getName(), next.getComponent().getClassName());
        // The from extra is present but empty, not missing.
        assertEquals("", next.getStringExtra("from"));
        assertEquals("设置密码成功,请重新登录", Account.toast());
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));
        assertTrue(security.isFinishing() && setting.isFinishing());
    }

    @Test
    public void refusesAnEmptyShortOrUnconfirmedPassword() throws Exception {
        Account.login("13920000101");
        SettingPasswordActivity setting = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        // Each row is password, confirmation and expected toast, in check order: empty password,
        // fewer than six characters, empty confirmation, mismatch.
        String[][] cases = {
                {"", "", "请输入密码"},
                {"12345", "12345", "输入的密码小于6位"},
                {"123456", "", "请再次输入密码"},
                {"123456", "1234567", "你输入的密码不一致，请重新输入"},
        };
        for (String[] c : cases) {
            Account.type(setting, R.id.edit_password, c[0]);
            Account.type(setting, R.id.edit_reconfirm_password, c[1]);
            Screens.pause();
            setting.findViewById(R.id.button_confirm).performClick();
            // The toast is read right after the click, since each refusal is shown without waiting
            // for the server.
            assertEquals(c[2], Account.toast());
        }
        // None of the refused attempts ends the session.
        assertTrue(CommonUtils.isNotBlank(AppStore.getUserId()));
    }
}
