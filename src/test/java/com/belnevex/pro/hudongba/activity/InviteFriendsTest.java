/*
 * Tests the invite sheet of TabMeActivity: openSheet clicks the invite entry and returns the
 * newest dialog, and tap clicks one sheet entry and names the screen it starts. Logged in, the
 * entries open the rewards and poster screens; logged out, they open phone login.
 */
package com.belnevex.pro.hudongba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Me → 邀请好友: the invite sheet's rewards page, invite link share and moments poster. */
@RunWith(AppTestRunner.class)
public class InviteFriendsTest {

    static Dialog openSheet(TabMeActivity me) throws InterruptedException {
        // Keeps clicks at least 550 ms apart so the app accepts them.
        Screens.pause();
        me.findViewById(R.id.invite_friends).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String tap(TabMeActivity me, Dialog sheet, int id) throws InterruptedException {
        Screens.pause();
        sheet.findViewById(id).performClick();
        Intent next = Screens.settle(me);
        // The short class name is relative to the package, for example
        // ".activity.personalcenter.MyRewardActivity"; null when no screen starts within settle's
        // wait of about 6 s.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void inviteSheetLeadsToRewardsShareAndPoster() throws Exception {
        // Screens.login returns only after the app holds a user id.
        Screens.login("13940000090");
        TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
        Dialog sheet = openSheet(me);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.my_reward).getVisibility());
        assertEquals(".activity.personalcenter.MyRewardActivity", tap(me, sheet, R.id.my_reward));
        assertEquals(".activity.personalcenter.CreateWechatMomentsActivity", tap(me, sheet, R.id.friend));
        // the link share asks 2805 and hands it to WeChat, which is not installed here: no screen opens
        assertNull(tap(me, sheet, R.id.wechat));
    }

    @Test
    public void loggedOutSheetSendsToLogin() throws Exception {
        TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
        Dialog sheet = openSheet(me);
        assertEquals(".activity.personalcenter.PhoneLoginActivity", tap(me, sheet, R.id.my_reward));
        assertEquals(".activity.personalcenter.PhoneLoginActivity", tap(me, sheet, R.id.wechat));
    }
}
