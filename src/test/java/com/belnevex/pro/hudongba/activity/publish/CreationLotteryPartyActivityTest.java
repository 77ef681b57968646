/*
 * Robolectric tests for the lottery creation screen, plus the shared helpers the group-buy tests
 * reuse. Those helpers open the screen, read and set fields, tap after clearing the record of
 * started screens, upload a generated poster, and choose the draw method. Each test builds or
 * publishes a lottery, then reopens it by promotionId36 in another mode to check what the backend
 * kept. The modes used are "1" new, "2" edit, "3" copy and "5" from a template. One test registers
 * a sign-up through AppTestRunner.backend() to check which fields lock once sign-ups exist.
 */
package com.belnevex.pro.hudongba.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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
import com.belnevex.pro.hudongba.activity.mymarketing.WebViewActivity;
import com.belnevex.pro.hudongba.view.wheelview.WheelView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CreationLotteryPartyActivityTest {

    /**
     * Writes a small solid-colour PNG into the app's files directory, so the poster picker can be
     * given a real image path to upload.
     */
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

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps after a user's pause, with the screens opened before already looked at. */
    public static void tap(Activity a, int id) throws Exception {
        // Clears both the Screens record and Robolectric's record of started activities. This way
        // an assertion made after this tap reads only the screen the tap itself opens.
        while (Screens.nextStarted(a) != null || shadowOf(a).getNextStartedActivityForResult() != null) {
            // seen
        }
        Screens.pause();
        a.findViewById(id).performClick();
    }

    /** Picks a poster from the gallery (add_image → "从手机相册选择" → the picker's result) and waits for its upload. */
    public static void addPoster(Activity a, String name) throws Exception {
        // The add button opens a choice dialog whose first row is the gallery. The gallery then
        // starts the picker grid, whose result the test supplies itself.
        tap(a, R.id.add_image);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_dialog)).performItemClick(null, 0, 0);
        Intent grid = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), grid.getComponent().getClassName());
        ImageItem poster = new ImageItem();
        poster.path = picture(name).getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(poster);
        // Code 1004 with one item in extra_result_items is the picker returning a single chosen
        // image. The add button then hides, and the test waits for the upload that follows.
        shadowOf(a).receiveResult(grid, 1004, Screens.parceled(new Intent().putExtra("extra_result_items", items)));
        assertEquals(View.GONE, a.findViewById(R.id.add_image).getVisibility());
        Screens.waitFor(() -> false);
    }

    /** Draw method in the popup: 0 by time, 1 by participant count. */
    static void drawWay(CreationLotteryPartyActivity a, int way) throws Exception {
        // Index 0 of the reason wheel draws at a set time and index 1 draws at a participant
        // count. The wait checks that the matching input row became visible.
        tap(a, R.id.lottery_way_layout);
        ((WheelView) Screens.popupView(R.id.reason)).setCurrentItem(way);
        Screens.popupView(R.id.btn_datetime_sure).performClick();
        Screens.waitFor(() -> a.findViewById(way == 0 ? R.id.lottery_way_time_layout : R.id.lottery_person_layout).getVisibility() == View.VISIBLE);
    }

    /** A new lottery drawn at 30 participants, ready to publish. */
    static CreationLotteryPartyActivity filled(String mobile, String title) throws Exception {
        Screens.login(mobile);
        CreationLotteryPartyActivity a = open("1", "");
        // Waits for the user's phone number to be filled into the shop before editing, so the
        // defaults cannot overwrite the test's input.
        Screens.waitFor(() -> text(a, R.id.shop_iphone).equals(mobile));
        addPoster(a, title + ".png");
        set(a, R.id.title_et, title);
        drawWay(a, 1);
        set(a, R.id.lottery_person_et, "30");
        set(a, R.id.awards_name_et, "围巾");
        set(a, R.id.awards_num, "1");
        set(a, R.id.party_et, "满30人开奖");
        return a;
    }

    @Test
    public void publishesALotteryAndTheBackendHoldsIt() throws Exception {
        Screens.login("13950000001");
        CreationLotteryPartyActivity a = open("1", "");
        assertEquals("创建抽奖活动", text(a, R.id.tv_title));
        // the new-party defaults fill the shop with the user's name and phone
        Screens.waitFor(() -> text(a, R.id.shop_iphone).equals("13950000001"));
        addPoster(a, "poster.png");
        // the grid shows the poster before its "+"
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.poster_recy)).getChildCount());
        set(a, R.id.title_et, "周年庆抽奖");
        // The counter shows the title length over a 30-character limit, so the five-character
        // title reads 5/30.
        assertEquals("5/30", text(a, R.id.title_num));

        // drawn at a time a year ahead
        drawWay(a, 0);
        assertEquals("按设定时间自动开奖", text(a, R.id.lottery_way_tv));
        tap(a, R.id.lottery_way_time_layout);
        WheelView year = (WheelView) Screens.popupView(R.id.year);
        // Moving the year wheel one item forward puts the draw time a year past the picker's
        // starting value.
        year.setCurrentItem(year.getCurrentItem() + 1);
        Screens.popupView(R.id.btn_datetime_sure).performClick();
        Screens.waitFor(() -> !text(a, R.id.lottery_way_time_tv).isEmpty());
        String drawTime = text(a, R.id.lottery_way_time_tv);

        set(a, R.id.awards_name_et, "蛋糕券");
        set(a, R.id.awards_num, "200000");
        // The prize count is clamped as it is typed: 200000 becomes 100000, and the following line
        // sets a real value.
        assertEquals("100000", text(a, R.id.awards_num));
        set(a, R.id.awards_num, "3");
        set(a, R.id.party_et, "到店即可抽奖");

        // one more sign-up field (微信), a second 微信 is refused
        for (int i = 0; i < 2; i++) {
            // The first pass adds the first grid option as a sign-up field. The second pass offers
            // it again and is refused with the duplicate-field toast.
            tap(a, R.id.btn_add_option);
            ((AdapterView<?>) Screens.popupView(R.id.grid_pop)).performItemClick(null, 0, 0);
        }
        assertEquals("报名填写项不能重复", toast());

        // shop address from the map
        tap(a, R.id.shop_address_layout);
        Intent map = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GaodeMapActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(a).receiveResult(map, 20022, new Intent().putExtra("lat", 30.2775).putExtra("lon", 120.165)
                .putExtra("addressProvice", "浙江省").putExtra("addressCity", "杭州市").putExtra("addressDistrict", "拱墅区")
                .putExtra("addressName", "浙江省杭州市拱墅区西湖文化广场").putExtra("locationCode", "330105"));
        // The district is followed by the address name with its leading province, city and
        // district text removed. Here the name 浙江省杭州市拱墅区西湖文化广场 becomes 拱墅区西湖文化广场 after the city.
        assertEquals("浙江省 杭州市 拱墅区西湖文化广场", text(a, R.id.shop_address));

        tap(a, R.id.issue);
        Intent next = Screens.settle(a);
        assertEquals(MoreSettingsActivity.class.getName(), next.getComponent().getClassName());
        // Publishing moves on to the more-settings screen, passing type "2" and the new
        // promotionId36.
        assertEquals("2", next.getStringExtra("type"));
        assertEquals("发布成功", toast());

        // the backend holds it: the editor reads it back
        CreationLotteryPartyActivity edit = open("2", next.getStringExtra("promotionId36"));
        assertEquals("编辑抽奖活动", text(edit, R.id.tv_title));
        assertEquals("保存", text(edit, R.id.issue));
        Screens.waitFor(() -> text(edit, R.id.title_et).equals("周年庆抽奖"));
        assertEquals(drawTime, text(edit, R.id.lottery_way_time_tv));
        assertEquals("蛋糕券", text(edit, R.id.awards_name_et));
        assertEquals("3", text(edit, R.id.awards_num));
        assertEquals("到店即可抽奖", text(edit, R.id.party_et));
        assertEquals("浙江省 杭州市 拱墅区西湖文化广场", text(edit, R.id.shop_address));
        // Three sign-up entries come back, so the refused second copy was never saved.
        assertEquals(3, ((AdapterView<?>) edit.findViewById(R.id.lottery_info_list)).getAdapter().getCount());
        assertEquals(View.GONE, edit.findViewById(R.id.add_image).getVisibility());
    }

    @Test
    public void refusesAnIncompleteLotteryFieldByField() throws Exception {
        Screens.login("13950000002");
        CreationLotteryPartyActivity a = open("1", "");
        Screens.waitFor(() -> text(a, R.id.shop_iphone).equals("13950000002"));
        // Each row holds the draw method (0 by time, 1 by count), then an action, then the
        // expected toast. The action "poster" uploads a poster, "id=value" sets that field, and an
        // empty action does nothing. An empty toast means the row only fills a field and does not
        // publish. Each row fixes the previous refusal, so the rows walk the screen's checks in
        // order.
        String[][] steps = {
                {"0", "", "活动海报不能为空"},
                {"0", "poster", "活动名称不能为空"},
                {"0", R.id.title_et + "=试抽", "开奖时间不能为空"},
                {"1", "", "开奖人数不能为空"},
                {"1", R.id.lottery_person_et + "=50", "奖品名称不能为空"},
                {"1", R.id.awards_name_et + "=杯子", "奖品份数不能为空"},
                {"1", R.id.awards_num + "=2", " 活动详情不能为空"},
                {"1", R.id.party_et + "=来就送", ""},
                {"1", R.id.shop_name + "=", "商家名称不能为空"},
        };
        String way = "0";
        for (String[] step : steps) {
            // Only one switch happens, from way 0 to way 1, because drawWay is always called with
            // 1. For example, the fourth row switches to the count method, and the missing-time
            // refusal gives way to the missing-participant-count refusal.
            if (!step[0].equals(way)) {
                drawWay(a, 1);
                way = step[0];
            }
            if (step[1].equals("poster")) {
                addPoster(a, "p2.png");
            } else if (!step[1].isEmpty()) {
                // The limit -1 keeps a trailing empty value, so "id=" clears the field, as the
                // last row does to the shop name.
                String[] field = step[1].split("=", -1);
                set(a, Integer.parseInt(field[0]), field[1]);
            }
            if (!step[2].isEmpty()) {
                tap(a, R.id.issue);
                assertEquals(step[2], toast());
            }
        }
        set(a, R.id.lottery_person_et, "999999");
        // The participant count is clamped as it is typed, so 999999 is shown as 100000.
        assertEquals("100000", text(a, R.id.lottery_person_et));
    }

    @Test
    public void previewSavesADraftThatLaterSubmitsUpdateAndACopyStartsAfresh() throws Exception {
        CreationLotteryPartyActivity a = filled("13950000003", "预览抽奖");
        // Saving for preview stores a draft and opens the web view. The web view's extras carry a
        // link containing "/p/" and the draft's id.
        tap(a, R.id.preview_save);
        Intent preview = Screens.settle(a);
        assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
        // publishing after the preview publishes that same draft
        tap(a, R.id.issue);
        Intent published = Screens.settle(a);
        assertEquals(MoreSettingsActivity.class.getName(), published.getComponent().getClassName());
        String id = published.getStringExtra("promotionId36");
        // Publishing after the preview returns the same id the preview link used, so the draft is
        // updated and no second record is made.
        assertTrue(String.valueOf(preview.getExtras()).contains("/p/" + id));

        // a copy starts from the same content but as a new activity, with the draw limit cleared
        CreationLotteryPartyActivity copy = open("3", id);
        assertEquals("创建抽奖活动", text(copy, R.id.tv_title));
        Screens.waitFor(() -> text(copy, R.id.title_et).equals("预览抽奖"));
        assertEquals("", text(copy, R.id.lottery_person_et));
        set(copy, R.id.lottery_person_et, "40");
        tap(copy, R.id.issue);
        Intent copied = Screens.settle(copy);
        assertEquals(MoreSettingsActivity.class.getName(), copied.getComponent().getClassName());
        assertTrue(!id.equals(copied.getStringExtra("promotionId36")));
    }

    @Test
    public void editingLocksTheDrawOnceSomeoneSignedUp() throws Exception {
        CreationLotteryPartyActivity a = filled("13950000004", "锁定抽奖");
        tap(a, R.id.issue);
        String id = Screens.settle(a).getStringExtra("promotionId36");
        CreationLotteryPartyActivity free = open("2", id);
        Screens.waitFor(() -> text(free, R.id.title_et).equals("锁定抽奖"));
        assertEquals(View.VISIBLE, free.findViewById(R.id.awards_name_et).getVisibility());

        Map<String, String> values = new HashMap<>();
        values.put("姓名", "张三");
        values.put("手机", "13950009999");
        // Registering a sign-up through the backend is what locks the draw method and the prize on
        // the next load.
        AppTestRunner.backend().join(id, values);
        CreationLotteryPartyActivity locked = open("2", id);
        Screens.waitFor(() -> text(locked, R.id.title_et).equals("锁定抽奖"));
        // Once locked, the prize name moves from the editable field to a read-only label, and taps
        // on the locked rows only show a toast.
        assertEquals(View.GONE, locked.findViewById(R.id.awards_name_et).getVisibility());
        assertEquals("围巾", text(locked, R.id.awards_name_tv));
        tap(locked, R.id.lottery_way_layout);
        assertEquals("已有报名数据，不可编辑", toast());
        tap(locked, R.id.awards_layout);
        assertEquals("已有报名数据，不可编辑", toast());
        // the rest still saves
        set(locked, R.id.party_et, "有人报名后仍可改详情");
        tap(locked, R.id.issue);
        // Saving an edit finishes the screen with result code 201 and a success toast, instead of
        // starting the more-settings screen as a new publish does.
        Screens.waitFor(() -> locked.isFinishing());
        assertEquals("修改成功", toast());
        assertEquals(201, shadowOf(locked).getResultCode());
    }

    @Test
    public void startsFromATemplateWithItsContentButOwnDrawAndShop() throws Exception {
        Screens.login("13950000005");
        // Mode "5" with a template id fills the title, details and poster from that template, but
        // leaves the participant limit and the shop empty for the user to fill.
        CreationLotteryPartyActivity a = open("5", "1001");
        assertEquals("创建抽奖活动", text(a, R.id.tv_title));
        Screens.waitFor(() -> text(a, R.id.title_et).equals("开业大吉幸运抽奖"));
        assertEquals("活动期间到店即可参与抽奖，百分百有机会中奖！", text(a, R.id.party_et));
        assertEquals(View.GONE, a.findViewById(R.id.add_image).getVisibility());
        // the draw limit and the shop are the user's own
        assertEquals("", text(a, R.id.lottery_person_et));
        assertEquals("", text(a, R.id.shop_name));
        set(a, R.id.lottery_person_et, "20");
        set(a, R.id.shop_name, "模板小店");
        set(a, R.id.shop_iphone, "13950000005");
        tap(a, R.id.issue);
        assertEquals(MoreSettingsActivity.class.getName(), Screens.settle(a).getComponent().getClassName());
    }
}
