/*
 * Drives the lottery participant screen end to end against the test backend. A lottery that draws
 * after four entries and awards two prizes gets four sign-ups. The test then opens the screen from
 * the marketing list's manage dialog and checks the prize and write-off filters, a name search and
 * the CSV export. Filters change only through the filter helper, and each change is followed by
 * waiting for the list's item count before any rows are read.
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
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LuckDrawDataActivityTest {

    @Test
    public void listsParticipantsByPrizeAndWriteOffStateSearchesAndExports() throws Exception {
        Screens.login("13930001301");
        // An entry limit of 4 with 2 prizes means the fourth sign-up below triggers the draw,
        // leaving two winners and two non-winners.
        ShareSettingEntity draw = MyPromotions.lottery("幸运大转盘", 4, 2);
        Map<String, String> tickets = new HashMap<>();
        for (String name : new String[]{"甲", "乙", "丙", "丁"}) {
            // The phone suffix is the map size before the put, so the four entrants get
            // 13930001400 through 13930001403. Each value is that ticket's write-off code, kept by
            // name for the write-off step.
            tickets.put(name, MyPromotions.join(draw, "姓名", name, "手机", "1393000140" + tickets.size()));
        }

        RecyclerView lotteries = MyPromotions.marketing("抽奖");
        MyPromotions.tap(lotteries, "幸运大转盘", R.id.text_manage);
        DialogUtil2.dialog.findViewById(R.id.text_form).performClick();
        Intent open = MyPromotions.started(lotteries);
        assertEquals(LuckDrawDataActivity.class.getName(), open.getComponent().getClassName());
        LuckDrawDataActivity data = Robolectric.buildActivity(LuckDrawDataActivity.class, open).setup().get();
        RecyclerView joins = data.findViewById(R.id.recyclerView);
        // Four participant rows make a count of 6, so the adapter holds two items besides the
        // rows. The later counts of 4 and 3 therefore mean two rows and one row.
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 6);
        List<String> states = MyPromotions.texts(joins, R.id.text_write_off);
        // Sorting keeps the check independent of which rows the draw made winners.
        Collections.sort(states);
        assertEquals(Arrays.asList("已中奖", "已中奖", "未中奖", "未中奖"), states);

        // winners only; the written-off state appears with that filter
        filter(data, 3, 0);
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, data.findViewById(R.id.radio_group).getVisibility());
        assertEquals(Arrays.asList("已中奖", "已中奖"), MyPromotions.texts(joins, R.id.text_write_off));
        String winner = MyPromotions.texts(joins, R.id.text_name).get(0);
        // The first winner shown is written off through the app's own request rather than this
        // screen. The map turns the shown name back into that entrant's write-off code.
        MyPromotions.writeOff(tickets.get(winner));
        // Winners plus the rb3 write-off radio narrow the list to the one written-off entry.
        filter(data, 3, R.id.rb3);
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList(winner), MyPromotions.texts(joins, R.id.text_name));
        assertEquals(Arrays.asList("已核销"), MyPromotions.texts(joins, R.id.text_write_off));

        // the others, then one of them by name, exported as shown
        filter(data, 2, 0);
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 4);
        // The write-off radios apply only to winners, so under the non-winner filter the group is
        // invisible but still keeps its space.
        assertEquals(View.INVISIBLE, data.findViewById(R.id.radio_group).getVisibility());
        // The second non-winner's name goes into the search box, after which the count drops to
        // one row.
        String loser = MyPromotions.texts(joins, R.id.text_name).get(1);
        ((EditText) data.findViewById(R.id.edit_search)).setText(loser);
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("未中奖"), MyPromotions.texts(joins, R.id.text_write_off));
        Screens.pause();
        // Picking the first option in the export dialog copies a download link. The file fetched
        // from it has two CRLF-separated lines and holds the searched name and the non-winner
        // state, so the export follows the current filter and search.
        data.findViewById(R.id.export).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_dialog)).performItemClick(null, 0, 0);
        assertTrue(Screens.waitFor(() -> "复制下载链接成功".equals(ShadowToast.getTextOfLatestToast())));
        String csv = MyPromotions.page(((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(2, csv.split("\r\n").length);
        assertTrue(csv, csv.contains(loser + ",") && csv.contains(",未中奖,"));
    }

    /** Opens the filter drawer, picks a prize state (0 全部 1 未开奖 2 未中奖 3 已中奖) and, for winners, a write-off radio; applies it. */
    private static void filter(LuckDrawDataActivity data, int prize, int radio) throws InterruptedException {
        Screens.pause();
        data.findViewById(R.id.screen).performClick();
        Screens.waitFor(() -> true);
        GridView tags = data.findViewById(R.id.gridView);
        // The grid child at the prize index is clicked with that index as both position and id, so
        // the index must match the tag order in the javadoc.
        tags.performItemClick(tags.getChildAt(prize), prize, prize);
        // Callers pass 0 for every filter except the written-off one, which skips the radio click.
        if (radio != 0) {
            data.findViewById(radio).performClick();
        }
        Screens.pause();
        data.findViewById(R.id.confirm).performClick();
    }
}
