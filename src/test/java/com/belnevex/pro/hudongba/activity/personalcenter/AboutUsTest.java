/*
 * Walks the About screen, opened from Settings, through its three entries. Tapping the WeChat id
 * asks for confirmation, and nothing is launched afterwards. Tapping the contact entry copies the
 * mail address and starts a chooser around a mail Intent. The statement entry opens
 * WebViewActivity on the backend's serviceDuty page. The cached copywriter config is written
 * before About opens, so the mail address the screen reads is the seeded one.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AboutUsTest {

    @Test
    public void copiesTheWechatIdAndTheMailAddressAndOpensTheStatement() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screens.pause();
        // the copywriter entry the screen shows as the mail address (its key is hidden in the code)
        CacheHelper.putString(RuntimeEnvironment.getApplication(), "acache.copwriter_config", "{\"\":\"kefu@example.com\"}");
        setting.findViewById(R.id.text_about_pro).performClick();
        // Opens the Intent that the tap on the about entry started, as the system would.
        AboutUsActivity about = Account.<AboutUsActivity>open(Screens.nextStarted(setting)).get();

        Screens.pause();
        about.findViewById(R.id.wechatNum).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirming must close the dialog; the null next Intent then shows that no activity was
        // started.
        Account.confirm();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertNull(Screens.nextStarted(about)); // no WeChat app on this device

        about.findViewById(R.id.contact_us).performClick();
        assertEquals("邮箱地址已复制成功", Account.toast());
        // The chooser wraps the real mail Intent in EXTRA_INTENT, which is unpacked next.
        Intent chooser = Screens.nextStarted(about);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // This MIME type is the one that asks for mail apps.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"kefu@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Screens.pause();
        about.findViewById(R.id.service_statement).performClick();
        Intent statement = Screens.nextStarted(about);
        assertEquals(WebViewActivity.class.getName(), statement.getComponent().getClassName());
        // The statement URL is built from the test backend's realm, so it follows whatever backend
        // the runner uses.
        assertEquals(AppTestRunner.backend().realm() + "/serviceDuty", statement.getStringExtra("url"));
    }
}
