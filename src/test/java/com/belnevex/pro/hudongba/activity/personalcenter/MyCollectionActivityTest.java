/*
 * Tests the collections page. The collect helper adds a template through the same request the
 * template page's collect button sends, and blocks until the backend reports success. The test
 * collects two templates and checks that each appears on its tab and that tapping one opens its
 * web page. It then cancels one in edit mode, which must leave the tab empty.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.PromotionListRequest;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MyCollectionActivityTest {

    /** Collects a template as the template page's collect button does (2510). */
    public static void collect(String templateId) throws InterruptedException {
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read.
        boolean[] done = new boolean[1];
        new PromotionListRequest("2510").loadTemplate(templateId, new GenericCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only success sets the flag; the other callbacks do nothing.
                done[0] = true;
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
        });
        Screens.waitFor(() -> done[0]);
    }

    @Test
    public void listsCollectionsByKindAndCancelsOne() throws Exception {
        Screens.login("13940000040");
        collect("1004");
        collect("1001");
        MyCollectionActivity page = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView h5 = page.findViewById(R.id.recyclerView);
        // Waits until the list binds a row whose content text is the template's title.
        assertTrue(Screens.waitFor(() -> NoticeActivityTest.row(h5, R.id.text_content, "甜品店新品宣传") != null));

        // the lottery tab lists the lottery template
        assertTrue(Screens.waitFor(() -> Screens.shows(page.getWindow().getDecorView(), "开业大吉幸运抽奖")));
        View item = NoticeActivityTest.row(h5, R.id.text_content, "甜品店新品宣传");
        item.performClick();
        Intent open = Screens.nextStarted(page);
        // Tapping the row opens the web page with from set to 1 and dataId 1004, the template
        // collected first.
        assertEquals(".activity.mymarketing.WebViewActivity", open.getComponent().getShortClassName());
        assertEquals("1", open.getStringExtra("from"));
        assertEquals("1004", open.getStringExtra("dataId"));

        // 编辑: pick the item and cancel its collection; the tab then shows it is empty
        Screens.pause();
        page.findViewById(R.id.btn_right).performClick();
        // Never true: the wait only lets the switch to edit mode finish before the title is read.
        Screens.waitFor(() -> false);
        assertEquals("完成", ((TextView) page.findViewById(R.id.btn_right)).getText().toString());
        View check = NoticeActivityTest.row(h5, R.id.text_content, "甜品店新品宣传").findViewById(R.id.check_select);
        assertEquals(View.VISIBLE, check.getVisibility());
        // Checking the row must reveal the cancel control found next.
        check.performClick();
        Screens.waitFor(() -> false);
        View cancel = page.findViewById(R.id.text_cancel_collect);
        assertNotNull(cancel);
        cancel.performClick();
        assertTrue(Screens.waitFor(() -> Screens.shows(h5.getRootView(), "你还未收藏模板")));
    }
}
