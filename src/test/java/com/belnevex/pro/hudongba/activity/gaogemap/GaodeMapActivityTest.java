/*
 * Drives the map place picker under Robolectric and reads its views and the result it sets when
 * confirmed. Each test first simulates a GPS fix on the shadow LocationManager, then builds the
 * picker from an intent. The keyword search goes through the search screen, whose result intent is
 * handed back to the picker by hand because the activities are not linked here. A
 * denied-permission case checks that the picker only explains and offers the settings shortcut.
 * deviceAt is package-visible and is reused by the other map test.
 */
package com.belnevex.pro.hudongba.activity.gaogemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GaodeMapActivityTest {

    /**
     * Grants both location permissions, enables the GPS provider and posts one fix stamped with
     * the current time. Each test that uses it calls it before open, so the picker starts with
     * permission and a provider.
     */
    static void deviceAt(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /**
     * Every test here passes 0, 0 for the lat and lon extras, so the place the screen picks comes
     * from the simulated fix and not from the extras. position is empty and eventFrom is fixed.
     */
    static GaodeMapActivity open(double lat, double lon) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaodeMapActivity.class)
                .putExtra("eventFrom", "release_party").putExtra("position", "").putExtra("lat", lat).putExtra("lon", lon);
        return Robolectric.buildActivity(GaodeMapActivity.class, intent).setup().get();
    }

    /**
     * Returns a TextView's text as a String; the cast throws if the id names another kind of view.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void picksTheDevicesPlace() throws Exception {
        // The fix is at 30.2776, 120.1651. The result latitude below is checked within 0.001, so
        // any value from 30.2765 to 30.2785 passes.
        deviceAt(30.2776, 120.1651);
        GaodeMapActivity a = open(0, 0);
        // The address label fills only once the fix has been turned into an address, so waiting on
        // it keeps the assertions after the lookup.
        Screens.waitFor(() -> text(a, R.id.address_name_tv).length() > 0);
        // The header shows the same address as the result extras, prefixed by the [当前] marker.
        assertEquals("[当前]中山北路东侧 西湖文化广场", text(a, R.id.tv_location_name));
        Screens.pause();
        a.findViewById(R.id.sure_address).performClick();
        // Confirming sets result code 20022 and splits the address into name, province, city,
        // district and area code in the extras, then finishes the picker.
        assertEquals(20022, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("中山北路东侧 西湖文化广场", result.getStringExtra("addressName"));
        assertEquals("浙江省", result.getStringExtra("addressProvice"));
        assertEquals("杭州市", result.getStringExtra("addressCity"));
        assertEquals("拱墅区", result.getStringExtra("addressDistrict"));
        assertEquals("330105", result.getStringExtra("locationCode"));
        assertEquals(30.2775, result.getDoubleExtra("lat", 0), 0.001);
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchesAnAddressByKeyword() throws Exception {
        deviceAt(30.2776, 120.1651);
        GaodeMapActivity a = open(0, 0);
        Screens.waitFor(() -> text(a, R.id.address_name_tv).length() > 0);
        a.findViewById(R.id.search_tv).performClick();
        // The search screen is started for a result and receives the current latitude.
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GaoDeSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(30.2775, search.getDoubleExtra("lat", 0), 0.001);

        // The search screen is built from the exact intent the picker sent, so it sees the same
        // extras.
        GaoDeSearchActivity s = Robolectric.buildActivity(GaoDeSearchActivity.class, search).setup().get();
        ((EditText) s.findViewById(R.id.search_tv)).setText("饭店");
        RecyclerView list = s.findViewById(R.id.recycler_searchPoi);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at 720 by 2000 before getChildAt(0) can return the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        View row = list.getChildAt(0);
        assertEquals("黄龙饭店", ((TextView) row.findViewById(R.id.poi_item_title)).getText().toString());
        row.performClick();
        // Tapping a row returns result code 10003 with the place name.
        assertEquals(10003, shadowOf(s).getResultCode());
        assertEquals("黄龙饭店", shadowOf(s).getResultIntent().getStringExtra("addressName"));

        // The search result is delivered to the picker together with the original request intent,
        // as it would be on return.
        shadowOf(a).receiveResult(search, 10003, shadowOf(s).getResultIntent());
        assertEquals("黄龙饭店", text(a, R.id.address_name_tv));
        // This condition never holds, so the call only gives pending work time to run before
        // confirming.
        Screens.waitFor(() -> false);
        Screens.pause();
        a.findViewById(R.id.sure_address).performClick();
        assertEquals(20022, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // After the search, the result carries the picked hotel's district, full address and
        // latitude instead of those of the device fix.
        assertEquals("西湖区", result.getStringExtra("addressDistrict"));
        assertEquals("曙光路120号 黄龙饭店", result.getStringExtra("addressName"));
        assertEquals(30.2695, result.getDoubleExtra("lat", 0), 0.001);
    }

    @Test
    public void searchesBeforeTheFirstFix() throws Exception {
        deviceAt(30.2776, 120.1651);
        GaodeMapActivity a = open(0, 0);
        // no fix and no camera stop yet, so no point is chosen
        a.findViewById(R.id.search_tv).performClick();
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        // The search screen still opens; the test checks only which screen is started.
        assertEquals(GaoDeSearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void withoutLocationPermissionOnlyExplains() throws Exception {
        // Permissions are denied and deviceAt is not called, so there is neither a provider nor a
        // fix.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GaodeMapActivity a = open(0, 0);
        // The explanation layout replaces the location layout and confirm is disabled, so the
        // picker cannot return a place.
        assertEquals(View.VISIBLE, a.findViewById(R.id.limited_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.location_layout).getVisibility());
        assertEquals(false, a.findViewById(R.id.sure_address).isEnabled());
        Screens.pause();
        a.findViewById(R.id.search_tv).performClick();
        // Without permission, a search tap shows this toast instead of opening the search.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("定位权限被禁用"));
        // only the permission request was made, no search screen
        assertEquals(101, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // A second read returns null, which shows that the search screen did not follow the
        // permission request.
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
        // the settings shortcut opens this app's details
        a.findViewById(R.id.go_setting).performClick();
        Intent settings = Screens.nextStarted(a);
        // The shortcut opens the system app-details settings for this package through a package:
        // URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }
}
