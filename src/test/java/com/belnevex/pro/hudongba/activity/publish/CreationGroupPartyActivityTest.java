/*
 * Robolectric tests that drive the group-buy creation screen the way a user would, then check what
 * the test backend kept. Each test logs in, opens the screen with a "type" extra ("1" creates, "2"
 * reopens a saved promotionId36 for editing), fills it through its child screens and popups, and
 * taps publish. The field helpers and the poster upload come from
 * CreationLotteryPartyActivityTest, so both creation screens are driven the same way. Before most
 * taps the tests call Screens.pause. They clear the record of earlier started screens, so
 * Screens.settle reads the intent that publishing opens.
 */
package com.belnevex.pro.hudongba.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.form.EditRichTextFormActivity;
import com.belnevex.pro.hudongba.activity.gaogemap.GaodeMapActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.view.richeditor.RichEditor;
import com.belnevex.pro.hudongba.view.wheelview.WheelView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import java.util.ArrayList;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CreationGroupPartyActivityTest {

    /**
     * Builds the activity through its full setup lifecycle with the given mode and id, so each
     * test starts from the screen's own loading path.
     */
    static CreationGroupPartyActivity open(String type, String promotionId36) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreationGroupPartyActivity.class)
                .putExtra("type", type).putExtra("promotionId36", promotionId36);
        return Robolectric.buildActivity(CreationGroupPartyActivity.class, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return CreationLotteryPartyActivityTest.text(a, id);
    }

    static void set(Activity a, int id, String value) {
        CreationLotteryPartyActivityTest.set(a, id, value);
    }

    /** Turns the date-time wheels of the open picker to the given day, then confirms. */
    static void pickDay(int daysAhead) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        ((WheelView) Screens.popupView(R.id.year)).setCurrentItem(c.get(Calendar.YEAR) - 1900);
        ((WheelView) Screens.popupView(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
        ((WheelView) Screens.popupView(R.id.day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        Screens.popupView(R.id.btn_datetime_sure).performClick();
        // Waits until the confirm button can no longer be found in the popup, which means the
        // picker has closed and written its choice back. A failed lookup is rethrown unchecked and
        // ends the wait with an error.
        Screens.waitFor(() -> {
            try {
                return Screens.popupView(R.id.btn_datetime_sure) == null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void publishesAGroupBuyAndTheBackendHoldsIt() throws Exception {
        Screens.login("13950000301");
        CreationGroupPartyActivity a = open("1", "");
        assertEquals("创建拼团活动", text(a, R.id.tv_title));
        // The shop name is filled in asynchronously from the user's defaults, so the test waits
        // for it before touching any other field.
        Screens.waitFor(() -> text(a, R.id.business_info).length() > 0);

        CreationLotteryPartyActivityTest.addPoster(a, "group.png");

        set(a, R.id.title_et, "双人套餐拼团");
        Screens.pause();
        a.findViewById(R.id.start_time_tv).performClick();
        pickDay(1);
        Screens.pause();
        a.findViewById(R.id.end_time_tv).performClick();
        pickDay(3);
        String start = text(a, R.id.start_time_tv), end = text(a, R.id.end_time_tv);
        // Both times must now hold a full 16-character value, which proves each pick was written
        // back; the same strings are compared again after the reload.
        assertEquals(16, start.length());
        assertEquals(16, end.length());
        set(a, R.id.original_price_et, "100");
        set(a, R.id.group_price_et, "60");
        set(a, R.id.alonebuy_price_et, "80");
        set(a, R.id.goods_num_et, "20");
        set(a, R.id.clustering_people_et, "3");

        // details in the rich text editor
        Screens.pause();
        a.findViewById(R.id.rich_editor_tv).performClick();
        // The details field is edited in its own screen: the HTML is set directly on the editor,
        // the title-bar button closes it, and Screens.back hands the result to the parent.
        EditRichTextFormActivity rich = Screens.child(a, EditRichTextFormActivity.class);
        ((RichEditor) rich.findViewById(R.id.wv_richeditor)).setHtml("<p>两人成团立减40元</p>");
        rich.findViewById(R.id.btn_title_bar_skip).performClick();
        Screens.waitFor(() -> rich.isFinishing());
        Screens.back(a, rich);

        // sign-up fields: add 微信
        Screens.pause();
        a.findViewById(R.id.apply_info_layout).performClick();
        CollectApplyInfoActivity apply = Screens.child(a, CollectApplyInfoActivity.class);
        // The sign-up field list starts with two entries. Picking the first option in the popup
        // grid raises it to three, and the edit screen must later show that same count.
        assertEquals(2, ((AdapterView<?>) apply.findViewById(R.id.join_list)).getAdapter().getCount());
        apply.findViewById(R.id.btn_add_option).performClick();
        ((AdapterView<?>) Screens.popupView(R.id.grid_pop)).performItemClick(null, 0, 0);
        assertEquals(3, ((AdapterView<?>) apply.findViewById(R.id.join_list)).getAdapter().getCount());
        Screens.pause();
        apply.findViewById(R.id.btn_title_bar_skip).performClick();
        Screens.back(a, apply);

        // shop: shown with its address
        Screens.pause();
        a.findViewById(R.id.business_info_layout).performClick();
        ShopInfoActivity shop = Screens.child(a, ShopInfoActivity.class);
        assertEquals("13950000301", text(shop, R.id.shop_iphone));
        set(shop, R.id.shop_name, "小林烧烤");
        ((com.belnevex.pro.hudongba.view.uiview.SwitchButton) shop.findViewById(R.id.switch_message)).setChecked(true);
        shop.findViewById(R.id.shop_address_layout).performClick();
        // The address row starts the map screen for a result. The test plays that screen's reply
        // under request code 20022 with coordinates, region names and a location code.
        Intent map = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(GaodeMapActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(shop).receiveResult(map, 20022, new Intent().putExtra("lat", 30.2695).putExtra("lon", 120.1395)
                .putExtra("addressProvice", "浙江省").putExtra("addressCity", "杭州市").putExtra("addressDistrict", "西湖区")
                .putExtra("addressName", "曙光路120号 黄龙饭店").putExtra("locationCode", "330106"));
        // The shown address is the province, a space, the city, a space, then the district joined
        // directly to the address name.
        assertEquals("浙江省 杭州市 西湖区曙光路120号 黄龙饭店", text(shop, R.id.shop_address));
        Screens.pause();
        shop.findViewById(R.id.btn_title_bar_skip).performClick();
        Screens.back(a, shop);
        assertEquals("小林烧烤", text(a, R.id.business_info));

        // Empties the record of screens started so far, so the intent read after publishing is the
        // one that publishing opened.
        while (Screens.nextStarted(a) != null) {
            // the screens already seen
        }
        Screens.pause();
        a.findViewById(R.id.issue).performClick();
        Intent next = Screens.settle(a);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MoreSettingsActivity.class.getName(), next.getComponent().getClassName());

        // Reopening in mode "2" with the returned id loads the saved activity, so each assertion
        // below shows a value that went through the backend.
        CreationGroupPartyActivity edit = open("2", next.getStringExtra("promotionId36"));
        Screens.waitFor(() -> text(edit, R.id.title_et).equals("双人套餐拼团"));
        assertEquals(start, text(edit, R.id.start_time_tv));
        assertEquals(end, text(edit, R.id.end_time_tv));
        assertEquals("100", text(edit, R.id.original_price_et));
        assertEquals("60", text(edit, R.id.group_price_et));
        assertEquals("80", text(edit, R.id.alonebuy_price_et));
        assertEquals("20", text(edit, R.id.goods_num_et));
        assertEquals("3", text(edit, R.id.clustering_people_et));
        assertEquals("小林烧烤", text(edit, R.id.business_info));
        // In edit mode the publish button reads "保存" instead of its create label.
        assertEquals("保存", text(edit, R.id.issue));
        Screens.pause();
        edit.findViewById(R.id.apply_info_layout).performClick();
        CollectApplyInfoActivity fields = Screens.child(edit, CollectApplyInfoActivity.class);
        assertEquals(3, ((AdapterView<?>) fields.findViewById(R.id.join_list)).getAdapter().getCount());
    }

    @Test
    public void refusesWrongTimesPricesStockAndGroupSize() throws Exception {
        // Each test logs in with its own phone number, which keeps the activities it creates apart
        // from those of the other tests.
        Screens.login("13950000302");
        CreationGroupPartyActivity a = open("1", "");
        Screens.waitFor(() -> text(a, R.id.business_info).length() > 0);
        // Publishing with nothing filled in is refused first for the missing poster.
        CreationLotteryPartyActivityTest.tap(a, R.id.issue);
        assertEquals("活动海报不能为空", ShadowToast.getTextOfLatestToast());
        CreationLotteryPartyActivityTest.addPoster(a, "group2.png");
        set(a, R.id.title_et, "规则拼团");

        // the end needs a start first, may not come before it nor more than 30 days after it
        CreationLotteryPartyActivityTest.tap(a, R.id.end_time_tv);
        // Choosing an end time before any start time only shows a toast.
        assertEquals("请先设置开始时间", ShadowToast.getTextOfLatestToast());
        CreationLotteryPartyActivityTest.tap(a, R.id.start_time_tv);
        pickDay(2);
        CreationLotteryPartyActivityTest.tap(a, R.id.end_time_tv);
        pickDay(1);
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        // A rejected end time is not kept: the field stays empty.
        assertEquals("", text(a, R.id.end_time_tv));
        CreationLotteryPartyActivityTest.tap(a, R.id.end_time_tv);
        // Forty days ahead against a start two days ahead is a 38-day span, which passes the
        // 30-day limit and is refused.
        pickDay(40);
        assertEquals("活动结束时间不可超过开始时间30天", ShadowToast.getTextOfLatestToast());
        CreationLotteryPartyActivityTest.tap(a, R.id.end_time_tv);
        pickDay(5);

        // Each row holds the original price, group price, solo-buy price, stock and group size,
        // then the expected toast. Each row fixes the previous row's failure and exposes the next
        // check. For example, original 100 with group 60 and solo 50 fails because the group price
        // must stay below the solo price. The last row is valid, so the missing details text is
        // what gets refused.
        String[][] steps = {
                {"1", "", "", "", "", "商品原价必须大于1"},
                {"100", "100", "", "", "", "商品拼团价不可大于等于商品原价"},
                {"100", "60", "50", "", "", "商品拼团价不可大于等于单独购买价"},
                {"100", "60", "80", "1", "", "商品库存不可小于2"},
                {"100", "60", "80", "2", "3", "商品数量不可少于成团人数"},
                {"100", "60", "80", "20", "3", "活动内容不能为空"},
        };
        for (String[] step : steps) {
            set(a, R.id.original_price_et, step[0]);
            set(a, R.id.group_price_et, step[1]);
            set(a, R.id.alonebuy_price_et, step[2]);
            set(a, R.id.goods_num_et, step[3]);
            set(a, R.id.clustering_people_et, step[4]);
            // The publish tap uses the lottery test's tap, which clears earlier started screens
            // and pauses before clicking.
            CreationLotteryPartyActivityTest.tap(a, R.id.issue);
            assertEquals(step[5], ShadowToast.getTextOfLatestToast());
        }
        // a group size over 10 is set back to 10 as it is typed
        set(a, R.id.clustering_people_et, "12");
        // The group size is clamped while it is typed, so 12 is shown as 10 without any publish
        // attempt.
        assertEquals("10", text(a, R.id.clustering_people_et));
    }

    @Test
    public void aPosterDeletedInThePreviewIsNotSent() throws Exception {
        Screens.login("13950000303");
        CreationGroupPartyActivity a = open("1", "");
        Screens.waitFor(() -> text(a, R.id.business_info).length() > 0);
        CreationLotteryPartyActivityTest.addPoster(a, "group3.png");
        // the poster is opened in the preview, deleted there, and the preview closed
        Screens.pause();
        // Calls the image-click handler directly for the first poster, which starts the
        // preview-and-delete screen for a result.
        a.onImageClick(null, 0);
        Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewDelActivity.class.getName(), preview.getComponent().getClassName());
        // An empty item list returned under code 1005 stands for every poster being deleted in the
        // preview. The add button reappears, and publishing is refused as if no poster had been
        // chosen.
        shadowOf(a).receiveResult(preview, 1005, Screens.parceled(new Intent().putExtra("extra_image_items", new ArrayList<ImageItem>())));
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.add_image).getVisibility());
        CreationLotteryPartyActivityTest.tap(a, R.id.issue);
        assertEquals("活动海报不能为空", ShadowToast.getTextOfLatestToast());
    }
}
