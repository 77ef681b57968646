/*
 * Tests the notice list: loading page by page, opening one notice and marking it read, marking all
 * notices read through a confirm dialog, and the case where nothing is left unread. The unread
 * badge is read from a freshly built TabMeActivity, so it reflects the counts fetched again after
 * the change. The row helper is also used by other tests of this package to find a list row by its
 * title.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.TabMeActivity;
import com.belnevex.pro.hudongba.zxing.ScanActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class NoticeActivityTest {

    /** The row of the list whose title reads so. */
    static View row(RecyclerView list, int titleId, String title) {
        // Only rows currently attached as children are searched, so a row scrolled out of view is
        // not found and null comes back; when titles repeat, the first attached match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(titleId);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Builds a new Me tab so its counts are fetched again, waits, and returns the badge text, or
     * an empty string when the badge is not visible.
     */
    static String unreadBadge() throws InterruptedException {
        TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
        // The condition never holds, so this call serves only as a wait; its result is ignored.
        Screens.waitFor(() -> false);
        TextView badge = me.findViewById(R.id.tv_praise_comment_count1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void readsNoticesPageByPageAndMarksThemRead() throws Exception {
        Screens.login("13940000020");
        // One sign-up activity with eleven tickets gives eleven sign-up notices; together with the
        // one welcome notice that makes the 12 passed as allCount.
        String id = ScanActivityTest.publishSignUp("插花沙龙", "2");
        for (int i = 0; i < 11; i++) {
            ScanActivityTest.ticket(id, "客户" + i, "139400009" + (20 + i));
        }
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtra("allCount", 12)).setup().get();
        RecyclerView list = page.findViewById(R.id.listView);
        // Waits for a full first page that includes at least one sign-up notice row.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() >= 10 && row(list, R.id.party_title, "新的报名") != null));
        int firstPage = list.getAdapter().getItemCount();

        // a tap opens the notice and marks it read
        View first = row(list, R.id.party_title, "新的报名");
        // Before the tap the red dot marks the notice as unread.
        assertEquals(View.VISIBLE, first.findViewById(R.id.party_notice_red).getVisibility());
        first.performClick();
        Screens.waitFor(() -> false);
        View opened = row(list, R.id.party_title, "新的报名");
        assertEquals(View.VISIBLE, opened.findViewById(R.id.party_content).getVisibility());
        // The first sign-up row found is the newest one, 客户10, from the last ticket of the loop (i
        // = 10).
        assertTrue(((TextView) opened.findViewById(R.id.party_content)).getText().toString().startsWith("客户10报名了您的活动「插花沙龙」"));
        assertEquals(View.GONE, opened.findViewById(R.id.party_notice_red).getVisibility());
        opened.findViewById(R.id.check_details).performClick();
        assertEquals(".activity.mymarketing.WebViewActivity", Screens.nextStarted(page).getComponent().getShortClassName());

        // the end of the list loads the next page
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.waitFor(() -> false);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Twelve notices with a first page of 10 leave 2 for the next page.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == firstPage + 2));

        // "全部已读" asks, then marks every notice read on the server
        page.findViewById(R.id.btn_title_bar_skip).performClick();
        // Confirms the mark-all dialog; the badge is then read from a new Me tab, so an empty
        // result reflects the server's count and not just this list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_findpsw_email_sure).performClick();
        Screens.waitFor(() -> false);
        assertEquals("", unreadBadge());
    }

    @Test
    public void markAllReadWithNothingUnreadSaysSo() throws Exception {
        Screens.login("13940000021");
        // the one welcome notice, read by a tap: nothing is left to mark
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtra("allCount", 1)).setup().get();
        RecyclerView list = page.findViewById(R.id.listView);
        // The new account has only the welcome notice; opening it leaves no unread notice behind.
        assertTrue(Screens.waitFor(() -> row(list, R.id.party_title, "欢迎加入") != null));
        row(list, R.id.party_title, "欢迎加入").performClick();
        Screens.waitFor(() -> false);
        page.findViewById(R.id.btn_title_bar_skip).performClick();
        // With nothing unread, the dialog that appears carries the no-unread text.
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有未读消息"));
        assertEquals("", unreadBadge());
    }
}
