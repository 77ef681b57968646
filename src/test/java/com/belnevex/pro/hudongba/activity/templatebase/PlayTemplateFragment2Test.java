/*
 * Robolectric tests of the Play tab's template list. Each test starts TabPlayActivity, waits for
 * its first fragment to show the seeded templates, then filters by tag, opens a template, or
 * checks paging. The list reads a test backend whose seed catalogue is reached through reflection.
 * withSecondPageLoaded grows that catalogue by ten templates for one test and removes them in a
 * finally block, so later tests see the seed as it was. Sticky EventBus events are cleared before
 * each Play tab is built, because PrefectureMarketingActivityTest shows such an event can leave
 * the tab filtered by a tag.
 */
package com.belnevex.pro.hudongba.activity.templatebase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import backend.BackendServer;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.TabPlayActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PlayTemplateFragment2Test {

    /**
     * Returns the view of the fragment at index; callers first wait for at least one fragment,
     * since get on an empty list throws.
     */
    static View page(TabPlayActivity play, int index) {
        return play.getSupportFragmentManager().getFragments().get(index).getView();
    }

    @Test
    public void browsesEveryTemplateByTagInThePlayTab() throws Exception {
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        org.robolectric.android.controller.ActivityController<TabPlayActivity> tab = Robolectric.buildActivity(TabPlayActivity.class).setup();
        TabPlayActivity play = tab.get();
        // The fragment check comes first, and && short-circuits, so page(play, 0) is never asked
        // of an empty fragment list.
        Screens.waitFor(() -> play.getSupportFragmentManager().getFragments().size() > 0
                && PlayTypeActivityTest.titles(page(play, 0)).size() == 4);
        View page = page(play, 0);
        assertEquals("[开业大吉幸运抽奖, 试听课免费报名, 会员日大转盘, 甜品店新品宣传]", PlayTypeActivityTest.titles(page).toString());

        AdapterView<?> tags = (AdapterView<?>) page.findViewById(R.id.tag_list);
        // Position 1 is clicked next, so the test waits until the tag adapter holds all five
        // entries.
        Screens.waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 5);
        // Selects the tag at position 1 with a null view and id 0; only the two templates carrying
        // that tag remain.
        tags.performItemClick(null, 1, 0);
        Screens.waitFor(() -> PlayTypeActivityTest.titles(page).size() == 2);
        assertEquals("[会员日大转盘, 甜品店新品宣传]", PlayTypeActivityTest.titles(page).toString());

        Screens.pause();
        PlayTypeActivityTest.item(page, "甜品店新品宣传").performClick();
        // Screens.settle gives the Intent the activity started; a template card opens in
        // WebViewActivity.
        Intent web = Screens.settle(play);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        tab.destroy();
    }

    /** The backend's catalogue templates: the seed holds too few for a second page (ten a page). */
    private static JsonArray seedTemplates() throws ReflectiveOperationException {
        // The catalogue sits in the server's private api object, under its seed JSON, so
        // reflection opens both fields. Gson's getAsJsonArray returns the member array itself, so
        // templates added to it show in later list responses.
        Field api = BackendServer.class.getDeclaredField("api");
        api.setAccessible(true);
        Field seed = api.getType().getDeclaredField("seed");
        seed.setAccessible(true);
        return ((JsonObject) seed.get(api.get(AppTestRunner.backend()))).getAsJsonArray("templates");
    }

    /** What a test does once the Play tab's list has loaded its second page. */
    private interface SecondPage {
        /**
         * Receives the Play page, its RecyclerView, and the item count from before the second page
         * arrived.
         */
        void check(View page, RecyclerView list, int shown) throws Exception;
    }

    /**
     * Adds 10 templates to the backend's catalogue, opens the Play tab, scrolls its list to the end so that it loads
     * its second page, hands that on, and then takes the added templates out again.
     */
    private static void withSecondPageLoaded(SecondPage test) throws Exception {
        // `seeded` marks where the added templates begin, so the cleanup removes exactly those.
        JsonArray templates = seedTemplates();
        int seeded = templates.size();
        for (int i = 0; i < 10; i++) {
            // deepCopy leaves the first seeded template untouched when the copy gets a new name
            // and an empty tagIds array. The copy therefore carries no tag, and tag filters leave
            // it out.
            JsonObject more = templates.get(0).getAsJsonObject().deepCopy();
            more.addProperty("name", "更多模板" + i);
            more.add("tagIds", new JsonArray());
            templates.add(more);
        }
        try {
            org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
            org.robolectric.android.controller.ActivityController<TabPlayActivity> tab = Robolectric.buildActivity(TabPlayActivity.class).setup();
            TabPlayActivity play = tab.get();
            // The test waits for a known title rather than a count, because the page size, not the
            // seed, decides how many items the first page shows.
            Screens.waitFor(() -> play.getSupportFragmentManager().getFragments().size() > 0
                    && Screens.findText(page(play, 0), "开业大吉幸运抽奖") != null);
            View page = page(play, 0);
            // scrolled to the end, the list loads its second page
            RecyclerView list = page.findViewById(R.id.play_recy);
            // Scrolling to the last shown item is what makes the list request its next page.
            int shown = list.getAdapter().getItemCount();
            list.smoothScrollToPosition(shown - 1);
            // With 4 seeded and 10 added templates at ten a page, the first page shows 10 and the
            // second adds the other 4, so the count goes from 10 to 14.
            Screens.waitFor(() -> list.getAdapter().getItemCount() == shown + 4);
            test.check(page, list, shown);
            tab.destroy();
        } finally {
            // This runs even when the check or a wait failed. It removes entries at index `seeded`
            // until only the seed is left.
            while (templates.size() > seeded) {
                templates.remove(seeded);
            }
        }
    }

    @Test
    public void aTagChosenAfterLoadingMoreShowsItsFirstPage() throws Exception {
        withSecondPageLoaded((page, list, shown) -> {
            // All 14 titles fit the 5000-pixel layout that titles() forces. Choosing a tag must
            // then replace them with that tag's first page of two, not append to them.
            assertEquals(14, PlayTypeActivityTest.titles(page).size());

            AdapterView<?> tags = (AdapterView<?>) page.findViewById(R.id.tag_list);
            tags.performItemClick(null, 1, 0);
            Screens.waitFor(() -> PlayTypeActivityTest.titles(page).size() == 2);
            assertEquals("[会员日大转盘, 甜品店新品宣传]", PlayTypeActivityTest.titles(page).toString());
        });
    }

    @Test
    public void aPullRefreshAfterLoadingMoreShowsTheFirstPageOnly() throws Exception {
        withSecondPageLoaded((page, list, shown) -> {
            // pulled down, the list starts over from its first page
            Field listener = list.getClass().getDeclaredField("loadingListener");
            listener.setAccessible(true);
            ((com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener) listener.get(list)).onRefresh();
            // The test waits for any change from 14, then requires exactly the first page's count
            // of 10.
            Screens.waitFor(() -> list.getAdapter().getItemCount() != shown + 4);
            assertEquals(shown, list.getAdapter().getItemCount());
        });
    }
}
