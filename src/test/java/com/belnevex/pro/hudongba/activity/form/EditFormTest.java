/*
 * Walks an H5 form through publishing and editing. The form is created and published to get its
 * id, then reopened for editing. A rich text element and a gallery picture are added at the top,
 * the picture is cropped again, and the form is saved and reopened. The steps must keep this
 * order, because each one checks the element count the step before left: 3 rows at the start, 4
 * after the rich text, and 5 after the picture. The crop must still leave 5.
 */
package com.belnevex.pro.hudongba.activity.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationFormPartyActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationFormPartyActivityTest;
import com.belnevex.pro.hudongba.activity.publish.CreationLotteryPartyActivityTest;
import com.belnevex.pro.hudongba.view.richeditor.RichEditor;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageCrop3Activity;
import com.lzy.imagepicker.ui.ImageGrid3Activity;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Builds and edits an H5 form: rich text and picture elements, the picture cropped again. */
@RunWith(AppTestRunner.class)
public class EditFormTest {

    @Test
    public void addsRichTextAndAPictureToAPublishedForm() throws Exception {
        Screens.login("13950000401");
        // a device with its storage mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Opening with "1" and an empty id gives a new form of three rows; publishing it returns
        // the new id in the promotionId36 extra, and opening with "2" and that id edits the form.
        CreationFormPartyActivity create = CreationFormPartyActivityTest.open("1", "");
        Screens.waitFor(() -> CreationFormPartyActivityTest.rows(create, R.id.form_recy).getAdapter().getItemCount() == 3);
        Screens.pause();
        create.findViewById(R.id.btn_title_bar_skip).performClick();
        String id = Screens.settle(create).getStringExtra("promotionId36");

        CreationFormPartyActivity a = CreationFormPartyActivityTest.open("2", id);
        Screens.waitFor(() -> CreationFormPartyActivityTest.rows(a, R.id.form_recy).getAdapter().getItemCount() == 3);

        // a rich text element at the top
        Screens.pause();
        a.findViewById(R.id.add_iv).performClick();
        // The add button opens a dialog whose grid lists element types; item 0 is rich text and
        // item 1 a picture, and each is clicked on a view built straight from the adapter.
        GridView types = CreationFormPartyActivityTest.findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        types.getAdapter().getView(0, null, types).performClick();
        EditRichTextFormActivity rich = Screens.child(a, EditRichTextFormActivity.class);
        ((RichEditor) rich.findViewById(R.id.wv_richeditor)).setHtml("<p>欢迎报名</p>");
        rich.findViewById(R.id.btn_title_bar_skip).performClick();
        Screens.waitFor(() -> rich.isFinishing());
        // The editor ends with result code 10202, and Screens.back hands that result to the form;
        // the new text then comes first, ahead of name, phone and submit.
        assertEquals(10202, shadowOf(rich).getResultCode());
        Screens.back(a, rich);
        java.util.List<String> names = CreationFormPartyActivityTest.names(a, R.id.form_recy);
        assertEquals("欢迎报名", names.get(0).trim());
        assertEquals("[姓名, 手机, 提交]", names.subList(1, 4).toString());

        // a picture element at the top, from the gallery
        Screens.pause();
        a.findViewById(R.id.add_iv).performClick();
        GridView types2 = CreationFormPartyActivityTest.findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        types2.getAdapter().getView(1, null, types2).performClick();
        // The picture type starts the image grid for a result; the test answers with request code
        // 1004 and one picked image, passed through Screens.parceled before delivery.
        Intent grid = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageGrid3Activity.class.getName(), grid.getComponent().getClassName());
        ImageItem picture = new ImageItem();
        picture.path = CreationLotteryPartyActivityTest.picture("form.png").getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(picture);
        shadowOf(a).receiveResult(grid, 1004, Screens.parceled(new Intent().putExtra("extra_result_items", items)));
        Screens.waitFor(() -> CreationFormPartyActivityTest.rows(a, R.id.form_recy).getAdapter().getItemCount() == 5);
        assertEquals(5, CreationFormPartyActivityTest.rows(a, R.id.form_recy).getAdapter().getItemCount());

        // editing the picture downloads it and opens the crop screen; the cropped picture replaces it
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // the screens already seen
        }
        Screens.pause();
        // The loop above drains the screens already started, so the crop screen is the next one
        // found; edit is clicked on row 0, which holds the picture just added at the top.
        CreationFormPartyActivityTest.row(a, R.id.form_recy, 0, R.id.tv_element_edit).performClick();
        Screens.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ImageCrop3Activity cropper = Screens.child(a, ImageCrop3Activity.class);
        cropper.findViewById(com.lzy.imagepicker.R.id.cut).performClick();
        // Rotation waits until the crop view has a width, that is, until it has been laid out.
        Screens.waitFor(() -> cropper.findViewById(com.lzy.imagepicker.R.id.cv_crop_image).getWidth() > 0);
        cropper.findViewById(com.lzy.imagepicker.R.id.iv_rotate).performClick();
        Screens.pause();
        cropper.findViewById(com.lzy.imagepicker.R.id.btn_confire).performClick();
        Screens.waitFor(() -> cropper.isFinishing());
        Screens.back(a, cropper);
        // The crop result carries pic_from "1"; the count stays at 5, so the cropped picture
        // replaced the element instead of adding one.
        assertEquals("1", shadowOf(cropper).getResultIntent().getStringExtra("pic_from"));
        Screens.waitFor(() -> false);
        assertEquals(5, CreationFormPartyActivityTest.rows(a, R.id.form_recy).getAdapter().getItemCount());

        // save the edited form: back to the marketing tab, and the backend holds five elements
        while (Screens.nextStarted(a) != null) {
            // the screens already seen
        }
        Screens.pause();
        // Saving returns to main with the toast "修改成功"; reopening the form by its id shows that
        // the backend returns all five elements.
        a.findViewById(R.id.btn_title_bar_skip).performClick();
        Intent main = Screens.settle(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        CreationFormPartyActivity again = CreationFormPartyActivityTest.open("2", id);
        Screens.waitFor(() -> CreationFormPartyActivityTest.rows(again, R.id.form_recy).getAdapter().getItemCount() == 5);
        assertEquals(5, CreationFormPartyActivityTest.rows(again, R.id.form_recy).getAdapter().getItemCount());
    }
}
