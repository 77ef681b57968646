package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.HudongbaProJS;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGrid2Activity;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class H5PageEditTest {

    /**
     * The web screen under test. page() and answer() act on it, so each test that calls them
     * builds it first.
     */
    private WebViewActivity web;

    @Test
    public void editsAnH5Page() throws Exception {
        Screens.login("13930000301");
        ShareSettingEntity h5 = MyPromotions.h5("待编辑页面");
        RecyclerView list = MyPromotions.marketing("H5");
        MyPromotions.tap(list, "待编辑页面", R.id.text_manage);
        DialogUtil2.dialog.findViewById(R.id.text_edit).performClick();
        Intent edit = MyPromotions.started(list);
        // The edit page is the promotion URL with ?edit=1, opened with from set to 4, and the
        // title button reads 保存.
        assertEquals(h5.promotionUrl + "?edit=1", edit.getStringExtra("url"));
        assertEquals("4", edit.getStringExtra("from"));
        web = Robolectric.buildActivity(WebViewActivity.class, edit).setup().get();
        assertEquals("保存", ((TextView) web.findViewById(R.id.btn_title_bar_skip)).getText().toString());

        // reorder and delete images
        Intent sort = page("sort", "[{\"img\":\"a.png\"},{\"img\":\"b.png\"},{\"img\":\"c.png\"}]");
        ChangePicOrderActivity order = Robolectric.buildActivity(ChangePicOrderActivity.class, sort).setup().get();
        RecyclerView pics = order.findViewById(R.id.recyclerView);
        // Dragging cell 0 onto cell 1 swaps them to b, a, c. Deleting position 2 then removes c,
        // so b, a is saved.
        drag(pics, 0, 1);
        pics.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete).performClick();
        order.findViewById(R.id.save).performClick();
        assertEquals("[{\"img\":\"b.png\"},{\"img\":\"a.png\"}]", answer(order, sort, "sort"));

        // a text: an empty one is refused
        page("text", "原来的文字");
        EditText input = DialogUtil2.dialog.findViewById(R.id.edit_text);
        assertEquals("原来的文字", input.getText().toString());
        input.setText(" ");
        DialogUtil2.dialog.findViewById(R.id.confirm).performClick();
        // Text made only of blanks counts as empty and is refused with a toast.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        input.setText("新的文字");
        DialogUtil2.dialog.findViewById(R.id.confirm).performClick();
        // There is no activity result, so answer only reads the JavaScript that the dialog's
        // confirm produced.
        assertEquals("新的文字", answer(null, null, "text"));

        // quick edit: a text layer and an uploaded image layer
        Intent quick = page("quick", "[{\"img\":\"p1.png\",\"layers\":[{\"type\":\"text\",\"data\":\"标题\",\"index\":0},"
                + "{\"type\":\"img\",\"data\":\"x.png\",\"index\":1,\"width\":100,\"height\":50}]},"
                + "{\"img\":\"p2.png\",\"layers\":[{\"type\":\"text\",\"data\":\"满100+送礼\",\"index\":0}]}]");
        ChangeImgOrTextActivity fast = Robolectric.buildActivity(ChangeImgOrTextActivity.class, quick).setup().get();
        Screens.waitFor(() -> true);
        // The first text layer is edited through its focused box.
        type(fast, ((RecyclerView) fast.findViewById(R.id.recycler_text)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text), "新标题");
        fast.findViewById(R.id.linearLayout_change_image).performClick();
        Screens.waitFor(() -> true);
        ((RecyclerView) fast.findViewById(R.id.recycler_image)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.change_image).performClick();
        Intent pick = Screens.nextStarted(fast);
        // The picker's result 1004 with one picture starts an upload, and idle lets the answer
        // arrive before saving.
        shadowOf(fast).receiveResult(pick, 1004, picked(web));
        idle(1000);
        fast.findViewById(R.id.save).performClick();
        String pages = answer(fast, quick, "quick");
        // Both texts remain, the edited one and page 2's untouched one, and the image layer now
        // points at the uploaded file's URL.
        assertTrue(pages, pages.contains("\"data\":\"新标题\"") && pages.contains("满100+送礼"));
        assertTrue(pages, pages.matches(".*\"data\":\"http://127.0.0.1:\\d+/files/upload-\\d+\\.png\".*"));

        // form fields: rename one, add a single-choice one from the field library
        Intent textBox = page("textBox", "[{\"name\":\"姓名\",\"type\":\"text\",\"isNull\":1,\"inputData\":[]}]");
        EditFormActivity form = Robolectric.buildActivity(EditFormActivity.class, textBox).setup().get();
        ListView fields = form.findViewById(R.id.listView);
        Screens.waitFor(() -> fields.getChildCount() > 0);
        fields.performItemClick(fields.getChildAt(0), 0, 0);
        Intent rename = Screens.nextStarted(form);
        ChangeFormNameActivity name = Robolectric.buildActivity(ChangeFormNameActivity.class, rename).setup().get();
        ((EditText) name.findViewById(R.id.edit_name)).setText("真实姓名");
        Screens.pause();
        name.findViewById(R.id.btn_title_bar_skip).performClick();
        // The rename result is handed to the form editor just as the field editor set it.
        shadowOf(form).receiveResult(rename, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        GridView types = ChangeFormNameActivityTest.openLibrary(form).findViewById(R.id.type_gridView);
        // Position 1 of the type grid creates a single_vote field and opens its editor with two
        // blank options.
        types.performItemClick(types.getChildAt(1), 1, 1);
        Intent create = Screens.nextStarted(form);
        ChangeFormNameActivity choice = Robolectric.buildActivity(ChangeFormNameActivity.class, create).setup().get();
        ((EditText) choice.findViewById(R.id.edit_name)).setText("爱好");
        ListView options = choice.findViewById(R.id.listView);
        Screens.waitFor(() -> options.getChildCount() == 2);
        type(choice, options.getChildAt(0).findViewById(R.id.tv_name), "读书");
        type(choice, options.getChildAt(1).findViewById(R.id.tv_name), "跑步");
        Screens.pause();
        choice.findViewById(R.id.btn_title_bar_skip).performClick();
        shadowOf(form).receiveResult(create, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        Screens.pause();
        form.findViewById(R.id.btn_title_bar_skip).performClick();
        // The saved list keeps the renamed field's type and isNull, and adds the choice field with
        // isNull 0 and options with empty ids.
        assertEquals("[{\"name\":\"真实姓名\",\"type\":\"text\",\"isNull\":1,\"inputData\":[]},"
                + "{\"name\":\"爱好\",\"type\":\"single_vote\",\"isNull\":0,\"inputData\":[{\"id\":\"\",\"name\":\"读书\"},{\"id\":\"\",\"name\":\"跑步\"}]}]",
                answer(form, textBox, "textBox"));

        // an image of the page, uploaded
        Intent img = page("img", "1.5");
        assertEquals(ImageGrid2Activity.class.getName(), img.getComponent().getClassName());
        shadowOf(web).receiveResult(img, 1004, picked(web));
        idle(1000);
        String js = shadowOf((WebView) web.findViewById(R.id.webView)).getLastEvaluatedJavascript();
        assertTrue(js, js.matches("javascript:ProJsForApp.getData\\(\"img\",'http%3A%2F%2F127.0.0.1%3A\\d+%2Ffiles%2Fupload-\\d+\\.png'\\);"));

        // save: the page answers the app's "post" with its id, and my marketing list comes back
        Screens.pause();
        web.findViewById(R.id.btn_title_bar_skip).performClick();
        // Saving asks the page for its data with getData("post"). The page's post message carrying
        // the id finishes the screen and opens the main screen on the marketing tab.
        assertEquals("javascript:ProJsForApp.getData(\"post\")", shadowOf((WebView) web.findViewById(R.id.webView)).getLastEvaluatedJavascript());
        Intent back = page("post", "{\"promotionId36\":\"" + h5.promotionId36 + "\"}");
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("marketing_tab", back.getStringExtra("tab"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void anUploadLandsOnThePageItWasPickedFor() throws Exception {
        Screens.login("13930000302");
        // Each page has one image layer: x.png on page 1 and y.png on page 2.
        Intent quick = new Intent(RuntimeEnvironment.getApplication(), ChangeImgOrTextActivity.class).putExtra("data",
                "[{\"img\":\"p1.png\",\"layers\":[{\"type\":\"img\",\"data\":\"x.png\",\"index\":0,\"width\":100,\"height\":50}]},"
                + "{\"img\":\"p2.png\",\"layers\":[{\"type\":\"img\",\"data\":\"y.png\",\"index\":0,\"width\":100,\"height\":50}]}]");
        ChangeImgOrTextActivity fast = Robolectric.buildActivity(ChangeImgOrTextActivity.class, quick).setup().get();
        fast.findViewById(R.id.linearLayout_change_image).performClick();
        Screens.waitFor(() -> true);
        ((RecyclerView) fast.findViewById(R.id.recycler_image)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.change_image).performClick();
        Intent pick = Screens.nextStarted(fast);
        // The upload for page 1 starts here, before the pager moves.
        shadowOf(fast).receiveResult(pick, 1004, picked(fast));
        // on to page 2 while the picture of page 1 uploads
        ((ViewPager) fast.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle(1000);
        fast.findViewById(R.id.save).performClick();
        String pages = shadowOf(fast).getResultIntent().getStringExtra("data");
        // The upload replaces x.png on page 1 and leaves y.png on page 2, so it belongs to the
        // page it was picked for even though page 2 was current when it finished.
        assertTrue(pages, pages.contains("\"data\":\"y.png\"") && !pages.contains("\"data\":\"x.png\""));
    }

    @Test
    public void backWithUnsavedEditsAsksWhetherToSave() throws Exception {
        Screens.login("13930000302");
        ShareSettingEntity h5 = MyPromotions.h5("未保存的页面");
        Intent edit = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", h5.promotionUrl + "?edit=1").putExtra("from", "4");
        web = Robolectric.buildActivity(WebViewActivity.class, edit).setup().get();
        // One accepted text edit is enough for the page to count as changed.
        page("text", "原来的文字");
        ((EditText) DialogUtil2.dialog.findViewById(R.id.edit_text)).setText("新的文字");
        DialogUtil2.dialog.findViewById(R.id.confirm).performClick();
        Screens.pause();

        // the back key keeps the page and asks (不保存 / 保存)
        web.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Screens.waitFor(() -> true);
        assertFalse(web.isFinishing());
        assertNotNull(DialogUtil2.dialog);
        assertTrue(DialogUtil2.dialog.isShowing());
        assertTrue(Screens.shows(DialogUtil2.dialog.getWindow().getDecorView(), "是否保存更改后的内容？"));
    }

    /** Lets the main looper run (network answers arrive on it) for about that many milliseconds. */
    static void idle(int ms) throws InterruptedException {
        // Runs ms / 10 passes of waitFor; for example, 1000 gives 100 passes.
        for (int i = 0; i < ms / 10; i++) {
            Screens.waitFor(() -> true);
        }
    }

    /** A picture the picker hands back (result 1004, "extra_result_items"). */
    static Intent picked(android.content.Context context) throws Exception {
        // Writes a few bytes to photo.png in the context's files dir so the path exists for the
        // upload. The returned list holds one item with that path and name.
        File file = new File(context.getFilesDir(), "photo.png");
        java.nio.file.Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        item.name = file.getName();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        return new Intent().putExtra("extra_result_items", items);
    }

    /** Taps a field and types into it, as the keyboard does into the focused view. */
    static void type(android.app.Activity activity, View field, String text) throws Exception {
        // A down and up at (1, 1) plus requestFocus put focus on the field. The text then goes to
        // whichever view holds focus in the window, and the cast throws if that view is not an
        // EditText.
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        field.requestFocus();
        Screens.waitFor(() -> true);
        ((EditText) activity.getWindow().getDecorView().findFocus()).setText(text);
    }

    /** The page sends a message through the bridge; the screen the app opens for it, if any. */
    private Intent page(String type, String data) throws Exception {
        WebView webView = web.findViewById(R.id.webView);
        ((HudongbaProJS) shadowOf(webView).getJavascriptInterface("ProJsBridge")).setData(type, URLEncoder.encode(data, "UTF-8"));
        Screens.waitFor(() -> true);
        // Returns the next screen the web activity started, as recorded by its shadow.
        return Screens.nextStarted(web);
    }

    /** Hands a screen's result back to the web page; the data the app then gives the page for that type. */
    private String answer(android.app.Activity done, Intent request, String type) throws Exception {
        // Pass null for a dialog-driven type, where there is no activity result to hand back.
        if (done != null) {
            assertTrue(done.isFinishing());
            shadowOf(web).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        Screens.waitFor(() -> true);
        String js = shadowOf((WebView) web.findViewById(R.id.webView)).getLastEvaluatedJavascript();
        String prefix = "javascript:ProJsForApp.getData(\"" + type + "\",";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(");"));
        // For javascript:ProJsForApp.getData("text",'abc'); the prefix ends after the comma.
        // Adding 1 skips the opening quote, and length - 3 drops the closing quote, parenthesis
        // and semicolon, leaving abc to decode.
        return URLDecoder.decode(js.substring(prefix.length() + 1, js.length() - 3), "UTF-8");
    }

    /** Long-presses a grid cell and drags it onto another, as a finger does. */
    private static void drag(RecyclerView grid, int from, int to) throws Exception {
        Screens.waitFor(() -> true);
        View a = grid.findViewHolderForAdapterPosition(from).itemView, b = grid.findViewHolderForAdapterPosition(to).itemView;
        // The drag starts at the centre of the from cell and ends at 80% of the target cell's
        // width. For example, with 100-wide cells whose left edges are at 0 and 180, it runs from
        // (50, 50) to (260, 50).
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        float tx = b.getLeft() + b.getWidth() * 0.8f, ty = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The pause after the down event is the long press that comes before the drag.
        Screens.pause();
        for (int i = 1; i <= 10; i++) {
            // Ten moves cover the path in equal steps: with x going from 50 to 260, step 5 is at
            // 155.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
            Screens.waitFor(() -> true);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        Screens.waitFor(() -> true);
    }
}
