/*
 * Checks how a page in WebViewActivity sees the login state. Before login, the page's cookies
 * already hold a userId36 entry, and a loginState bridge call answers with an empty userId36.
 * After Screens.login, the open page's cookies carry the new user id and login sign. A second
 * loginState call then evaluates JavaScript holding both. cookieJs URL-decodes the last JavaScript
 * the shadow WebView evaluated.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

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
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.webView);
        HudongbaProJS bridge = (HudongbaProJS) shadowOf(page).getJavascriptInterface("ProJsBridge");
        assertTrue(CookieManager.getInstance().getCookie(url).contains("userId36="));
        bridge.setData("loginState", "");
        // Waits until some JavaScript has been evaluated; until then the value is null and
        // URLDecoder.decode would throw.
        Screens.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertTrue(cookieJs(page), cookieJs(page).contains("\"userId36\":\"\""));

        // logging in elsewhere (isLogin.action) syncs the cookies of the open page
        Screens.pause();
        Screens.login("13920002600");
        String userId = AppStore.getUserId();
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("userId36=" + userId) && cookies.contains("loginUserSign=" + AppStore.getLoginSign()));

        bridge.setData("loginState", "");
        // The logged-out answer stays the last evaluated script until the page answers again, so
        // the wait is for the user id rather than for any value.
        Screens.waitFor(() -> cookieJs(page).contains(userId));
        String js = cookieJs(page);
        assertTrue(js, js.contains("\"userId36\":\"" + userId + "\"") && js.contains("\"loginUserSign\":\"" + AppStore.getLoginSign() + "\""));
    }

    private static String cookieJs(WebView page) {
        try {
            return URLDecoder.decode(shadowOf(page).getLastEvaluatedJavascript(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
