/*
 * Tests the post screen reached through the main screen's post button. fromThePostButton clicks
 * it, builds IssueActivity from the started Intent and waits for three recommendations; one test
 * checks each of the three kind rows, and the other checks one recommendation opening an example
 * and another switching the main screen's play tab to a tag.
 */
package com.belnevex.pro.hudongba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.templatebase.PlayDetailsActivity;
import com.belnevex.pro.hudongba.activity.templatebase.PlayTypeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class IssueActivityTest {

    /**
     * Reads TabPlayActivity's private fragments list by reflection and returns the view of the
     * fragment the pager currently shows.
     */
    private static android.view.View page(TabPlayActivity play) {
        java.util.List<android.support.v4.app.Fragment> fragments = org.robolectric.util.ReflectionHelpers.getField(play, "fragments");
        return fragments.get(((android.support.v4.view.ViewPager) play.findViewById(R.id.vp_home)).getCurrentItem()).getView();
    }

    private static IssueActivity fromThePostButton() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_post).performClick();
        Intent issue = Screens.nextStarted(main);
        IssueActivity activity = Robolectric.buildActivity(IssueActivity.class, issue).setup().get();
        // Waits up to about 6 s, checking the grid count again after each 10 ms step.
        Screens.waitFor(() -> ((AdapterView<?>) activity.findViewById(R.id.recommend_play)).getCount() == 3);
        return activity;
    }

    @Test
    public void theThreeKindsOpenPlayType() throws Exception {
        int[] kinds = {R.id.h5_layout, R.id.apply_layout, R.id.lottery_layout};
        for (int i = 0; i < kinds.length; i++) {
            // A fresh post screen each round, since the previous one finishes after its click.
            IssueActivity issue = fromThePostButton();
            issue.findViewById(kinds[i]).performClick();
            Intent type = Screens.nextStarted(issue);
            assertEquals(PlayTypeActivity.class.getName(), type.getComponent().getClassName());
            // Row i sends playType i + 1 (h5 "1", apply "2", lottery "3") together with an empty
            // promotion id.
            assertEquals(String.valueOf(i + 1), type.getStringExtra("playType"));
            assertEquals("", type.getStringExtra("promotionId36"));
            assertTrue(issue.isFinishing());
        }
    }

    @Test
    public void recommendationsOpenAnExampleOrTheTemplateLibraryAtATag() throws Exception {
        IssueActivity issue = fromThePostButton();
        AdapterView<?> grid = issue.findViewById(R.id.recommend_play);
        grid.performItemClick(null, 0, 0);
        Intent example = Screens.nextStarted(issue);
        assertEquals(PlayDetailsActivity.class.getName(), example.getComponent().getClassName());
        assertEquals("1", example.getStringExtra("exampleId"));

        // The controller is kept so that a new Intent can be delivered later, as a relaunch of the
        // running main screen.
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.radio_shop).performClick();
        TabPlayActivity play = (TabPlayActivity) main.get().getLocalActivityManager().getCurrentActivity();
        // Waits for the play tab's first list, so the change after the tag switch can be seen.
        Screens.waitFor(() -> Screens.findText(play.getWindow().getDecorView(), "试听课免费报名") != null);
        main.get().findViewById(R.id.radio_post).performClick();
        issue = Robolectric.buildActivity(IssueActivity.class, Screens.nextStarted(main.get())).setup().get();
        AdapterView<?> recommendations = issue.findViewById(R.id.recommend_play);
        Screens.waitFor(() -> recommendations.getCount() == 3);
        // Position 2 is the third recommendation.
        recommendations.performItemClick(null, 2, 0);
        Intent toPlay = Screens.nextStarted(issue);
        assertEquals(MainActivity.class.getName(), toPlay.getComponent().getClassName());
        assertEquals("play_tab", toPlay.getStringExtra("tab"));
        main.newIntent(toPlay);
        // The earlier item disappearing marks the reload; the two asserted items then show on the
        // filtered page.
        Screens.waitFor(() -> Screens.findText(page(play), "试听课免费报名") == null);
        assertTrue(Screens.findText(page(play), "会员日大转盘") != null && Screens.findText(page(play), "甜品店新品宣传") != null);
        assertEquals("play_tab", main.get().getTabHost().getCurrentTabTag());
        // Sticky events stay in the default EventBus across tests in this JVM, so they are cleared
        // here.
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
    }
}
