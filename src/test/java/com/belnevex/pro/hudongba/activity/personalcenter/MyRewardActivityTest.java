/*
 * Covers the invitation reward list: its empty text before any invite, one row per invited friend
 * with that friend's coins, the invite sheet opened from the title bar, and a second page loaded
 * when the list is scrolled to its end. Each test logs in with its own number, so the rewards it
 * sees are only those its own invites created.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.TabMeActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MyRewardActivityTest {

    @Test
    public void listsInvitedFriendsAndTheirCoins() throws Exception {
        Screens.login("13940000080");
        MyRewardActivity empty = Robolectric.buildActivity(MyRewardActivity.class).setup().get();
        // A fresh login has invited nobody, so the page shows only the empty-list text.
        assertTrue(Screens.waitFor(() -> Screens.shows(empty.getWindow().getDecorView(), "暂无邀请奖励")));

        TabMeActivityTest.inviteFriend("13940000981");
        // A new page is built after the invite, because the first one loaded its list before the
        // friend existed.
        MyRewardActivity page = Robolectric.buildActivity(MyRewardActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> NoticeActivityTest.row(list, R.id.text_name, "用户0981") != null));
        // The friend's row shows the reward as a star followed by the count, here 10 for one
        // invite.
        assertEquals("*10", ((TextView) NoticeActivityTest.row(list, R.id.text_name, "用户0981").findViewById(R.id.reward_num)).getText().toString());

        // 邀请好友: the invite sheet without its "my reward" entry; 朋友圈 opens the invitation poster
        page.findViewById(R.id.btn_title_bar_skip).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.my_reward).getVisibility());
        Screens.pause();
        sheet.findViewById(R.id.friend).performClick();
        assertEquals(".activity.personalcenter.CreateWechatMomentsActivity", Screens.nextStarted(page).getComponent().getShortClassName());
    }

    @Test
    public void theNextPageOfRewardsIsAddedBelowTheFirst() throws Exception {
        Screens.login("13940000081");
        for (int i = 0; i < 11; i++) {
            TabMeActivityTest.inviteFriend("139400009" + (50 + i));
        }
        MyRewardActivity page = Robolectric.buildActivity(MyRewardActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Eleven invites are more than one page; the first load is expected to bring at least 10
        // rows.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() >= 10));
        int firstPage = list.getAdapter().getItemCount();
        list.scrollToPosition(firstPage - 1);
        Screens.waitFor(() -> false);
        // The idle state is sent by hand after the scroll has settled, so whatever listens for the
        // end of a scroll runs with the last row in view.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Eleven invites and a first page of 10 rows leave exactly one more row for the next page:
        // 10 becomes 11.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == firstPage + 1));
    }
}
