/*
 * Tests the manual redeem-code screen reached from ScanActivity. A code typed into
 * RedeemCodeActivity is checked against the test backend and leads either to a prize write-off
 * page or to WriteOffActivity showing the reason. Valid codes come from a real join: a lottery
 * promotion with one prize is published for a logged-in user and joined through the backend, and
 * the joinSign it returns is the code. openFromScan and redeem are shared steps.
 */
package com.belnevex.pro.hudongba.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.JoinOptionEntity;
import app.api.service.entity.PrizeListEntity;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.mymarketing.LucyDrawWriteOffDetailActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WriteOffActivity;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RedeemCodeActivityTest {

    /** The redeem-code screen as ScanActivity's "核销码" button opens it. */
    static RedeemCodeActivity openFromScan() throws Exception {
        // openScan grants the camera permission first, so the scan screen opens without asking.
        ScanActivity scan = ScanActivityTest.openScan();
        // The button with id jeep_to_other starts RedeemCodeActivity; settle yields that Intent,
        // which builds the screen.
        scan.findViewById(R.id.jeep_to_other).performClick();
        return Robolectric.buildActivity(RedeemCodeActivity.class, Screens.settle(scan)).setup().get();
    }

    /**
     * Sets the code, taps confirm, and returns the Intent of the screen started next, or null when
     * none started.
     */
    static Intent redeem(RedeemCodeActivity page, String code) throws Exception {
        ((EditText) page.findViewById(R.id.edit_code)).setText(code);
        page.findViewById(R.id.btn_sure).performClick();
        return Screens.settle(page);
    }

    @Test
    public void writesOffAWonPrizeByItsRedeemCode() throws Exception {
        Screens.login("13940000002");
        CreationPartyEntity party = new CreationPartyEntity();
        party.title = "新年抽奖";
        // Same promotionType "3" as the lottery entry's playType. One prize with totalNum "1" is
        // added, and the join below wins it.
        party.promotionType = "3";
        party.openWay = "2";
        party.openLimit = "1";
        party.propertyList.add(new JoinOptionEntity("1", "姓名", "text"));
        party.propertyList.add(new JoinOptionEntity("1", "手机", "text"));
        PrizeListEntity prize = new PrizeListEntity();
        prize.name = "电影票";
        prize.totalNum = "1";
        prize.sendWay = "1";
        party.prizeList.add(prize);
        String joinSign = ScanActivityTest.ticket(Screens.publish(party), "李四", "13940000902");

        RedeemCodeActivity page = openFromScan();
        // Spaces around the code are trimmed before the check, and the field is cleared once the
        // code is accepted.
        Intent detail = redeem(page, " " + joinSign + " ");
        assertEquals(LucyDrawWriteOffDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("", ((EditText) page.findViewById(R.id.edit_code)).getText().toString());

        LucyDrawWriteOffDetailActivity prizePage = Robolectric.buildActivity(LucyDrawWriteOffDetailActivity.class, detail).setup().get();
        assertEquals("李四", ((TextView) prizePage.findViewById(R.id.text_name)).getText().toString());
        assertEquals("电影票", ((TextView) prizePage.findViewById(R.id.gift)).getText().toString());
        assertEquals("新年抽奖", ((TextView) prizePage.findViewById(R.id.activice_content)).getText().toString());
        Screens.pause();
        prizePage.findViewById(R.id.button_confirm).performClick();
        // The confirm request ends in a DialogUtil2 dialog; its sure button then finishes the
        // prize page.
        assertTrue(Screens.waitFor(() -> "核销成功！".equals(ScanActivityTest.dialogText())));
        DialogUtil2.dialog.findViewById(R.id.pop_sure).performClick();
        assertTrue(prizePage.isFinishing());
    }

    @Test
    public void refusesAnEmptyOrUnknownCode() throws Exception {
        Screens.login("13940000003");
        RedeemCodeActivity page = openFromScan();

        ((EditText) page.findViewById(R.id.edit_code)).setText("  ");
        // A code of spaces only counts as empty, giving a toast and no next screen.
        page.findViewById(R.id.btn_sure).performClick();
        assertTrue(ShadowToast.showedToast("兑换码不能为空"));
        assertNull(Screens.nextStarted(page));

        // An unknown code still opens a screen: WriteOffActivity with the server's reason.
        Intent failed = redeem(page, "abc");
        assertEquals(WriteOffActivity.class.getName(), failed.getComponent().getClassName());
        WriteOffActivity reason = Robolectric.buildActivity(WriteOffActivity.class, failed).setup().get();
        assertEquals("无效的核销码", ((TextView) reason.findViewById(R.id.write_off_msg)).getText().toString());
    }
}
