package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.HudongbaProJS;
import java.net.URLDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WebLoginStateTest {

    @Test
    public void aWebPageGetsTheLoginStateAndTheCookies() throws Exception {
        String url = AppTestRunner.backend().realm() + "/serviceDuty";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url).putExtra("from", "");
        WebViewActivity loggedOut = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = loggedOut.findViewById(R.id.webView);
        ((HudongbaProJS) shadowOf(page).getJavascriptInterface("ProJsBridge")).setData("loginState", "");
        Screens.waitFor(() -> false);
        assertTrue(cookieJs(page), cookieJs(page).contains("\"userId36\":\"\""));

        Screens.login("13920002600");
        Screens.pause();
        String userId = AppStore.getUserId();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page = web.findViewById(R.id.webView);
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("userId36=" + userId) && cookies.contains("loginUserSign=" + AppStore.getLoginSign()));

        ((HudongbaProJS) shadowOf(page).getJavascriptInterface("ProJsBridge")).setData("loginState", "");
        Screens.waitFor(() -> false);
        String js = cookieJs(page);
        assertTrue(js, js.contains("\"userId36\":\"" + userId + "\"") && js.contains("\"loginUserSign\":\"" + AppStore.getLoginSign() + "\""));
        assertEquals(null, Screens.nextStarted(web));
    }

    private static String cookieJs(WebView page) throws Exception {
        return URLDecoder.decode(shadowOf(page).getLastEvaluatedJavascript(), "UTF-8");
    }
}
