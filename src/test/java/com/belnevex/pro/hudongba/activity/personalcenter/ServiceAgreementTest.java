/*
 * Checks that the agreement link on both the phone and the password login screens opens the
 * backend's serviceDuty page and that WebViewActivity loads exactly that url. It also fetches the
 * page the backend serves and checks that it contains the user agreement title.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ServiceAgreementTest {

    @Test
    public void opensTheServiceAgreementOfTheBackend() throws Exception {
        String url = AppTestRunner.backend().realm() + "/serviceDuty";
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        Screens.pause();
        phoneLogin.findViewById(R.id.text_agreement).performClick();
        assertEquals(url, Screens.nextStarted(phoneLogin).getStringExtra("url"));
        // The password screen is built directly rather than reached from the phone screen; both
        // links must give the same url.
        PasswordLoginActivity passwordLogin = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        Screens.pause();
        passwordLogin.findViewById(R.id.text_agreement).performClick();
        Intent open = Screens.nextStarted(passwordLogin);
        assertEquals(url, open.getStringExtra("url"));

        WebViewActivity web = Account.<WebViewActivity>open(open).get();
        WebView page = web.findViewById(R.id.webView);
        // The shadow records the last url handed to the WebView, which is compared with the one in
        // the intent.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Fetches the page over the network; the \A delimiter makes Scanner return the whole
        // stream as one token.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
        }
    }
}
