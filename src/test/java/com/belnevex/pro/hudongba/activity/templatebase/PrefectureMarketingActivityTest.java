/*
 * Tests PrefectureMarketingActivity, which lists the items of a marketing zone chosen by its
 * adCode extra and titled by its title extra. The list mixes cases, other zones and tags. A case
 * opens PlayDetailsActivity with its exampleId, a zone reloads list and title in place, and a tag
 * opens MainActivity on the Play tab, which then shows only that tag's templates. Card lookups
 * reuse PlayTypeActivityTest's helpers on the window's decor view with the list id
 * R.id.prefecture_recy.
 */
package com.belnevex.pro.hudongba.activity.templatebase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.TabPlayActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PrefectureMarketingActivityTest {

    static List<String> names(PrefectureMarketingActivity a) {
        // The decor view is the window's root, so the list is found wherever the layout puts it.
        return PlayTypeActivityTest.titles(a.getWindow().getDecorView(), R.id.prefecture_recy);
    }

    static void tap(PrefectureMarketingActivity a, String name) throws Exception {
        Screens.pause();
        PlayTypeActivityTest.item(a.getWindow().getDecorView(), R.id.prefecture_recy, name).performClick();
    }

    @Test
    public void opensACaseOrAnotherZone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrefectureMarketingActivity.class)
                .putExtra("adCode", "zq").putExtra("title", "营销专区");
        PrefectureMarketingActivity a = Robolectric.buildActivity(PrefectureMarketingActivity.class, intent).setup().get();
        assertEquals("营销专区", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // In this backend the zone zq holds four items: two cases, one tag and one zone.
        Screens.waitFor(() -> names(a).size() == 4);
        assertEquals("[火锅店开业引流, 会员日大转盘, 节日营销, 招生专区]", names(a).toString());

        tap(a, "火锅店开业引流");
        Intent detail = Screens.settle(a);
        assertEquals(PlayDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The case's id reaches the detail page as the string extra exampleId.
        assertEquals("1", detail.getStringExtra("exampleId"));

        // another zone replaces the list and the title
        tap(a, "招生专区");
        // The test waits for the list to shrink to the new zone's single item; the title must
        // change to the tapped zone's name as well.
        Screens.waitFor(() -> names(a).size() == 1);
        assertEquals("[试听课免费报名]", names(a).toString());
        assertEquals("招生专区", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void opensThePlayTabFilteredByTag() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrefectureMarketingActivity.class)
                .putExtra("adCode", "zq").putExtra("title", "营销专区");
        PrefectureMarketingActivity a = Robolectric.buildActivity(PrefectureMarketingActivity.class, intent).setup().get();
        Screens.waitFor(() -> names(a).size() == 4);
        tap(a, "节日营销");
        Intent main = Screens.settle(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The tab extra tells MainActivity to show the Play tab.
        assertEquals("play_tab", main.getStringExtra("tab"));

        // the Play tab then shows the templates of tag 节日营销 only
        org.robolectric.android.controller.ActivityController<TabPlayActivity> tab = Robolectric.buildActivity(TabPlayActivity.class).setup();
        // A TabPlayActivity built afterwards shows only the chosen tag's two templates, with no
        // tap on its own tag list.
        TabPlayActivity play = tab.get();
        Screens.waitFor(() -> play.getSupportFragmentManager().getFragments().size() > 0
                && PlayTypeActivityTest.titles(PlayTemplateFragment2Test.page(play, 0)).size() == 2);
        assertEquals("[会员日大转盘, 甜品店新品宣传]", PlayTypeActivityTest.titles(PlayTemplateFragment2Test.page(play, 0)).toString());
        // Clears the sticky events left behind, so a later test's Play tab does not start
        // filtered.
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        tab.destroy();
    }
}
