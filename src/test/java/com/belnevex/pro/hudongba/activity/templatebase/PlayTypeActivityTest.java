/*
 * Shared helpers read template cards out of a RecyclerView, and a test walks from IssueActivity's
 * lottery entry into PlayTypeActivity. cards forces a measure and layout at 720 by 5000 pixels so
 * the items are laid out without scrolling, then treats each child holding an R.id.title view as a
 * card. titles and item are built on cards and are reused by the Play tab and zone tests. The test
 * checks the create tile, tag filtering, opening a template, and the login request made while
 * logged out.
 */
package com.belnevex.pro.hudongba.activity.templatebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.IssueActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.activity.personalcenter.PhoneLoginActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PlayTypeActivityTest {

    /** The titles of the template cards the list (R.id.play_recy unless named) shows, laid out tall. */
    public static List<String> titles(View page) {
        return titles(page, R.id.play_recy);
    }

    /**
     * Titles come in child order; a card whose title text is empty, such as the create tile, gives
     * an empty string.
     */
    public static List<String> titles(View page, int listId) {
        List<String> titles = new ArrayList<>();
        for (View card : cards(page, listId)) {
            titles.add(((TextView) card.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Children without an R.id.title view, such as headers or footers, are skipped. Only children
     * the RecyclerView actually laid out count, so cards beyond 5000 pixels of height would not be
     * returned.
     */
    static List<View> cards(View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        // Measuring with EXACTLY specs and calling layout by hand makes the RecyclerView bind and
        // place its items without waiting for a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.title) != null) {
                cards.add(list.getChildAt(i));
            }
        }
        return cards;
    }

    public static View item(View page, String title) {
        return item(page, R.id.play_recy, title);
    }

    /**
     * Returns the first card whose title equals the text exactly. When none matches, the
     * AssertionError lists the titles that were found.
     */
    public static View item(View page, int listId, String title) {
        for (View card : cards(page, listId)) {
            if (((TextView) card.findViewById(R.id.title)).getText().toString().equals(title)) {
                return card;
            }
        }
        throw new AssertionError("no item " + title + " in " + titles(page, listId));
    }

    @Test
    public void browsesLotteryTemplatesByTagAndOpensOne() throws Exception {
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
        issue.findViewById(R.id.lottery_layout).performClick();
        // The lottery entry starts PlayTypeActivity with the string extra playType "3".
        Intent next = Screens.settle(issue);
        assertEquals(PlayTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("playType"));

        PlayTypeActivity play = Robolectric.buildActivity(PlayTypeActivity.class, next).setup().get();
        assertEquals("抽奖", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        // Three cards are expected: the create tile plus the two lottery templates.
        Screens.waitFor(() -> play.getSupportFragmentManager().getFragments().size() > 0
                && titles(play.getSupportFragmentManager().getFragments().get(0).getView()).size() == 3);
        View page = play.getSupportFragmentManager().getFragments().get(0).getView();
        // the first tile creates a new lottery, then the lottery templates of every industry
        assertEquals("[, 开业大吉幸运抽奖, 会员日大转盘]", titles(page).toString());
        // The create tile's title is empty, so item(page, "") finds it. It must show its create
        // label and never the text "null", while a template card shows its own name and not that
        // label.
        assertTrue(Screens.shows(item(page, ""), "创建抽奖活动") && !Screens.shows(item(page, ""), "null"));
        assertTrue(Screens.shows(item(page, "会员日大转盘"), "会员日大转盘") && !Screens.shows(item(page, "会员日大转盘"), "创建抽奖活动"));

        // tag 节日营销 keeps only the template carrying it
        AdapterView<?> tags = (AdapterView<?>) page.findViewById(R.id.tag_list);
        Screens.waitFor(() -> tags.getAdapter().getCount() == 5);
        tags.performItemClick(null, 1, 0);
        Screens.waitFor(() -> titles(page).size() == 2);
        // The create tile stays first after filtering; only the template cards change.
        assertEquals("[, 会员日大转盘]", titles(page).toString());

        Screens.pause();
        // A template card here also opens in WebViewActivity, as on the Play tab.
        item(page, "会员日大转盘").performClick();
        Intent web = Screens.settle(play);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        // logged out, the create tile asks for a login first
        Screens.pause();
        // No login happens anywhere in this test, so the create tile leads to PhoneLoginActivity.
        item(page, "").performClick();
        Intent login = Screens.settle(play);
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
