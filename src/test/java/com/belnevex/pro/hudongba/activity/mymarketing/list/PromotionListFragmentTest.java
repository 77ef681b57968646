/*
 * Covers two paths of the promotion list. One is a delete confirmed from an open manage dialog
 * that the server refuses; its reason must come back as a new prompt dialog. The other is paging:
 * twelve H5 promotions arrive as ten, then twelve after a pull-up. A login broadcast drops the
 * list back to page one, and the next pull-up fetches page two again.
 */
package com.belnevex.pro.hudongba.activity.mymarketing.list;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.request2.PromotionDetailRequest;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.activity.mymarketing.MyPromotions;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PromotionListFragmentTest {

    @Test
    public void aRefusedDeleteShowsTheReason() throws Exception {
        Screens.login("13930001601");
        // the activity goes away (deleted elsewhere) while its manage dialog is open: the server's reason is shown
        ShareSettingEntity gone = MyPromotions.h5("已在别处删除");
        RecyclerView list = MyPromotions.marketing("H5");
        MyPromotions.tap(list, "已在别处删除", R.id.text_manage);
        // Runs a PromotionDetailRequest for the promotion through MyPromotions.answer while the
        // dialog is open and before delete is tapped.
        MyPromotions.<String>answer(cb -> new PromotionDetailRequest().loadPromotion(gone.promotionId36, cb));
        DialogUtil2.dialog.findViewById(R.id.text_delete).performClick();
        DialogUtil2.dialog.findViewById(R.id.pop_sure).performClick();
        // The null check comes first, because DialogUtil2.dialog may be empty while the refused
        // delete is still in flight.
        assertTrue(Screens.waitFor(() -> DialogUtil2.dialog != null
                && "删除提示".equals(((TextView) DialogUtil2.dialog.findViewById(R.id.pop_title)).getText().toString())));
        assertEquals("活动不存在", ((TextView) DialogUtil2.dialog.findViewById(R.id.pop_content)).getText().toString());
    }

    @Test
    public void aPageOneReloadStartsPagingAgain() throws Exception {
        Screens.login("13930001602");
        for (int i = 0; i < 12; i++) {
            MyPromotions.h5("分页页面" + i);
        }
        RecyclerView list = MyPromotions.marketing("H5");
        // The test counts two adapter items that are not promotion rows, so the ten rows of page
        // one show as a count of 12.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() - 2 == 10));
        loadMore(list);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() - 2 == 12));
        // a login broadcast (as after a delete or a shelf change) reloads page 1 only
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("isLogin.action").putExtra("isLogin", "1"));
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() - 2 == 10));
        // the next pull-up asks for page 2 again, so the last two promotions show once more
        loadMore(list);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() - 2 == 12));
    }

    private static void loadMore(RecyclerView list) throws InterruptedException {
        // Scrolls to the last adapter item, the position a pull-up starts from.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The condition is never true, so this waits out the full timeout as a fixed pause for the
        // scroll to settle; the result is ignored.
        Screens.waitFor(() -> false);
        // Reports an idle scroll state to the list directly, which the test relies on to start
        // loading the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }
}
