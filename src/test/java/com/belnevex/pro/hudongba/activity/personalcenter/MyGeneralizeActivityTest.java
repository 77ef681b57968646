/*
 * Tests the promotion centre's figures and links. After the user publishes a sign-up event and
 * invites one friend, the page must count one invited person and show no withdrawal. It must also
 * list the event's link, copy that link to the clipboard on tap, and open the bill page for
 * account type 3.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.TabMeActivityTest;
import com.belnevex.pro.hudongba.zxing.ScanActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The promotion centre: nothing in the app starts it, so it is started directly. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h900dp")
public class MyGeneralizeActivityTest {

    @Test
    public void showsPromotionTotalsAndCopiesALink() throws Exception {
        Screens.login("13940000120");
        String id = ScanActivityTest.publishSignUp("会员招募", "2");
        TabMeActivityTest.inviteFriend("13940000921");

        MyGeneralizeActivity page = Robolectric.buildActivity(MyGeneralizeActivity.class).setup().get();
        // The count must read 1, for the one friend invited above.
        assertTrue(Screens.waitFor(() -> ((TextView) page.findViewById(R.id.people_num_tv)).getText().toString().equals("1")));
        assertEquals("0", ((TextView) page.findViewById(R.id.withdrawal_num)).getText().toString());
        // The listed link is the backend realm, then /p/ and the id returned when the event was
        // published.
        String url = AppTestRunner.backend().realm() + "/p/" + id;
        RecyclerView list = page.findViewById(R.id.generalize_list);
        assertTrue(Screens.waitFor(() -> NoticeActivityTest.row(list, R.id.tv_generalize_url, url) != null));
        assertEquals(View.VISIBLE, page.findViewById(R.id.float_dialog_iv).getVisibility());

        NoticeActivityTest.row(list, R.id.tv_generalize_url, url).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the row puts exactly the link text into the first item of the primary clip.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page.findViewById(R.id.my_bill).performClick();
        // The bill button starts a page whose url extra holds the bill address.
        assertEquals(AppTestRunner.backend().realm() + "/mybill?accountType=3", Screens.nextStarted(page).getStringExtra("url"));
    }
}
