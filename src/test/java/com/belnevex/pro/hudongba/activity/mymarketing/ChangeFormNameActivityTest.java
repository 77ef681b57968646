/*
 * Checks the rules the field editor applies when a form field is named or given options, and that
 * the form editor passes it the current list of field names. The field editor is started with an
 * EditFormBean, a tag, and allFormName, which holds the names already in the form. It finishes
 * only when the name is non-empty, is not in that list, and at least two options are filled.
 * openLibrary is package-visible and is reused by the H5 page test to reach the field library
 * dialog.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;
import app.api.service.entity.EditFormBean;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules of a form field's name and options. */
@RunWith(AppTestRunner.class)
public class ChangeFormNameActivityTest {

    @Test
    public void refusesEmptyOrRepeatedNamesAndTooFewOptions() throws Exception {
        EditFormBean choice = new EditFormBean();
        choice.setName("单选");
        choice.setType("single_vote");
        choice.setInputData(new ArrayList<>(Arrays.asList(option(""), option(""))));
        // allFormName holds the names already used in the form, and a typed name matching one of
        // them is refused.
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ChangeFormNameActivity.class)
                .putExtra("editFormBean", choice).putExtra("tag", "create")
                .putStringArrayListExtra("allFormName", new ArrayList<>(Arrays.asList("姓名", "手机")));
        ChangeFormNameActivity screen = Robolectric.buildActivity(ChangeFormNameActivity.class, create).setup().get();
        // The title reflects the single_vote type, and the bean's name 单选 becomes the hint, not
        // the text.
        assertEquals("单项选择编辑", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        EditText name = screen.findViewById(R.id.edit_name);
        assertEquals("", name.getText().toString());
        assertEquals("单选", name.getHint().toString());

        // The checks run in the order empty name, duplicate name, option count, so each toast
        // below comes from the first rule that fails.
        confirm(screen);
        assertEquals("请输入编辑名称", ShadowToast.getTextOfLatestToast());
        name.setText("手机");
        confirm(screen);
        assertEquals("表单项不能重复", ShadowToast.getTextOfLatestToast());
        name.setText("口味");
        ListView options = screen.findViewById(R.id.listView);
        Screens.waitFor(() -> options.getChildCount() == 2);
        // Only the first of the two rows gets text, so just one option is filled and the count
        // rule fails.
        H5PageEditTest.type(screen, options.getChildAt(0).findViewById(R.id.tv_name), "甜");
        confirm(screen);
        assertEquals("请设置2个以上的选项", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        Screens.pause();
        // Adding an option creates a third row; with 甜, blank, 咸 there are two filled options.
        screen.findViewById(R.id.btn_add_option).performClick();
        Screens.waitFor(() -> options.getChildCount() == 3);
        H5PageEditTest.type(screen, options.getChildAt(2).findViewById(R.id.tv_name), "咸");
        confirm(screen);
        // The saved bean drops the blank middle row: from 甜, blank, 咸 it keeps 甜 and 咸, so the
        // size is 2 and 咸 is at index 1.
        assertTrue(screen.isFinishing());
        EditFormBean saved = shadowOf(screen).getResultIntent().getParcelableExtra("editFormBean");
        assertEquals("口味", saved.getName());
        assertEquals(2, saved.getInputData().size());
        assertEquals("咸", saved.getInputData().get(1).getName());

    }

    @Test
    public void theNameCheckSeesFieldsAddedOrDeletedSince() throws Exception {
        // The form editor opens on a one-field JSON list, and allFormName is read from the intent
        // it starts for the field editor.
        Screens.login("13930000303");
        Intent textBox = new Intent(RuntimeEnvironment.getApplication(), EditFormActivity.class)
                .putExtra("data", "[{\"name\":\"姓名\",\"type\":\"text\",\"isNull\":1,\"inputData\":[]}]");
        EditFormActivity form = Robolectric.buildActivity(EditFormActivity.class, textBox).setup().get();
        GridView presets = openLibrary(form).findViewById(R.id.property_gridView);
        presets.performItemClick(presets.getChildAt(2), 2, 2); // 性别, from the field library
        ListView fields = form.findViewById(R.id.listView);
        Screens.waitFor(() -> fields.getChildCount() == 2);
        fields.performItemClick(fields.getChildAt(0), 0, 0);
        // After a field is added from the library, the names passed on include it.
        assertEquals(Arrays.asList("姓名", "性别"), Screens.nextStarted(form).getStringArrayListExtra("allFormName"));

        // Deleting the second row shows up the next time a field is opened, so the name list is
        // built when the field is tapped.
        fields.getChildAt(1).findViewById(R.id.option_del).performClick();
        Screens.waitFor(() -> fields.getChildCount() == 1);
        fields.performItemClick(fields.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("姓名"), Screens.nextStarted(form).getStringArrayListExtra("allFormName"));
    }

    /** Taps "add" until the field library has arrived (2207) and its dialog shows; the dialog. */
    static android.app.Dialog openLibrary(EditFormActivity form) throws InterruptedException {
        DialogUtil2.dismissDialog(); // the app keeps its last dialog statically, across tests
        // Makes up to ten tries. Each one taps add and lets the looper run, stopping once the
        // dialog exists and holds the type grid. After ten tries it returns whatever
        // DialogUtil2.dialog holds.
        for (int i = 0; i < 10 && (DialogUtil2.dialog == null || DialogUtil2.dialog.findViewById(R.id.type_gridView) == null); i++) {
            Screens.pause();
            form.findViewById(R.id.btn_add_option).performClick();
            Screens.waitFor(() -> true);
        }
        return DialogUtil2.dialog;
    }

    /**
     * Builds an option with an empty id; the saved JSON in the H5 test shows new options keeping
     * that empty id.
     */
    private static EditFormBean.InputDataBean option(String name) {
        EditFormBean.InputDataBean option = new EditFormBean.InputDataBean();
        option.setId("");
        option.setName(name);
        return option;
    }

    /**
     * Pauses, then taps the title bar's confirm button. The assertions after each call expect the
     * toast or the finish to have happened by the time it returns.
     */
    private static void confirm(ChangeFormNameActivity screen) throws InterruptedException {
        Screens.pause();
        screen.findViewById(R.id.btn_title_bar_skip).performClick();
    }
}
