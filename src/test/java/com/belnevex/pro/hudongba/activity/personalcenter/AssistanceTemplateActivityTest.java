/*
 * Puts a help template in place and checks that the Me tab and the help-template list show it with
 * its helper progress. The list row's share button leads to the poster screen and a tap on the row
 * opens the template. The call helper runs one of two template requests and blocks until the
 * callback delivers data. getFreeWithHelp chains two such calls and then posts the help form once
 * per friend.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.TemplateInfoRequest;
import app.api.service.request2.TemplateRequest;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.TabMeActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AssistanceTemplateActivityTest {

    static String call(boolean share, String templateId) throws InterruptedException {
        // A one-slot array lets the anonymous callback hand its result out of the method while the
        // local stays effectively final.
        String[] result = new String[1];
        GenericCallback<String> callback = new GenericCallback<String>() {
            @Override
            public void onSuccess(String data) {
                result[0] = data;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onError(ResultErrorEntity error) {
            }
        };
        // share picks TemplateInfoRequest, whose response carries the redirectUrl; otherwise
        // TemplateRequest asks for the template.
        if (share) {
            new TemplateInfoRequest().loadTemplate(templateId, callback);
        } else {
            new TemplateRequest().loadTemplate(templateId, callback);
        }
        // Only onSuccess fills the slot, so on an error or message the wait times out and null is
        // returned.
        Screens.waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Asks for a template free (the template page's freeGetTemplate, 2801) and lets friends help on the
     * shared help page (2800's link) as their browsers do.
     */
    public static void getFreeWithHelp(String templateId, String... friends) throws Exception {
        call(false, templateId);
        // Parses the share response as JSON; a missing redirectUrl throws JSONException.
        String link = new JSONObject(call(true, templateId)).getString("redirectUrl");
        for (String friend : friends) {
            // Strips the backend realm from the front of the link to get the path; this assumes
            // the link starts with that realm. Each friend posts once, so 1 friend gives 1 helper.
            Screens.postPage(link.substring(AppTestRunner.backend().realm().length()), "name", friend);
        }
    }

    @Test
    public void listsHelpTemplatesAndInvitesHelpers() throws Exception {
        Screens.login("13940000050");
        getFreeWithHelp("1003", "小明");

        // the Me tab's scroller shows the template and opens this screen
        TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
        // Waits on the whole window because the Me tab loads the progress text after setup.
        assertTrue(Screens.waitFor(() -> Screens.shows(me.getWindow().getDecorView(), "助力人数：1/3")));
        View scroller = me.findViewById(R.id.limitScroll);
        assertTrue(Screens.shows(scroller, "会员日大转盘"));

        AssistanceTemplateActivity page = Robolectric.buildActivity(AssistanceTemplateActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> NoticeActivityTest.row(list, R.id.title, "会员日大转盘") != null));
        View row = NoticeActivityTest.row(list, R.id.title, "会员日大转盘");
        assertEquals("进行中", ((TextView) row.findViewById(R.id.state)).getText().toString());
        // With three helpers needed and one given, the row reports one helper and two still
        // missing.
        assertEquals("已有1人助力，还差2人可免费使用模板", ((TextView) row.findViewById(R.id.content)).getText().toString());

        // 马上分享 opens the invite sheet; its poster button makes the moments poster of the template
        row.findViewById(R.id.text_manage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("再邀请2名用户，就能免费用模板了", ((TextView) dialog.findViewById(R.id.inviteNum)).getText().toString());
        Screens.pause();
        dialog.findViewById(R.id.friend).performClick();
        Intent poster = Screens.nextStarted(page);
        // Compared by short class name, so only the part after the app package is checked.
        assertEquals(".activity.personalcenter.CreateWechatMomentsActivity", poster.getComponent().getShortClassName());
        assertEquals("1003", poster.getStringExtra("templateId"));

        row.performClick();
        Intent open = Screens.nextStarted(page);
        assertEquals("1003", open.getStringExtra("dataId"));
    }
}
