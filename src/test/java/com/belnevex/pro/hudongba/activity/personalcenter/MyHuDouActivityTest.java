/*
 * Checks the coin screen of a user who has invited one friend: the coin total, the given and
 * recharged counts, and the web pages its two buttons open. The test expects that one invite to
 * yield 10 given coins and no recharged ones, so the page is built only after the invite.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.TabMeActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MyHuDouActivityTest {

    /**
     * Reads the text shown by the TextView with this id on the page; the cast fails if the id
     * names another kind of view.
     */
    static String text(MyHuDouActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCoinsAndOpensRecordsAndRecharge() throws Exception {
        Screens.login("13940000110");
        TabMeActivityTest.inviteFriend("13940000912");
        MyHuDouActivity page = Robolectric.buildActivity(MyHuDouActivity.class).setup().get();
        // The count arrives asynchronously, so only the total is polled until it reads 10; the two
        // sub-counts are then expected to be filled by the same response.
        assertTrue(Screens.waitFor(() -> text(page, R.id.hudou_num).equals("10")));
        assertEquals("赠送豆10", text(page, R.id.give_dou));
        assertEquals("充值豆0", text(page, R.id.recharge_dou));

        page.findViewById(R.id.deal_record).performClick();
        assertEquals(AppTestRunner.backend().realm() + "/record", Screens.nextStarted(page).getStringExtra("url"));
        page.findViewById(R.id.recharge_bt).performClick();
        assertEquals(AppTestRunner.backend().realm() + "/chargeconfirm", Screens.nextStarted(page).getStringExtra("url"));
    }
}
