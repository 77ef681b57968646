package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.utils.HudongbaProJS;
import java.net.URLEncoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Neither Alipay nor WeChat is installed: the Alipay SDK answers 4000 (nothing happens, the trade stays unpaid),
 * WeChat Pay goes as far as its request; its answer comes back as WXPayEntryActivity's broadcast.
 */
@RunWith(AppTestRunner.class)
public class WebPayTest {

    @Test
    public void paysAnOrderInsideAWebPageAsFarAsThePaymentAppsAreThere() throws Exception {
        Screens.login("13930001501");
        String realm = AppTestRunner.backend().realm();
        WebViewActivity web = page(realm + "/trade/T15001");

        // Alipay (payType 2): the order string from 2708 goes to the SDK, which answers "system busy" here
        bridge(web).setData("goPay", URLEncoder.encode("{\"payType\":\"2\",\"tradeNum\":\"T15001\"}", "UTF-8"));
        H5PageEditTest.idle(2000);
        assertNull(Screens.nextStarted(web));
        assertFalse(web.isFinishing());
        assertTrue(MyPromotions.page(realm + "/trade/T15001").contains("订单未支付"));

        // WeChat Pay (payType 1): the pay request of 2709; a cancelled payment keeps the page, a paid one opens the return page
        WebViewActivity wechat = page(realm + "/trade/T15002");
        bridge(wechat).setData("goPay", URLEncoder.encode("{\"payType\":\"1\",\"tradeNum\":\"T15002\"}", "UTF-8"));
        assertTrue(Screens.waitFor(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast())));
        H5PageEditTest.idle(500);
        wechat.sendBroadcast(new Intent("com.belnevex.pro.hudongba.wechat_pay_success").putExtra("errCode", -2));
        H5PageEditTest.idle(100);
        assertFalse(wechat.isFinishing());
        wechat.sendBroadcast(new Intent("com.belnevex.pro.hudongba.wechat_pay_success").putExtra("errCode", 0));
        Intent back = Screens.settle(wechat);
        assertEquals(WebViewActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(realm + "/trade/T15002", back.getStringExtra("url"));
        assertTrue(wechat.isFinishing());
    }

    private static WebViewActivity page(String url) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url).putExtra("from", "");
        return Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
    }

    private static HudongbaProJS bridge(WebViewActivity web) {
        return (HudongbaProJS) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("ProJsBridge");
    }
}
