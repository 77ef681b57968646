/*
 * Exercises a sign-up promotion's data screen. Entrants are seeded through MyPromotions and one of
 * them is written off. The screen is then opened from the list's manage sheet, or directly with a
 * promotionId36 extra. The tests drive its filter drawer, search box, export and row click. The
 * filter helper picks a state in the drawer grid and confirms it, and exportLink copies the export
 * link and returns it from the clipboard. The second test checks that the write-off broadcast
 * reloads the list and keeps the chosen filter.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.*;

import android.content.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SignUpDataActivityTest {

    @Test
    public void listsSignUpsByWriteOffStateSearchesExportsAndOpensOne() throws Exception {
        Screens.login("13930001101");
        ShareSettingEntity run = MyPromotions.signUp("夜跑报名");
        String first = MyPromotions.join(run, "姓名", "选手01", "手机", "13930001201");
        // Entrants 02 to 12 get zero-padded names and phones, e.g. i = 7 gives 选手07 and
        // 13930001207; together with 选手01 that makes twelve entrants.
        for (int i = 2; i <= 12; i++) {
            MyPromotions.join(run, "姓名", String.format("选手%02d", i), "手机", String.format("139300012%02d", i));
        }
        // Only the first entrant is written off, leaving eleven waiting; the filtered counts below
        // depend on that split.
        MyPromotions.writeOff(first);

        RecyclerView signUps = MyPromotions.marketing("报名");
        MyPromotions.tap(signUps, "夜跑报名", R.id.text_manage);
        DialogUtil2.dialog.findViewById(R.id.text_form).performClick();
        Intent open = MyPromotions.started(signUps);
        assertEquals(SignUpDataActivity.class.getName(), open.getComponent().getClassName());
        SignUpDataActivity data = Robolectric.buildActivity(SignUpDataActivity.class, open).setup().get();
        RecyclerView joins = data.findViewById(R.id.recyclerView);
        // In every state checked, the adapter reports two more items than there are named rows: 12
        // for 10, 3 for 1, and 5 for 3. So counts are waited on, and names are read separately.
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 12);
        assertEquals(10, MyPromotions.texts(joins, R.id.text_name).size());

        // the drawer's filter: written off, then waiting
        filter(data, 2);
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("已核销"), MyPromotions.texts(joins, R.id.text_write_off));
        assertEquals(Arrays.asList("选手01"), MyPromotions.texts(joins, R.id.text_name));
        String csv = MyPromotions.page(exportLink(data));
        // The export follows the active filter, so the CSV holds 选手01's row with its phone and
        // nothing for 选手02; the CSV itself is the failure message.
        assertTrue(csv, csv.contains("选手01,13930001201,") && !csv.contains("选手02"));
        filter(data, 1);
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 12);
        // Under the waiting filter the written-off entrant no longer appears.
        assertTrue(!MyPromotions.texts(joins, R.id.text_name).contains("选手01"));

        // search among those waiting
        ((EditText) data.findViewById(R.id.edit_search)).setText("选手1");
        // The search 选手1 matches 选手10, 选手11 and 选手12 but not 选手01, whose 0 breaks the substring;
        // the rows come in reverse join order.
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList("选手12", "选手11", "选手10"), MyPromotions.texts(joins, R.id.text_name));

        // one entry
        Screens.pause();
        // Adapter position 1 is the second named row, 选手11, as the detail's name answer confirms
        // below.
        MyPromotions.rowView(joins, 1).performClick();
        Intent detail = Screens.settle(data);
        SignUpDetailActivity entry = Robolectric.buildActivity(SignUpDetailActivity.class, detail).setup().get();
        ListView answers = entry.findViewById(R.id.listView);
        Screens.waitFor(() -> answers.getAdapter().getCount() == 4);
        // getView with a null convertView makes a fresh row for the second answer so its content
        // can be read.
        View name = answers.getAdapter().getView(1, null, answers);
        assertEquals("选手11", ((TextView) name.findViewById(R.id.content)).getText().toString());
        assertEquals("已报名", ((TextView) entry.findViewById(R.id.text_state)).getText().toString());
        // The entrant has not been written off, so the state reads 已报名 and the write-off confirm
        // button is shown.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.confire_write_off).getVisibility());
    }

    @Test
    public void aWriteOffReloadsTheListWithTheChosenFilter() throws Exception {
        Screens.login("13930001301");
        ShareSettingEntity run = MyPromotions.signUp("晨跑报名");
        String first = MyPromotions.join(run, "姓名", "跑者01", "手机", "13930001401");
        MyPromotions.join(run, "姓名", "跑者02", "手机", "13930001402");
        MyPromotions.writeOff(first);

        // The screen is opened without the marketing list; only the promotionId36 extra is passed.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SignUpDataActivity.class).putExtra("promotionId36", run.promotionId36);
        SignUpDataActivity data = Robolectric.buildActivity(SignUpDataActivity.class, open).setup().get();
        RecyclerView joins = data.findViewById(R.id.recyclerView);
        // Two entrants plus the two extra adapter items give 4.
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 4);
        filter(data, 2);
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("跑者01"), MyPromotions.texts(joins, R.id.text_name));

        // a write-off (the broadcast the write-off screens send) reloads the list with the chosen filter
        data.sendBroadcast(new Intent("isWriteOff.action"));
        // Gives the reload set off by the broadcast time to run before the names are read again.
        H5PageEditTest.idle(1000);
        // Only 跑者01 is still listed, so the reload kept the written-off filter rather than showing
        // both entrants.
        assertEquals(Arrays.asList("跑者01"), MyPromotions.texts(joins, R.id.text_name));
    }

    /** Opens the filter drawer, picks one state (0 全部, 1 待核销, 2 已核销) and applies it. */
    private static void filter(SignUpDataActivity data, int state) throws InterruptedException {
        Screens.pause();
        data.findViewById(R.id.screen).performClick();
        // The condition is already true; the call is made only for the work it lets run before the
        // grid is looked up.
        Screens.waitFor(() -> true);
        GridView states = data.findViewById(R.id.gridView);
        // The state index serves as child, position and id alike, so the grid's child order must
        // match the states listed above.
        states.performItemClick(states.getChildAt(state), state, state);
        Screens.pause();
        data.findViewById(R.id.confirm).performClick();
    }

    /** Exports the list as shown (copy the download link); the link. */
    private static String exportLink(SignUpDataActivity data) throws InterruptedException {
        Screens.pause();
        data.findViewById(R.id.export).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_dialog)).performItemClick(null, 0, 0);
        assertTrue(Screens.waitFor(() -> "复制下载链接成功".equals(ShadowToast.getTextOfLatestToast())));
        // Clearing the toasts keeps a later check of the latest toast from seeing this one.
        ShadowToast.reset();
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }
}
