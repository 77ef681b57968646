/*
 * Exercises the find tab that MainActivity hosts as a local activity. findTab builds the main
 * screen, takes its current local activity as the find tab, and waits until the case list shows a
 * known title and the banner pager has children. tap pauses, clicks a view and returns the next
 * intent the find tab started, so each test reads its clicks as a sequence of intents. The tests
 * cover the feed's links, the gift popup raised by a broadcast, and the gift button after logging
 * in from the me tab.
 */
package com.belnevex.pro.hudongba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import com.belnevex.pro.hudongba.activity.templatebase.PlayDetailsActivity;
import com.belnevex.pro.hudongba.activity.templatebase.PlayTypeActivity;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class TabFindActivityTest {

    private static TabFindActivity findTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup, the current local activity is the find tab, the first tab shown.
        TabFindActivity find = (TabFindActivity) main.getLocalActivityManager().getCurrentActivity();
        Screens.waitFor(() -> Screens.findText(find.getWindow().getDecorView(), "火锅店开业引流") != null
                && ((ViewPager) find.findViewById(R.id.ad_vp)).getChildCount() > 0);
        return find;
    }

    private static Intent tap(TabFindActivity find, View view) throws InterruptedException {
        Screens.pause();
        view.performClick();
        return Screens.nextStarted(find);
    }

    @Test
    public void theHomeFeedOpensBannersTypesCasesAndThePlayTab() throws Exception {
        TabFindActivity find = findTab();
        String realm = AppTestRunner.backend().realm();
        ViewPager banners = find.findViewById(R.id.ad_vp);
        // Two indicator dots mean two banners; the pager's first child may hold either one, so the
        // url may end in /t/1001 or /t/1002.
        assertEquals(2, ((android.widget.LinearLayout) find.findViewById(R.id.ad_point)).getChildCount());
        Intent banner = tap(find, banners.getChildAt(0).findViewById(R.id.ad_iv));
        assertEquals(WebViewActivity.class.getName(), banner.getComponent().getClassName());
        assertTrue(banner.getStringExtra("url").equals(realm + "/t/1001") || banner.getStringExtra("url").equals(realm + "/t/1002"));

        // The three tiles map in order to playType 1, 2 and 3, each with type "1"; for example,
        // the lottery tile at index 2 gives playType "3".
        int[] tiles = {R.id.marketing_h5, R.id.marketing_apply, R.id.marketing_lottery};
        for (int i = 0; i < tiles.length; i++) {
            Intent type = tap(find, find.findViewById(tiles[i]));
            assertEquals(PlayTypeActivity.class.getName(), type.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), type.getStringExtra("playType"));
            assertEquals("1", type.getStringExtra("type"));
        }

        // Climbs from the title text up to the row view whose parent is the RecyclerView, and
        // clicks that row; it should open the case with exampleId "1".
        View item = Screens.findText(find.getWindow().getDecorView(), "火锅店开业引流");
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        Intent example = tap(find, item);
        assertEquals(PlayDetailsActivity.class.getName(), example.getComponent().getClassName());
        assertEquals("1", example.getStringExtra("exampleId"));

        RecyclerView list = find.findViewById(R.id.find_recy);
        // The jump button sits at the end of the list, so the list scrolls to its last item and
        // waits until the button is shown; the button reopens main on the play tab.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.waitFor(() -> find.findViewById(R.id.jump_bt) != null && find.findViewById(R.id.jump_bt).isShown());
        Intent play = tap(find, find.findViewById(R.id.jump_bt));
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("play_tab", play.getStringExtra("tab"));
    }

    @Test
    public void theGiftPopupAfterThePrivacyAgreement() throws Exception {
        TabFindActivity find = findTab();
        // A broadcast with isShowRedPackge "1" raises the gift dialog; tapping its image leads to
        // phone login with from "1" and stores "2" as the privacy packet state.
        find.sendBroadcast(new Intent("isShowRedPackge.action").putExtra("isShowRedPackge", "1"));
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog gift = ShadowDialog.getLatestDialog();
        gift.findViewById(R.id.hongbao_iv).performClick();
        Intent login = Screens.nextStarted(find);
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("from"));
        assertEquals("2", LoginUtils.getString(MainApplication.appContext, "SPNewUtil.privacy_packet", ""));

        // A second broadcast raises a new dialog, different from the first one; closing it leaves
        // the getGift button visible, and that button also leads to login.
        find.sendBroadcast(new Intent("isShowRedPackge.action").putExtra("isShowRedPackge", "1"));
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != gift);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_iv).performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.getGift).getVisibility());
        Intent again = tap(find, find.findViewById(R.id.getGift));
        assertEquals(PhoneLoginActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void aUserLoggedInOnTheMeTabWhoHasNotTakenTheGiftFindsItOnComingBack() throws Exception {
        // A splash launch is run to its next screen and destroyed before main is built, so main
        // does not start alongside a live splash.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.settle(splash.get());
        splash.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabFindActivity find = (TabFindActivity) main.getLocalActivityManager().getCurrentActivity();
        // Logs in while the me tab is current, then returns to the recommend tab.
        main.findViewById(R.id.radio_mine).performClick();
        Screens.login("13910000001");
        main.findViewById(R.id.radio_recommend).performClick();
        // waitFor returns whether the gift button became visible in time; once the user is logged
        // in, the button opens the backend's /gift page instead of login.
        assertTrue(Screens.waitFor(() -> find.findViewById(R.id.getGift).getVisibility() == View.VISIBLE));
        Intent gift = tap(find, find.findViewById(R.id.getGift));
        assertEquals(WebViewActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals(AppTestRunner.backend().realm() + "/gift", gift.getStringExtra("url"));
    }
}
