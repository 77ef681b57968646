/*
 * Checks the marketing tab's lists of the user's own activities. After login, the test publishes
 * twelve H5 activities, one sign-up and one lottery through MyPromotions, then reads the titles
 * each list shows. The H5 list is checked for a first page of ten with the newest first, for
 * loading the next page at the end, and for a pull-down that reloads page one. The other two kinds
 * are each checked under their own pager tab.
 */
package com.belnevex.pro.hudongba.activity;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.activity.mymarketing.MyPromotions;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class TabMyMarketingActivityTest {

    @Test
    public void listsMyActivitiesByKindWithPaging() throws Exception {
        Screens.login("13930000101");
        for (int i = 1; i <= 12; i++) {
            MyPromotions.h5("H5活动" + i);
        }
        MyPromotions.signUp("报名活动A");
        MyPromotions.lottery("抽奖活动A", 5, 1);

        TabMyMarketingActivity tab = Robolectric.buildActivity(TabMyMarketingActivity.class).setup().get();
        RecyclerView h5 = tab.findViewById(R.id.marketing_h5_recyclerView);
        // An adapter count above two marks the first page's arrival; that page holds 10 titles,
        // newest first, so "H5活动12" is on top.
        Screens.waitFor(() -> h5.getAdapter().getItemCount() > 2);
        List<String> titles = MyPromotions.titles(h5);
        assertEquals(10, titles.size());
        assertEquals("H5活动12", titles.get(0));

        // scrolling to the end loads page 2
        h5.scrollToPosition(0);
        // The wait's condition holds at once, so it only gives the scroll a turn to run before the
        // smooth scroll to the end starts.
        Screens.waitFor(() -> true);
        h5.smoothScrollToPosition(h5.getAdapter().getItemCount() - 1);
        // A count above 13 shows that page 2 was appended; all 12 titles are then listed, with the
        // oldest, "H5活动1", last.
        Screens.waitFor(() -> h5.getAdapter().getItemCount() > 13);
        titles = MyPromotions.titles(h5);
        assertEquals(12, titles.size());
        assertEquals("H5活动1", titles.get(11));

        // pulling down reloads page 1 with what was published meanwhile
        MyPromotions.h5("H5活动13");
        h5.scrollToPosition(0);
        Screens.waitFor(() -> true);
        // A drag from y 100 down to 600 in steps of 20, all with one timestamp, makes the
        // pull-down gesture; the wait that never succeeds gives the reload its full time.
        long t = android.os.SystemClock.uptimeMillis();
        h5.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 600; y += 20) {
            h5.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        h5.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
        Screens.waitFor(() -> false);
        titles = MyPromotions.titles(h5);
        assertEquals("H5活动13", titles.get(0));

        // the other two kinds, each under its own tab
        ((View) MyPromotions.withText(tab.findViewById(R.id.tabs), "报名").getParent()).performClick();
        Screens.waitFor(() -> true);
        assertEquals(1, ((android.support.v4.view.ViewPager) tab.findViewById(R.id.vp_home)).getCurrentItem());
        assertEquals(Arrays.asList("报名活动A"), MyPromotions.titles(tab.findViewById(R.id.marketing_signUp_recyclerView)));
        ((View) MyPromotions.withText(tab.findViewById(R.id.tabs), "抽奖").getParent()).performClick();
        Screens.waitFor(() -> true);
        assertEquals(2, ((android.support.v4.view.ViewPager) tab.findViewById(R.id.vp_home)).getCurrentItem());
        assertEquals(Arrays.asList("抽奖活动A"), MyPromotions.titles(tab.findViewById(R.id.marketing_luckDraw_recyclerView)));
    }
}
