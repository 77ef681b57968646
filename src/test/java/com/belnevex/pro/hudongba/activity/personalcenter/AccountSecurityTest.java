/*
 * Compares the account security screen for two kinds of account. After a phone login it shows the
 * masked phone and a password row; tapping the password row opens SettingPasswordActivity. Tapping
 * the phone row offers a choice whose first entry leads to authentication with the mobile. After a
 * WeChat login the password row is gone, the phone is empty, and the phone row opens binding.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AccountSecurityTest {

    @Test
    public void showsThePhoneAndOpensTheRowsOfAPhoneAccount() throws Exception {
        Account.login("13920000070");
        AccountSecurityActivity security = Account.security().get();
        TextView phone = security.findViewById(R.id.text_phone_num);
        // Only the middle four digits are masked: 13920000070 shows as 139****0070.
        assertEquals("139****0070", phone.getText().toString());
        assertEquals(View.VISIBLE, security.findViewById(R.id.linearLayout_set_password).getVisibility());

        security.findViewById(R.id.linearLayout_set_password).performClick();
        assertEquals(SettingPasswordActivity.class.getName(), Screens.nextStarted(security).getComponent().getClassName());
        Screens.pause();
        security.findViewById(R.id.linearLayout_phone_num).performClick();
        // The first entry of the select dialog is the one that leads to AuthenticationActivity.
        Account.pick(0);
        Intent auth = Screens.nextStarted(security);
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("13920000070", auth.getStringExtra("loginMobile"));
    }

    @Test
    public void offersToBindAPhoneToAWechatAccount() throws Exception {
        BindPhoneNumTest.wechatLogin("wx-t2-security-1");
        AccountSecurityActivity security = Account.security().get();
        assertEquals(View.GONE, security.findViewById(R.id.linearLayout_set_password).getVisibility());
        // An empty phone text is also what Account.security accepts as loaded for this account,
        // together with the hidden password row.
        assertEquals("", ((TextView) security.findViewById(R.id.text_phone_num)).getText().toString());
        security.findViewById(R.id.linearLayout_phone_num).performClick();
        assertEquals(BindPhoneNumActivity.class.getName(), Screens.nextStarted(security).getComponent().getClassName());
    }
}
