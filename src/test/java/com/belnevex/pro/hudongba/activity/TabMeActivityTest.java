/*
 * Checks the me tab for a logged-in user whose counts come from data prepared through the backend:
 * one ticket to a published sign-up event and one invited friend. text reads a TextView by id. tap
 * pauses, clicks a view and returns the next intent started. target gives the started screen's
 * short class name, which is relative to the app package. The test asserts the shown counts first,
 * then walks the tab's entries to the screens they open.
 */
package com.belnevex.pro.hudongba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.zxing.ScanActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class TabMeActivityTest {

    static String text(TabMeActivity me, int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }

    static Intent tap(TabMeActivity me, int id) throws InterruptedException {
        Screens.pause();
        me.findViewById(id).performClick();
        return Screens.nextStarted(me);
    }

    static String target(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    /** A friend registers through the user's invitation page; the user earns the invitation coins. */
    public static void inviteFriend(String mobile) throws Exception {
        // Posts the invitation page twice for the same mobile, the second time with the SMS code
        // the backend issued for that number; the path holds the current user's id, so a login
        // must come first.
        Screens.postPage("/invite/" + AppStore.getUserId(), "mobile", mobile);
        Screens.postPage("/invite/" + AppStore.getUserId(), "mobile", mobile, "code", AppTestRunner.backend().smsCode(mobile));
    }

    @Test
    public void showsTheLoggedInUsersCentre() throws Exception {
        Screens.login("13940000010");
        ScanActivityTest.ticket(ScanActivityTest.publishSignUp("亲子手工课", "2"), "赵六", "13940000910");
        inviteFriend("13940000911");

        TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
        // Waits for joined "1", coins "10" and a count of "3"; waitFor returns whether all three
        // showed in time.
        assertTrue(Screens.waitFor(() -> text(me, R.id.text_join).equals("1") && text(me, R.id.my_hudou_num).equals("10")
                && text(me, R.id.tv_praise_comment_count1).equals("3")));
        assertEquals("用户0010", text(me, R.id.login_tv));
        assertEquals("未认证", text(me, R.id.tv_auth_state));
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_praise_comment_count1).getVisibility());

        Intent notice = tap(me, R.id.notice);
        assertEquals(".activity.personalcenter.NoticeActivity", target(notice));
        // The notice screen receives that same count of 3 as its allCount extra.
        assertEquals(3, notice.getIntExtra("allCount", 0));
        Intent scan = tap(me, R.id.scan_image);
        assertEquals(".zxing.ScanActivity", target(scan));
        assertEquals("tabHome", scan.getStringExtra("from"));
        // The two arrays pair up by index, each view id with the screen it opens under
        // activity.personalcenter; the screen names are compared exactly as written.
        int[] items = {R.id.my_wallet_layout, R.id.my_hudou_layout, R.id.text_my_collect, R.id.bought_template,
                R.id.contact_service, R.id.image_setting, R.id.image_head};
        String[] screens = {"MyWalletctivity", "MyHuDouActivity", "MyCollectionActivity", "PurchasedTemplateActivity",
                "ContactServiceActivity", "SettingActivity", "ChangeUserInfoActivity"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(".activity.personalcenter." + screens[i], target(tap(me, items[i])));
        }
    }
}
