/*
 * Checks the play tab's templates by industry tab and by tag. page reads the activity's private
 * fragments list by reflection and returns the view of the fragment at the pager's current item.
 * shows is true only when every given text is found on that page, so it is true when no texts are
 * given. The test opens the play tab through main, switches to the education tab, then filters
 * that page by entries of its tag list.
 */
package com.belnevex.pro.hudongba.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class TabPlayActivityTest {

    private static View page(TabPlayActivity play) {
        List<Fragment> fragments = ReflectionHelpers.getField(play, "fragments");
        return fragments.get(((ViewPager) play.findViewById(R.id.vp_home)).getCurrentItem()).getView();
    }

    private static boolean shows(TabPlayActivity play, String... texts) {
        for (String text : texts) {
            if (Screens.findText(page(play), text) == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void templatesByIndustryAndTag() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_shop).performClick();
        TabPlayActivity play = (TabPlayActivity) main.getLocalActivityManager().getCurrentActivity();
        Screens.waitFor(() -> Screens.findText(play.findViewById(R.id.tabs), "教育培训") != null
                && shows(play, "全部", "开业活动", "开业大吉幸运抽奖", "试听课免费报名", "甜品店新品宣传"));
        for (String tab : new String[] {"热门", "餐饮美食", "教育培训", "美容美发"}) {
            assertNotNull(tab, Screens.findText(play.findViewById(R.id.tabs), tab));
        }
        assertTrue(shows(play, "全部", "节日营销", "开业活动", "会员拉新", "店庆促销", "开业大吉幸运抽奖", "试听课免费报名"));

        View tab = Screens.findText(play.findViewById(R.id.tabs), "教育培训");
        // Climbs from the tab's label to its first ancestor with a click listener, and clicks that
        // ancestor.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // The education tab is pager item 2; its page shows its own tags and trial lesson
        // template, and no longer the opening lottery template.
        Screens.waitFor(() -> ((ViewPager) play.findViewById(R.id.vp_home)).getCurrentItem() == 2 && shows(play, "试听课免费报名"));
        assertTrue(shows(play, "少儿英语", "艺术培训", "试听课免费报名"));
        assertNull(Screens.findText(page(play), "开业大吉幸运抽奖"));

        AdapterView<?> tags = page(play).findViewById(R.id.tag_list);
        // Tag position 2 hides the trial lesson template and position 3 shows it again;
        // performItemClick is called with no view and id 0.
        tags.performItemClick(null, 2, 0);
        Screens.waitFor(() -> !shows(play, "试听课免费报名"));
        assertNull(Screens.findText(page(play), "试听课免费报名"));
        tags.performItemClick(null, 3, 0);
        Screens.waitFor(() -> shows(play, "试听课免费报名"));
        assertTrue(shows(play, "试听课免费报名"));
    }
}
