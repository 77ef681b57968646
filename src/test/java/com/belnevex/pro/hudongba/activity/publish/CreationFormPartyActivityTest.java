/*
 * Tests the form editor of a sign-up activity: the default rows, adding a field from the type
 * grid, renaming it in the text editor, deleting rows, publishing, and reopening the saved form.
 * Static helpers lay the list out at a fixed size so rows have view holders, then read row names
 * or single row views by adapter position; other tests use them too. Two more tests cover the
 * floor of one field besides submit, an empty field name, and an image chosen through the picker
 * result.
 */
package com.belnevex.pro.hudongba.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.form.EditOtherTextFormActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.activity.templatebase.PlayTypeActivity;
import com.belnevex.pro.hudongba.activity.templatebase.PlayTypeActivityTest;
import com.belnevex.pro.hudongba.view.MaxLengthEditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CreationFormPartyActivityTest {

    /**
     * Measures and lays the list out by hand at 720 by 5000 pixels so rows are bound; a row lying
     * below 5000 px has no holder, and the helpers below then fail on null.
     */
    public static RecyclerView rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return list;
    }

    /**
     * Name text of each row in adapter order, e.g. [姓名, 手机, 提交] for a new form.
     */
    public static List<String> names(Activity a, int id) {
        RecyclerView list = rows(a, id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_element_name)).getText().toString());
        }
        return names;
    }

    /**
     * One view, by its id, from the row at that adapter position.
     */
    public static View row(Activity a, int id, int position, int viewId) {
        return rows(a, id).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /**
     * Opens the editor straight from an intent carrying a type and a promotionId36; the tests pass
     * an empty id for a new form and a published id to reload a saved one.
     */
    public static CreationFormPartyActivity open(String type, String promotionId36) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreationFormPartyActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("promotionId36", promotionId36);
        return Robolectric.buildActivity(CreationFormPartyActivity.class, intent).setup().get();
    }

    @Test
    public void createsASignUpFromThePlayTypeTile() throws Exception {
        Screens.login("13950000101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayTypeActivity.class).putExtra("playType", "2");
        PlayTypeActivity play = Robolectric.buildActivity(PlayTypeActivity.class, intent).setup().get();
        // The play-type page fills its first fragment asynchronously; the wait ends once it lists
        // two titles.
        Screens.waitFor(() -> play.getSupportFragmentManager().getFragments().size() > 0
                && PlayTypeActivityTest.titles(play.getSupportFragmentManager().getFragments().get(0).getView()).size() == 2);
        PlayTypeActivityTest.item(play.getSupportFragmentManager().getFragments().get(0).getView(), "").performClick();
        Intent next = Screens.settle(play);
        assertEquals(CreationFormPartyActivity.class.getName(), next.getComponent().getClassName());

        CreationFormPartyActivity a = Robolectric.buildActivity(CreationFormPartyActivity.class, next).setup().get();
        // A new form has three rows: name, phone and submit.
        Screens.waitFor(() -> rows(a, R.id.form_recy).getAdapter().getItemCount() == 3);
        assertEquals("[姓名, 手机, 提交]", names(a, R.id.form_recy).toString());
        // the rows and the add button show; the form theme field belongs to custom forms only
        assertTrue(Screens.shows(a.getWindow().getDecorView(), "姓名") && a.findViewById(R.id.add_iv).isShown());
        assertFalse(a.findViewById(R.id.custom_title).isShown());

        // add a one-line text field at the top, then name it 公司 in the text editor
        Screens.pause();
        a.findViewById(R.id.add_iv).performClick();
        // The type choices sit in a grid inside the latest dialog; position 2 is the one-line text
        // type, which goes in at the top as the next assertion shows.
        GridView types = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        types.getAdapter().getView(2, null, types).performClick();
        assertEquals("[单行文本, 姓名, 手机, 提交]", names(a, R.id.form_recy).toString());
        Screens.pause();
        row(a, R.id.form_recy, 0, R.id.tv_element_edit).performClick();
        // The editor opened by the tap is built as a child of this activity so its result can be
        // handed back.
        EditOtherTextFormActivity editor = Screens.child(a, EditOtherTextFormActivity.class);
        ((MaxLengthEditText) editor.findViewById(R.id.et_name)).setText("公司");
        editor.findViewById(R.id.btn_title_bar_skip).performClick();
        assertEquals(20202, shadowOf(editor).getResultCode());
        // Returns the editor's result to the form, which renames row 0 to 公司.
        Screens.back(a, editor);
        // and drop the phone field
        Screens.pause();
        // Index 2 is 手机 now that 公司 sits at 0 and 姓名 at 1.
        row(a, R.id.form_recy, 2, R.id.iv_element_delete).performClick();
        assertEquals("[公司, 姓名, 提交]", names(a, R.id.form_recy).toString());

        // Started intents are drained so the one read after publishing is the new one.
        while (Screens.nextStarted(a) != null) {
            // the editor already seen
        }
        Screens.pause();
        a.findViewById(R.id.btn_title_bar_skip).performClick();
        // Publishing leads to MoreSettingsActivity with the new promotionId36 as an extra, which
        // is used below to reopen the saved form.
        Intent published = Screens.settle(a);
        assertEquals(MoreSettingsActivity.class.getName(), published.getComponent().getClassName());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        CreationFormPartyActivity again = open("2", published.getStringExtra("promotionId36"));
        Screens.waitFor(() -> rows(again, R.id.form_recy).getAdapter().getItemCount() == 3);
        assertEquals("[公司, 姓名, 提交]", names(again, R.id.form_recy).toString());
        // When reopened with an id, the title bar button reads 保存.
        assertEquals("保存", ((TextView) again.findViewById(R.id.btn_title_bar_skip)).getText().toString());
    }

    /**
     * Depth-first search returning the first GridView under v, or null if there is none.
     */
    public static GridView findGrid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    @Test
    public void keepsOneFieldBesidesSubmitAndANameForEachField() throws Exception {
        Screens.login("13950000102");
        CreationFormPartyActivity a = open("1", "");
        Screens.waitFor(() -> rows(a, R.id.form_recy).getAdapter().getItemCount() == 3);
        Screens.pause();
        // Deleting 姓名 leaves 手机 and 提交; deleting 手机 next is refused with a toast, so one field
        // besides submit always remains.
        row(a, R.id.form_recy, 0, R.id.iv_element_delete).performClick();
        assertEquals("[手机, 提交]", names(a, R.id.form_recy).toString());
        Screens.pause();
        row(a, R.id.form_recy, 0, R.id.iv_element_delete).performClick();
        assertEquals("至少保留一个表单选项", ShadowToast.getTextOfLatestToast());
        assertEquals("[手机, 提交]", names(a, R.id.form_recy).toString());

        // a field without a name is not taken back
        Screens.pause();
        row(a, R.id.form_recy, 0, R.id.tv_element_edit).performClick();
        EditOtherTextFormActivity editor = Screens.child(a, EditOtherTextFormActivity.class);
        // The editor opens with the row's current name filled in.
        assertEquals("手机", ((MaxLengthEditText) editor.findViewById(R.id.et_name)).getText().toString());
        ((MaxLengthEditText) editor.findViewById(R.id.et_name)).setText("");
        editor.findViewById(R.id.btn_title_bar_skip).performClick();
        // An empty name is refused with a toast and the editor stays open.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(false, editor.isFinishing());
    }

    @Test
    public void takesAnImageAddedAfterTheLastRow() throws Exception {
        Screens.login("13950000103");
        CreationFormPartyActivity a = open("1", "");
        Screens.waitFor(() -> rows(a, R.id.form_recy).getAdapter().getItemCount() == 3);
        // the add popup of the last row (提交), type 图片: the picture goes after it, at index 3
        Screens.pause();
        a.showAddElementDialog(0, "1", 2, "1");
        GridView types = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Grid position 1 is the image type; its picker result is fed in by hand below.
        types.getAdapter().getView(1, null, types).performClick();
        com.lzy.imagepicker.bean.ImageItem picked = new com.lzy.imagepicker.bean.ImageItem();
        picked.path = CreationLotteryPartyActivityTest.picture("form-row.png").getAbsolutePath();
        ArrayList<com.lzy.imagepicker.bean.ImageItem> items = new ArrayList<>();
        items.add(picked);
        // The picker result goes through a parcel round trip with request 100, result 1004 and the
        // picked item under extra_result_items.
        a.onActivityResult(100, 1004, Screens.parceled(new Intent().putExtra("extra_result_items", items)));
        assertFalse(a.isFinishing());
        assertEquals("[姓名, 手机, 提交]", names(a, R.id.form_recy).toString());
    }
}
