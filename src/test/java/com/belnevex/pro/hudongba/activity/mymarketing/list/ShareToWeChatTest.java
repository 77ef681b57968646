/*
 * Creates a lottery promotion and taps the WeChat button in its share dialog. It expects a
 * progress dialog that closes after the share data arrives, plus at least one new toast, because
 * WeChat is absent.
 */
package com.belnevex.pro.hudongba.activity.mymarketing.list;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.activity.mymarketing.MyPromotions;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat is not installed here: the share fetches its data (2206) and ends at the SDK's "installed?" check. */
@RunWith(AppTestRunner.class)
public class ShareToWeChatTest {

    @Test
    public void sharesToWeChatFriendsAsFarAsWeChatIsThere() throws Exception {
        Screens.login("13930000901");
        MyPromotions.lottery("分享抽奖", 3, 1);

        RecyclerView list = MyPromotions.marketing("抽奖");
        MyPromotions.tap(list, "分享抽奖", R.id.text_share);
        // Counted before the tap so that the later check sees only toasts raised by this share.
        int toasts = ShadowToast.shownToastCount();
        DialogUtil2.dialog.findViewById(R.id.text_wechat).performClick();
        // A dialog is up as soon as the share starts fetching.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog has to close on its own once the fetch ends, or waitFor returns false.
        assertTrue(Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.showedToast(""));
    }
}
