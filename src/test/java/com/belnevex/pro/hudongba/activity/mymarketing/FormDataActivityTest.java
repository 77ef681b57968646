/*
 * Follows one H5 page's sign-up data from the marketing list. Two people join, and the data screen
 * lists them under the form's field names, searches them, opens one entry and exports a CSV link.
 * MyPromotions creates the page, adds the joins and reads row texts. Each next screen is built by
 * hand from the intent the previous screen started. Adapter counts include rows that are not
 * entries, so two entries give four items.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FormDataActivityTest {

    @Test
    public void showsSearchesAndExportsTheFormData() throws Exception {
        Screens.login("13930001001");
        ShareSettingEntity h5 = MyPromotions.h5("试听课报名页");
        MyPromotions.join(h5, "姓名", "张三", "手机", "13930001002", "性别", "男");
        MyPromotions.join(h5, "姓名", "李四", "手机", "13930001003", "性别", "女");

        RecyclerView pages = MyPromotions.marketing("H5");
        MyPromotions.tap(pages, "试听课报名页", R.id.text_manage);
        // The manage dialog is held statically in DialogUtil2, and its form entry starts the data
        // screen.
        DialogUtil2.dialog.findViewById(R.id.text_form).performClick();
        Intent open = MyPromotions.started(pages);
        assertEquals(FormDataActivity.class.getName(), open.getComponent().getClassName());
        FormDataActivity data = Robolectric.buildActivity(FormDataActivity.class, open).setup().get();
        RecyclerView joins = data.findViewById(R.id.recyclerView);
        // Two joins give four adapter items, the two entries plus two other rows; one match gives
        // three.
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("姓名", "手机", "性别"), Arrays.asList(text(data, R.id.tab1), text(data, R.id.tab2), text(data, R.id.tab3)));
        // The later join is listed first.
        assertEquals(Arrays.asList("李四", "张三"), MyPromotions.texts(joins, R.id.text_name));
        // For each row, text_write_off holds the answer to the third field, 性别.
        assertEquals(Arrays.asList("女", "男"), MyPromotions.texts(joins, R.id.text_write_off));

        // search by name, then a word nobody matches
        EditText search = data.findViewById(R.id.edit_search);
        search.setText("张");
        // Searching 张 leaves one entry, 张三, so there are three items.
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("13930001002"), MyPromotions.texts(joins, R.id.text_phone_num));
        search.setText("王五");
        LoadingLayout loading = data.findViewById(R.id.layout_loading);
        // With no match, the loading layout reports status 1 and export is hidden.
        Screens.waitFor(() -> loading.getStatus() == 1);
        assertEquals(View.GONE, data.findViewById(R.id.export).getVisibility());
        search.setText("");
        // Clearing the search brings back the full list.
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 4);

        // one entry, with a dial button on the phone
        Screens.pause();
        MyPromotions.rowView(joins, 0).performClick();
        Intent detail = Screens.settle(data);
        assertEquals(SignUpDetailActivity.class.getName(), detail.getComponent().getClassName());
        SignUpDetailActivity entry = Robolectric.buildActivity(SignUpDetailActivity.class, detail).setup().get();
        ListView answers = entry.findViewById(R.id.listView);
        // Row 0 is 李四, the later join. The detail list has five rows, with the phone at position
        // 2.
        Screens.waitFor(() -> answers.getAdapter().getCount() == 5);
        View phone = answers.getAdapter().getView(2, null, answers);
        assertEquals("手机", ((TextView) phone.findViewById(R.id.title)).getText().toString());
        assertEquals("13930001003", ((TextView) phone.findViewById(R.id.content)).getText().toString());
        // The dial button starts ACTION_DIAL with a tel: URI.
        phone.findViewById(R.id.image_call).performClick();
        Intent dial = Screens.nextStarted(entry);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13930001003", dial.getDataString());

        // export: a download link
        Screens.pause();
        data.findViewById(R.id.export).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_dialog);
        // Option 0 of the export dialog copies a download link to the clipboard and shows a toast.
        options.performItemClick(null, 0, 0);
        assertTrue(Screens.waitFor(() -> "复制下载链接成功".equals(ShadowToast.getTextOfLatestToast())));
        String link = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // The link is fetched, and the file must contain the header and both rows, each line
        // ending in a comma.
        String csv = MyPromotions.page(link);
        assertTrue(csv, csv.contains("姓名,手机,性别,") && csv.contains("李四,13930001003,女,") && csv.contains("张三,13930001002,男,"));
    }

    /**
     * Returns a TextView's text as a String, the same helper as in the map test.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
