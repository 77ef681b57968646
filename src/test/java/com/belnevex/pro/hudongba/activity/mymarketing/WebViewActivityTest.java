/*
 * Tests WebViewActivity as the H5 container. It covers opening from the marketing lists and the
 * title and share messages sent through ProJsBridge. It also covers the file chooser and
 * geolocation prompts of the WebChromeClient, and publishing a draft through a JavaScript round
 * trip. Each test builds the activity from an intent, either the one a list started or one made by
 * hand. It then reaches the bridge through the shadow WebView, as the bridge helper does.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.utils.HudongbaProJS;
import java.net.URLEncoder;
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
        // From the H5 list the intent carries the promotion URL and from 2; the sign-up list below
        // gives from 3 and adds promotionId36.
        assertEquals("2", open.getStringExtra("from"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // The container loads exactly the URL it was given.
        assertEquals(h5.promotionUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.share_button).getVisibility());
        assertTrue(MyPromotions.page(h5.promotionUrl).contains("我的H5页面的活动内容"));
        // the page tells its title through the bridge
        HudongbaProJS bridge = (HudongbaProJS) shadowOf(webView).getJavascriptInterface("ProJsBridge");
        // The title arrives as percent-encoded UTF-8 and must be shown decoded.
        bridge.setData("title", "%E6%88%91%E7%9A%84H5%E9%A1%B5%E9%9D%A2");
        Screens.waitFor(() -> true);
        assertEquals("我的H5页面", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // a title with a percent sign, sent encoded and sent as it is
        bridge.setData("title", "%E7%9C%8120%25");
        Screens.waitFor(() -> true);
        assertEquals("省20%", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        bridge.setData("title", "满100%");
        Screens.waitFor(() -> true);
        assertEquals("满100%", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // the sign-up page reports its share through shareType, which carries no type
        bridge.shareType("{\"title\":\"我的H5页面\"}");
        Screens.waitFor(() -> true);
        // A share message with no type must leave the page open.
        assertFalse(web.isFinishing());

        list = MyPromotions.marketing("报名");
        MyPromotions.tap(list, "我的报名页面", R.id.image_pic);
        open = MyPromotions.started(list);
        assertEquals(signUp.promotionUrl, open.getStringExtra("url"));
        assertEquals("3", open.getStringExtra("from"));
        assertEquals(signUp.promotionId36, open.getStringExtra("promotionId36"));
    }


    @Test
    public void handsThePickedFileToThePagesFileInput() throws Exception {
        Screens.login("13930000203");
        ShareSettingEntity h5 = MyPromotions.h5("带上传的页面");
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", h5.promotionUrl).putExtra("from", "");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // A one-element array lets the lambda, which can only capture effectively final variables,
        // record what the callback receives.
        final android.net.Uri[][] given = {null};
        Screens.pause();
        // onShowFileChooser is called directly with null params, and the activity must respond by
        // starting a chooser intent.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> given[0] = uris, null);
        Intent chooser = Screens.nextStarted(web);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        android.net.Uri file = android.net.Uri.parse("content://files/photo.png");
        // The picked file comes back as the chooser's result, which the activity must hand to the
        // callback as a one-element array.
        shadowOf(web).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(file));
        assertNotNull(given[0]);
        assertArrayEquals(new android.net.Uri[]{file}, given[0]);
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() throws Exception {
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", AppTestRunner.backend().realm() + "/t/1001").putExtra("from", "");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        final Boolean[] allowed = {null};
        shadowOf((WebView) web.findViewById(R.id.webView)).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("http://example.com", (origin, allow, retain) -> allowed[0] = allow);
        // No answer reaches the callback before the dialog button is pressed.
        assertNull(allowed[0]);
        // The dialog's confirm button answers with allow set to true.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_findpsw_email_sure).performClick();
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    @Test
    public void publishesADraft() throws Exception {
        Screens.login("13930000202");
        CreationPartyEntity draft = new CreationPartyEntity();
        draft.title = "未发布的页面";
        draft.promotionType = "1";
        draft.isPreview = "1";
        // A draft stored with isPreview "1" shows 编辑 on its manage button in the H5 list.
        ShareSettingEntity page = MyPromotions.publish(draft);

        // a draft's "edit" opens the editor to publish it; publishing goes on to the share settings
        RecyclerView list = MyPromotions.marketing("H5");
        assertEquals("编辑", ((TextView) MyPromotions.row(list, "未发布的页面").findViewById(R.id.text_manage)).getText().toString());
        MyPromotions.tap(list, "未发布的页面", R.id.text_manage);
        Intent open = MyPromotions.started(list);
        assertEquals("6", open.getStringExtra("from"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        TextView skip = web.findViewById(R.id.btn_title_bar_skip);
        assertEquals("发布", skip.getText().toString());
        Screens.pause();
        skip.performClick();
        WebView webView = web.findViewById(R.id.webView);
        // The publish button asks the page for its data by evaluating ProJsForApp.getData with
        // "post"; the next line answers as the page would.
        assertEquals("javascript:ProJsForApp.getData(\"post\")", shadowOf(webView).getLastEvaluatedJavascript());
        bridge(web).setData("post", URLEncoder.encode("{\"promotionId36\":\"" + page.promotionId36 + "\"}", "UTF-8"));
        Intent settings = Screens.settle(web);
        assertEquals(MoreSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("2", settings.getStringExtra("type"));
        assertEquals(page.promotionId36, settings.getStringExtra("promotionId36"));
        // After starting MoreSettingsActivity with type 2 and the draft's promotionId36, the
        // editor finishes.
        assertTrue(web.isFinishing());

    }

    private static HudongbaProJS bridge(WebViewActivity web) {
        return (HudongbaProJS) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("ProJsBridge");
    }
}
