/*
 * Checks the wallet page of a user with no earnings: all three money fields read 0.00, and the
 * withdraw and bill buttons each start WebViewActivity on a page under the backend's realm.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MyWalletctivityTest {

    /**
     * Text of the TextView with this id on the wallet page; the cast fails if the id names another
     * kind of view.
     */
    static String text(MyWalletctivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMoneyAndOpensWithdrawAndBills() throws Exception {
        Screens.login("13940000100");
        MyWalletctivity page = Robolectric.buildActivity(MyWalletctivity.class).setup().get();
        // nothing earned yet: the server's "0" reads 0.00
        assertTrue(Screens.waitFor(() -> text(page, R.id.withdraw_money).equals("0.00")));
        assertEquals("0.00", text(page, R.id.all_earning_num));
        assertEquals("0.00", text(page, R.id.yet_withdraw));

        page.findViewById(R.id.withdraw).performClick();
        Intent withdraw = Screens.nextStarted(page);
        // The withdraw intent is checked for its target activity as well as its url; the bill
        // intent is checked only for its url.
        assertEquals(".activity.mymarketing.WebViewActivity", withdraw.getComponent().getShortClassName());
        assertEquals(AppTestRunner.backend().realm() + "/withdraw", withdraw.getStringExtra("url"));
        page.findViewById(R.id.my_bill).performClick();
        assertEquals(AppTestRunner.backend().realm() + "/mybill", Screens.nextStarted(page).getStringExtra("url"));
    }
}
