/*
 * Walks the edit and copy actions reached from a promotion row's manage sheet. A sign-up form is
 * edited to drop its phone field and saved. It is then copied into a new sign-up that keeps the
 * edited form. A lottery's title is also edited and reissued. Each action checks the intent the
 * list started and builds the target editor from it. The rows helper measures and lays out the
 * form list so its view holders exist. The names helper then reads each holder's field name in
 * adapter order.
 */
package com.belnevex.pro.hudongba.activity.mymarketing.list;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MyPromotions;
import com.belnevex.pro.hudongba.activity.publish.CreationFormPartyActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationLotteryPartyActivity;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class EditOrCopyTest {

    @Test
    public void editsOrCopiesSignUpsAndLotteries() throws Exception {
        Screens.login("13930000401");
        ShareSettingEntity signUp = MyPromotions.signUp("读书会报名");
        MyPromotions.lottery("周末抽奖", 5, 1);

        // edit the sign-up form: drop the phone field, save
        RecyclerView signUps = MyPromotions.marketing("报名");
        MyPromotions.tap(signUps, "读书会报名", R.id.text_manage);
        DialogUtil2.dialog.findViewById(R.id.text_edit).performClick();
        Intent edit = MyPromotions.started(signUps);
        assertEquals(CreationFormPartyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("2", edit.getStringExtra("type"));
        // An edit opens the form editor with type 2 and the original promotionId36.
        assertEquals(signUp.promotionId36, edit.getStringExtra("promotionId36"));
        CreationFormPartyActivity form = Robolectric.buildActivity(CreationFormPartyActivity.class, edit).setup().get();
        Screens.waitFor(() -> names(form).size() == 3);
        assertEquals(Arrays.asList("姓名", "手机", "提交"), names(form));
        Screens.pause();
        // Position 1 holds 手机 in the list just checked, so deleting it and confirming leaves 姓名
        // and 提交.
        rows(form).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_element_delete).performClick();
        DialogUtil2.dialog.findViewById(R.id.pop_sure).performClick();
        Screens.pause();
        form.findViewById(R.id.btn_title_bar_skip).performClick();
        Intent saved = Screens.settle(form);
        assertEquals(MainActivity.class.getName(), saved.getComponent().getClassName());
        // Saving an edit returns to MainActivity with the 修改成功 toast.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // copy it: a new sign-up with the same form
        MyPromotions.tap(signUps, "读书会报名", R.id.text_manage);
        DialogUtil2.dialog.findViewById(R.id.text_copy_activity).performClick();
        // Copying asks for confirmation first; DialogUtil2.dialog is read after the copy tap, so
        // pop_sure is pressed on that prompt.
        DialogUtil2.dialog.findViewById(R.id.pop_sure).performClick();
        Intent copy = MyPromotions.started(signUps);
        // A copy opens the same editor with type 3.
        assertEquals("3", copy.getStringExtra("type"));
        CreationFormPartyActivity copied = Robolectric.buildActivity(CreationFormPartyActivity.class, copy).setup().get();
        // The copy has two rows, so it carries the saved edit with the phone field still dropped.
        Screens.waitFor(() -> names(copied).size() == 2);
        assertEquals(Arrays.asList("姓名", "提交"), names(copied));
        Screens.pause();
        copied.findViewById(R.id.btn_title_bar_skip).performClick();
        Intent published = Screens.settle(copied);
        assertEquals(MoreSettingsActivity.class.getName(), published.getComponent().getClassName());
        // Publishing the copy produces a promotion id that differs from the original's.
        assertNotEquals(signUp.promotionId36, published.getStringExtra("promotionId36"));
        // Four adapter items with two titled rows, both named 读书会报名.
        Screens.waitFor(() -> signUps.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("读书会报名", "读书会报名"), MyPromotions.titles(signUps));

        // edit the lottery's title
        RecyclerView lotteries = MyPromotions.marketing("抽奖");
        MyPromotions.tap(lotteries, "周末抽奖", R.id.text_manage);
        DialogUtil2.dialog.findViewById(R.id.text_edit).performClick();
        Intent prize = MyPromotions.started(lotteries);
        assertEquals(CreationLotteryPartyActivity.class.getName(), prize.getComponent().getClassName());
        assertEquals("2", prize.getStringExtra("type"));
        CreationLotteryPartyActivity lottery = Robolectric.buildActivity(CreationLotteryPartyActivity.class, prize).setup().get();
        EditText title = lottery.findViewById(R.id.title_et);
        // The editor loads the lottery's title asynchronously, so the wait must finish before the
        // title is replaced.
        Screens.waitFor(() -> title.getText().toString().equals("周末抽奖"));
        title.setText("周末大抽奖");
        Screens.pause();
        lottery.findViewById(R.id.issue).performClick();
        Screens.waitFor(lottery::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The list refreshes to show the new title, and it is the only lottery title shown.
        Screens.waitFor(() -> MyPromotions.row(lotteries, "周末大抽奖") != null);
        assertEquals(Arrays.asList("周末大抽奖"), MyPromotions.titles(lotteries));
    }

    private static RecyclerView rows(CreationFormPartyActivity form) {
        RecyclerView list = form.findViewById(R.id.form_recy);
        // Measuring at exactly 720 by 5000 and laying out binds holders for the rows, because
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return list;
    }

    private static List<String> names(CreationFormPartyActivity form) {
        RecyclerView list = rows(form);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // rows lays the list out again on each call, so the names always follow the adapter's
            // current items.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_element_name)).getText().toString());
        }
        return names;
    }
}
