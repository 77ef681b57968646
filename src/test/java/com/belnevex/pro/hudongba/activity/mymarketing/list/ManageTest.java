/*
 * Drives two promotions of one logged-in account through the manage dialog of the marketing list.
 * The H5 promotion is taken off the shelf and put back, with its public page checked each time.
 * The sign-up promotion has sign-up closed, which refuses a join, and opened again, which lets the
 * join through. It is then deleted until the sign-up list has no titles. Both helpers read the
 * static DialogUtil2.dialog, so manage must open a dialog before confirm taps into it.
 */
package com.belnevex.pro.hudongba.activity.mymarketing.list;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.activity.mymarketing.MyPromotions;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ManageTest {

    @Test
    public void putsOffAndOnTheShelfClosesSignUpAndDeletes() throws Exception {
        Screens.login("13930000501");
        ShareSettingEntity h5 = MyPromotions.h5("上下架页面");
        ShareSettingEntity signUp = MyPromotions.signUp("开关报名");

        // H5: off the shelf, the public page is gone; back on the shelf
        RecyclerView list = MyPromotions.marketing("H5");
        assertEquals("下架活动", manage(list, "上下架页面"));
        confirm(R.id.text_off_shelf, "确定下架活动？", "下架活动成功");
        assertTrue(MyPromotions.page(h5.promotionUrl).contains("活动已下架"));
        // Polls by reopening the manage dialog until the row's toggle label has flipped, because
        // the row only shows its new state once the list has been refreshed.
        Screens.waitFor(() -> "上架活动".equals(manage(list, "上下架页面")));
        assertEquals("上架活动", manage(list, "上下架页面"));
        confirm(R.id.text_off_shelf, "确定要上架活动吗？", "上架活动成功");
        assertTrue(MyPromotions.page(h5.promotionUrl).contains("上下架页面的活动内容"));

        // sign-up: closed, nobody can sign up; opened again
        RecyclerView signUps = MyPromotions.marketing("报名");
        assertEquals("关闭报名", manage(signUps, "开关报名"));
        confirm(R.id.text_off_shelf, "确定关闭报名吗？", "已关闭报名");
        // The join must throw; the RuntimeException's message carries the refusal text, and fail
        // is reached only if the join succeeded.
        try {
            MyPromotions.join(signUp, "姓名", "张三", "手机", "13930000502");
            fail("signed up while closed");
        } catch (RuntimeException refused) {
            assertEquals("报名已关闭", refused.getMessage());
        }
        Screens.waitFor(() -> "开启报名".equals(manage(signUps, "开关报名")));
        confirm(R.id.text_off_shelf, "确定要开启报名吗？", "已开启报名");
        // The same join now has to succeed, and any exception here fails the test.
        MyPromotions.join(signUp, "姓名", "张三", "手机", "13930000502");

        // delete: the list is empty then
        manage(signUps, "开关报名");
        confirm(R.id.text_delete, "确定删除活动？", "删除成功");
        // The list's parent is expected to be the LoadingLayout whose status is polled next; the
        // cast fails if the layout changes.
        LoadingLayout loading = (LoadingLayout) signUps.getParent();
        // Waits for status 1 before the titles are read, so the empty-list assertion does not run
        // on the rows from before the delete.
        Screens.waitFor(() -> loading.getStatus() == 1);
        assertEquals(Arrays.asList(), MyPromotions.titles(signUps));
    }

    /** Opens the manage dialog of a row; the label of its shelf / sign-up toggle. */
    static String manage(RecyclerView list, String title) {
        try {
            // Wrapping the InterruptedException keeps manage free of checked exceptions, so it can
            // sit in the polled conditions as a plain expression.
            MyPromotions.tap(list, title, R.id.text_manage);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Assumes the tap has left a dialog in DialogUtil2.dialog that contains an off_shelf
        // TextView; otherwise this throws.
        return ((TextView) DialogUtil2.dialog.findViewById(R.id.off_shelf)).getText().toString();
    }

    /** Taps an entry of the manage dialog and confirms the question it asks; the app then tells the toast. */
    static void confirm(int entry, String question, String toast) throws InterruptedException {
        DialogUtil2.dialog.findViewById(entry).performClick();
        // Checks the confirmation question before confirming, so a wrong entry or the wrong dialog
        // fails here rather than at the toast.
        assertEquals(question, ((TextView) DialogUtil2.dialog.findViewById(R.id.pop_title)).getText().toString());
        DialogUtil2.dialog.findViewById(R.id.pop_sure).performClick();
        // The toast text doubles as the assertion message, so a timeout names the toast that never
        // appeared.
        assertTrue(toast, Screens.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

}
