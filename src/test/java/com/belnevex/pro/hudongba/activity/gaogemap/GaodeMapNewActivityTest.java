/*
 * Exercises the second map picker, which lists nearby places in three tab fragments and returns
 * the chosen one from the title bar's skip button. The tests find each tab's list through the
 * fragment manager by index, which depends on the fragments being added in tab order: 0 for all
 * places, 1 for offices, 2 for hotels. rows reads labels through the adapter instead of laid-out
 * children, so it can check lists that were never laid out. The second test checks that a late
 * answer for one category does not end up in another tab.
 */
package com.belnevex.pro.hudongba.activity.gaogemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GaodeMapNewActivityTest {

    /**
     * Asks the adapter for each row's view with no recycled view and collects its tv_city text.
     * For example, an adapter holding three places gives three names in adapter order.
     */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_city)).getText().toString());
        }
        return names;
    }

    @Test
    public void picksAHotelFromTheCategoryTabs() throws Exception {
        GaodeMapActivityTest.deviceAt(30.2776, 120.1651);
        // Only the position extra is set; the place list comes from the simulated fix.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaodeMapNewActivity.class).putExtra("position", "");
        GaodeMapNewActivity a = Robolectric.buildActivity(GaodeMapNewActivity.class, intent).setup().get();
        ListView all = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_updownlistview);
        // The all-places tab fills when the nearby search around the fix answers, and its first
        // row is the place at the fix.
        Screens.waitFor(() -> all.getAdapter().getCount() > 0);
        assertEquals("西湖文化广场", rows(all).get(0));
        assertEquals("[当前]中山北路东侧 西湖文化广场", ((TextView) a.findViewById(R.id.tv_location_name)).getText().toString());

        // The second indicator switches to the hotel tab, which is fragment index 2.
        a.findViewById(R.id.layout_maptwo_indicator).performClick();
        ListView hotels = a.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.lv_updownlistview);
        Screens.waitFor(() -> hotels.getAdapter().getCount() > 0);
        // The hotel is found by name because its position in the list is not fixed; indexOf gives
        // -1 when it is missing.
        int row = rows(hotels).indexOf("黄龙饭店");
        // performItemClick receives the row's view, its position, and the same number as the id.
        hotels.performItemClick(hotels.getAdapter().getView(row, null, hotels), row, row);
        Screens.waitFor(() -> false);
        Screens.pause();
        a.findViewById(R.id.btn_title_bar_skip).performClick();
        // Confirming returns code 20022 with the hotel's address instead of the fix's address.
        assertEquals(20022, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("曙光路120号 黄龙饭店", result.getStringExtra("addressName"));
        assertEquals("西湖区", result.getStringExtra("addressDistrict"));
        assertEquals(30.2695, result.getDoubleExtra("lat", 0), 0.001);
    }

    @Test
    public void eachCategoryFillsItsOwnTabAndEndsTheLoading() throws Exception {
        GaodeMapActivityTest.deviceAt(30.2776, 120.1651);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaodeMapNewActivity.class).putExtra("position", "");
        GaodeMapNewActivity a = Robolectric.buildActivity(GaodeMapNewActivity.class, intent).setup().get();
        ListView all = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_updownlistview);
        ListView offices = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_updownlistview);
        ListView hotels = a.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.lv_updownlistview);
        Screens.waitFor(() -> all.getAdapter().getCount() > 0);

        // no office building within 5 km: the loading ends all the same
        a.findViewById(R.id.layout_mapone_indicator).performClick();
        // The loading view hides and the skip button shows even though the office search returns
        // no rows.
        View loading = a.findViewById(R.id.layout_details_loading);
        Screens.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_title_bar_skip).getVisibility());

        // hotels asked, then offices before the hotels answer: the hotels land in the hotel tab
        a.findViewById(R.id.layout_maptwo_indicator).performClick();
        a.findViewById(R.id.layout_mapone_indicator).performClick();
        // Both requests are outstanding at this point. The test checks that the hotel answer lands
        // in fragment 2 while the office list stays at 0 rows.
        Screens.waitFor(() -> hotels.getAdapter().getCount() > 0);
        assertTrue(rows(hotels).contains("黄龙饭店"));
        assertEquals(0, offices.getAdapter().getCount());
    }
}
