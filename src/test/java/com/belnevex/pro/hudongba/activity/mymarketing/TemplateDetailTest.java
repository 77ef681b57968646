/*
 * Drives the template detail web page through its native buttons and its JavaScript bridge.
 * openTemplate builds the page, js calls the bridge's setData and returns the intent the page then
 * starts or null, and name shortens an intent's target for comparison. The logged-in test collects
 * and uncollects, copies the share link, and asks for a free template. It also publishes lottery,
 * sign-up and H5 drafts from templates. The logged-out test checks that these actions lead to the
 * phone login screen instead.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.publish.CreationFormPartyActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationFormPartyActivityTest;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.HudongbaProJS;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The template detail page: WebViewActivity opened with from "1" and the template id as dataId. */
@RunWith(AppTestRunner.class)
public class TemplateDetailTest {

    /** The page as the template lists open it (CommonUtils.openWebViewWithTitle). */
    public static WebViewActivity openTemplate(String templateId, String title) {
        // The URL is the backend realm plus /t/ and the id, e.g. 1003 gives realm/t/1003, the same
        // link the share sheet later copies.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", AppTestRunner.backend().realm() + "/t/" + templateId).putExtra("from", "1")
                .putExtra("title", title).putExtra("dataId", templateId);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page's JavaScript calling the app's bridge (ProJsBridge.setData). */
    static Intent js(WebViewActivity page, String type, String data) throws InterruptedException {
        // The bridge object is taken from the shadow WebView by its registered name, so setData
        // runs straight on the Java side with no page script involved.
        HudongbaProJS bridge = (HudongbaProJS) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("ProJsBridge");
        bridge.setData(type, data);
        return Screens.settle(page);
    }

    static String name(Intent intent) {
        // The short name is relative to the application package, e.g.
        // .activity.publish.CreationFormPartyActivity.
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void collectsFreeGetsAndPublishesFromATemplate() throws Exception {
        Screens.login("13940000030");
        WebViewActivity page = openTemplate("1003", "会员日大转盘");
        Screens.waitFor(() -> false);

        page.findViewById(R.id.collect_button).performClick();
        // The collect button toggles: the first tap shows 已收藏 and the second, after a pause, shows
        // 已取消收藏.
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("已收藏")));
        Screens.pause();
        page.findViewById(R.id.collect_button).performClick();
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("已取消收藏")));

        // share: the sheet's link button copies the template's share link (WeChat itself is not installed here)
        page.findViewById(R.id.share_button).performClick();
        DialogUtil2.dialog.findViewById(R.id.text_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppTestRunner.backend().realm() + "/t/1003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // free get: 3 friends' help makes it free; the poster button opens the moments poster
        assertEquals(null, js(page, "freeGetTemplate", "1003"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("邀请3名新用户，即可免费使用当前模板", ((TextView) dialog.findViewById(R.id.text2)).getText().toString());
        assertEquals("再邀请3名用户，就能免费用模板了", ((TextView) dialog.findViewById(R.id.inviteNum)).getText().toString());
        Screens.pause();
        dialog.findViewById(R.id.friend).performClick();
        Intent poster = Screens.nextStarted(page);
        // The poster button opens CreateWechatMomentsActivity and passes the template id as
        // templateId.
        assertEquals(".activity.personalcenter.CreateWechatMomentsActivity", name(poster));
        assertEquals("1003", poster.getStringExtra("templateId"));

        Intent lottery = js(page, "postTemprize", "1003");
        assertEquals(".activity.publish.CreationLotteryPartyActivity", name(lottery));
        assertEquals("5", lottery.getStringExtra("type"));
        // A lottery from a template gets type 5 and carries the template id in promotionId36.
        assertEquals("1003", lottery.getStringExtra("promotionId36"));
        Intent signUp = js(page, "postTemparty", "1002");
        assertEquals(".activity.publish.CreationFormPartyActivity", name(signUp));
        assertEquals("5", signUp.getStringExtra("type"));
        CreationFormPartyActivity form = Robolectric.buildActivity(CreationFormPartyActivity.class, signUp).setup().get();
        // The sign-up editor built from template 1002 loads four form rows, the last being the
        // submit row.
        Screens.waitFor(() -> CreationFormPartyActivityTest.rows(form, R.id.form_recy).getAdapter().getItemCount() == 4);
        assertEquals("[姓名, 手机, 孩子年龄, 提交]", CreationFormPartyActivityTest.names(form, R.id.form_recy).toString());
        // postTemplate takes a URL-encoded URL; the H5 editor opens as another WebViewActivity
        // with from 6.
        Intent h5 = js(page, "postTemplate", CommonUtils.urlEncode(AppTestRunner.backend().realm() + "/t/1004?edit=1"));
        assertEquals(".activity.mymarketing.WebViewActivity", name(h5));
        assertEquals("6", h5.getStringExtra("from"));
    }

    @Test
    public void loggedOutActionsAskForLogin() throws Exception {
        // No login happens in this test, so each action must send the user to the login screen.
        WebViewActivity page = openTemplate("1001", "开业大吉幸运抽奖");
        page.findViewById(R.id.collect_button).performClick();
        assertEquals(".activity.personalcenter.PhoneLoginActivity", name(Screens.nextStarted(page)));
        assertEquals(".activity.personalcenter.PhoneLoginActivity", name(js(page, "freeGetTemplate", "1001")));
        assertEquals(".activity.personalcenter.PhoneLoginActivity", name(js(page, "postTemprize", "1001")));
    }
}
