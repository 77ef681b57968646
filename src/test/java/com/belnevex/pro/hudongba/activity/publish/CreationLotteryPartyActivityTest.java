package com.belnevex.pro.hudongba.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.gaogemap.GaodeMapActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.view.wheelview.WheelView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CreationLotteryPartyActivityTest {

    public static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static CreationLotteryPartyActivity open(String type, String promotionId36) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreationLotteryPartyActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("promotionId36", promotionId36);
        return Robolectric.buildActivity(CreationLotteryPartyActivity.class, intent).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void publishesALotteryAndTheBackendHoldsIt() throws Exception {
        Screens.login("13950000001");
        CreationLotteryPartyActivity a = open("1", "");
        assertEquals("创建抽奖活动", text(a, R.id.tv_title));
        // the new-party defaults fill the shop with the user's name and phone
        Screens.waitFor(() -> text(a, R.id.shop_iphone).equals("13950000001"));

        // poster from the gallery
        a.findViewById(R.id.add_image).performClick();
        ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_dialog);
        sources.performItemClick(null, 0, 0);
        Intent grid = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), grid.getComponent().getClassName());
        ImageItem poster = new ImageItem();
        poster.path = picture("poster.png").getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(poster);
        shadowOf(a).receiveResult(grid, 1004, new Intent().putExtra("extra_result_items", items));
        assertEquals(View.GONE, a.findViewById(R.id.add_image).getVisibility());
        Screens.waitFor(() -> poster.url != null);

        ((EditText) a.findViewById(R.id.title_et)).setText("周年庆抽奖");
        assertEquals("5/30", text(a, R.id.title_num));

        // draw method: by time, then a draw time a year ahead
        a.findViewById(R.id.lottery_way_layout).performClick();
        ((WheelView) Screens.popupView(R.id.reason)).setCurrentItem(0);
        Screens.popupView(R.id.btn_datetime_sure).performClick();
        Screens.waitFor(() -> text(a, R.id.lottery_way_tv).equals("按设定时间自动开奖"));
        Screens.pause();
        a.findViewById(R.id.lottery_way_time_layout).performClick();
        WheelView year = (WheelView) Screens.popupView(R.id.year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        Screens.popupView(R.id.btn_datetime_sure).performClick();
        Screens.waitFor(() -> !text(a, R.id.lottery_way_time_tv).isEmpty());
        String drawTime = text(a, R.id.lottery_way_time_tv);

        ((EditText) a.findViewById(R.id.awards_name_et)).setText("蛋糕券");
        ((EditText) a.findViewById(R.id.awards_num)).setText("200000");
        assertEquals("100000", text(a, R.id.awards_num));
        ((EditText) a.findViewById(R.id.awards_num)).setText("3");
        ((EditText) a.findViewById(R.id.party_et)).setText("到店即可抽奖");

        // one more sign-up field: 微信 (a second tap on it is refused)
        Screens.pause();
        a.findViewById(R.id.btn_add_option).performClick();
        AdapterView<?> fields = (AdapterView<?>) Screens.popupView(R.id.grid_pop);
        fields.performItemClick(null, 0, 0);

        // shop address from the map
        Screens.pause();
        a.findViewById(R.id.shop_address_layout).performClick();
        Intent map = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GaodeMapActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(a).receiveResult(map, 20022, new Intent().putExtra("lat", 30.2775).putExtra("lon", 120.165)
                .putExtra("addressProvice", "浙江省").putExtra("addressCity", "杭州市").putExtra("addressDistrict", "拱墅区")
                .putExtra("addressName", "浙江省杭州市拱墅区西湖文化广场").putExtra("locationCode", "330105"));
        assertEquals("浙江省 杭州市 拱墅区西湖文化广场", text(a, R.id.shop_address));

        Screens.pause();
        a.findViewById(R.id.issue).performClick();
        Intent next = Screens.settle(a);
        assertEquals(MoreSettingsActivity.class.getName(), next.getComponent().getClassName());
        String id = next.getStringExtra("promotionId36");
        assertEquals("2", next.getStringExtra("type"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // the backend holds it: the editor reads it back
        CreationLotteryPartyActivity edit = open("2", id);
        assertEquals("编辑抽奖活动", text(edit, R.id.tv_title));
        assertEquals("保存", text(edit, R.id.issue));
        Screens.waitFor(() -> text(edit, R.id.title_et).equals("周年庆抽奖"));
        assertEquals(drawTime, text(edit, R.id.lottery_way_time_tv));
        assertEquals("蛋糕券", text(edit, R.id.awards_name_et));
        assertEquals("3", text(edit, R.id.awards_num));
        assertEquals("到店即可抽奖", text(edit, R.id.party_et));
        assertEquals("浙江省 杭州市 拱墅区西湖文化广场", text(edit, R.id.shop_address));
        assertEquals(3, ((AdapterView<?>) edit.findViewById(R.id.lottery_info_list)).getAdapter().getCount());
        assertEquals(View.GONE, edit.findViewById(R.id.add_image).getVisibility());
    }
}
