package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.HudongbaProJS;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensMyActivityInTheH5Container() throws Exception {
        Screens.login("13930000201");
        ShareSettingEntity h5 = MyPromotions.h5("我的H5页面");
        ShareSettingEntity signUp = MyPromotions.signUp("我的报名页面");

        RecyclerView list = MyPromotions.marketing("H5");
        MyPromotions.tap(list, "我的H5页面", R.id.image_pic);
        Intent open = MyPromotions.started(list);
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(h5.promotionUrl, open.getStringExtra("url"));
        assertEquals("2", open.getStringExtra("from"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(h5.promotionUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.share_button).getVisibility());
        assertTrue(MyPromotions.page(h5.promotionUrl).contains("我的H5页面的活动内容"));
        // the page tells its title through the bridge
        ((HudongbaProJS) shadowOf(webView).getJavascriptInterface("ProJsBridge")).setData("title", "%E6%88%91%E7%9A%84H5%E9%A1%B5%E9%9D%A2");
        Screens.waitFor(() -> true);
        assertEquals("我的H5页面", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        list = MyPromotions.marketing("报名");
        MyPromotions.tap(list, "我的报名页面", R.id.image_pic);
        open = MyPromotions.started(list);
        assertEquals(signUp.promotionUrl, open.getStringExtra("url"));
        assertEquals("3", open.getStringExtra("from"));
        assertEquals(signUp.promotionId36, open.getStringExtra("promotionId36"));
    }

}
