/*
 * A Robolectric test that opens the case-details screen for exampleId "1", waits for its first
 * fragment page to list two templates, and checks the case title and text. It then taps a template
 * and checks that a web view is started. The title and item lookups inside the page use helpers
 * from PlayTypeActivityTest.
 */
package com.belnevex.pro.hudongba.activity.templatebase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PlayDetailsActivityTest {

    @Test
    public void showsTheCaseAndItsTemplates() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayDetailsActivity.class).putExtra("exampleId", "1");
        PlayDetailsActivity a = Robolectric.buildActivity(PlayDetailsActivity.class, intent).setup().get();
        // The templates load into a fragment after the screen is set up, so the test waits until
        // the first fragment exists and lists exactly two titles.
        Screens.waitFor(() -> a.getSupportFragmentManager().getFragments().size() > 0
                && PlayTypeActivityTest.titles(a.getSupportFragmentManager().getFragments().get(0).getView()).size() == 2);
        assertEquals("火锅店开业引流", ((TextView) a.findViewById(R.id.title_name)).getText().toString());
        assertEquals("用抽奖和报名活动为新店带来第一批顾客。", ((TextView) a.findViewById(R.id.content)).getText().toString());
        View page = a.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("[开业大吉幸运抽奖, 甜品店新品宣传]", PlayTypeActivityTest.titles(page).toString());

        Screens.pause();
        PlayTypeActivityTest.item(page, "开业大吉幸运抽奖").performClick();
        // After the pause and the tap, Screens.settle returns the intent that the template click
        // started.
        Intent web = Screens.settle(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    }
}
