package com.belnevex.pro.hudongba.activity.templatebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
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

    public static List<String> titles(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.play_recy);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    public static View item(View page, String title) {
        titles(page);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.play_recy);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + title + " in " + titles(page));
    }

    @Test
    public void browsesLotteryTemplatesByTagAndOpensOne() throws Exception {
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
        issue.findViewById(R.id.lottery_layout).performClick();
        Intent next = Screens.settle(issue);
        assertEquals(PlayTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("playType"));

        PlayTypeActivity play = Robolectric.buildActivity(PlayTypeActivity.class, next).setup().get();
        assertEquals("抽奖", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        Screens.waitFor(() -> play.getSupportFragmentManager().getFragments().size() > 0
                && titles(play.getSupportFragmentManager().getFragments().get(0).getView()).size() == 3);
        View page = play.getSupportFragmentManager().getFragments().get(0).getView();
        // the first tile creates a new lottery, then the lottery templates of every industry
        assertEquals("[, 开业大吉幸运抽奖, 会员日大转盘]", titles(page).toString());

        // tag 节日营销 keeps only the template carrying it
        AdapterView<?> tags = (AdapterView<?>) page.findViewById(R.id.tag_list);
        Screens.waitFor(() -> tags.getAdapter().getCount() == 5);
        tags.performItemClick(null, 1, 0);
        Screens.waitFor(() -> titles(page).size() == 2);
        assertEquals("[, 会员日大转盘]", titles(page).toString());

        Screens.pause();
        item(page, "会员日大转盘").performClick();
        Intent web = Screens.settle(play);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        // logged out, the create tile asks for a login first
        Screens.pause();
        item(page, "").performClick();
        Intent login = Screens.settle(play);
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
