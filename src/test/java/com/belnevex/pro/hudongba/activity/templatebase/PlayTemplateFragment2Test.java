package com.belnevex.pro.hudongba.activity.templatebase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.TabPlayActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PlayTemplateFragment2Test {

    static View page(TabPlayActivity play, int index) {
        return play.getSupportFragmentManager().getFragments().get(index).getView();
    }

    @Test
    public void browsesEveryTemplateByTagInThePlayTab() throws Exception {
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        org.robolectric.android.controller.ActivityController<TabPlayActivity> tab = Robolectric.buildActivity(TabPlayActivity.class).setup();
        TabPlayActivity play = tab.get();
        Screens.waitFor(() -> play.getSupportFragmentManager().getFragments().size() > 0
                && PlayTypeActivityTest.titles(page(play, 0)).size() == 4);
        View page = page(play, 0);
        assertEquals("[开业大吉幸运抽奖, 试听课免费报名, 会员日大转盘, 甜品店新品宣传]", PlayTypeActivityTest.titles(page).toString());

        AdapterView<?> tags = (AdapterView<?>) page.findViewById(R.id.tag_list);
        Screens.waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 5);
        tags.performItemClick(null, 1, 0);
        Screens.waitFor(() -> PlayTypeActivityTest.titles(page).size() == 2);
        assertEquals("[会员日大转盘, 甜品店新品宣传]", PlayTypeActivityTest.titles(page).toString());

        Screens.pause();
        PlayTypeActivityTest.item(page, "甜品店新品宣传").performClick();
        Intent web = Screens.settle(play);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        tab.destroy();
    }
}
