package com.belnevex.pro.hudongba.activity.mymarketing.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.mymarketing.MyPromotions;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat is not installed here: the share fetches its data (2206) and ends at the SDK's "installed?" check. */
@RunWith(AppTestRunner.class)
public class ShareToWeChatTest {

    @Test
    public void sharesToWeChatFriendsAsFarAsWeChatIsThere() throws Exception {
        Screens.login("13930000901");
        ShareSettingEntity lottery = MyPromotions.lottery("分享抽奖", 3, 1);

        RecyclerView list = MyPromotions.marketing("抽奖");
        MyPromotions.tap(list, "分享抽奖", R.id.text_share);
        int toasts = ShadowToast.shownToastCount();
        DialogUtil2.dialog.findViewById(R.id.text_wechat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.showedToast(""));

        // the same from the activity's page
        MyPromotions.tap(list, "分享抽奖", R.id.image_pic);
        Intent open = MyPromotions.started(list);
        assertEquals("5", open.getStringExtra("from"));
        assertEquals(lottery.promotionId36, open.getStringExtra("promotionId36"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        web.findViewById(R.id.share_button).performClick();
        toasts = ShadowToast.shownToastCount();
        DialogUtil2.dialog.findViewById(R.id.text_wechat).performClick();
        assertFalse(DialogUtil2.dialog != null && DialogUtil2.dialog.isShowing());
        int before = toasts;
        assertTrue(Screens.waitFor(() -> ShadowToast.shownToastCount() > before));
    }
}
