/*
 * Robolectric tests that drive ImageCrop3Activity through its buttons and check the pictures it
 * shows and the result it returns. picture() writes a solid-colour PNG and wraps its path in an
 * ImageItem. open() selects that item in the ImagePicker singleton and starts the activity.
 * Because the selection lives in a singleton shared across tests, open() clears it before each
 * start. The tests then check the crop view's drawable sizes, the result code 1004 and the result
 * intent's extras.
 */
package com.lzy.imagepicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.Screens;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.util.crop.edge.Edge;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ImageCrop3ActivityTest {

    /**
     * Writes a solid-colour PNG of the given size into the app's files directory and returns an
     * ImageItem whose only set field is path. Passing a name that was used before overwrites that
     * file.
     */
    static ImageItem picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC6633);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        return item;
    }

    /**
     * Clears any selection left by an earlier test, selects only this item with cropping on, then
     * builds the activity with setup(), so it is created, started and resumed before the test
     * touches its views.
     */
    static ImageCrop3Activity open(ImageItem item) {
        ImagePicker picker = ImagePicker.getInstance();
        picker.setCrop(true);
        picker.clearSelectedImages();
        picker.addSelectedImageItem(0, item, true);
        return Robolectric.buildActivity(ImageCrop3Activity.class, new Intent(RuntimeEnvironment.getApplication(), ImageCrop3Activity.class)).setup().get();
    }

    @Test
    public void rotatesAndCropsThePicture() throws Exception {
        ImageCrop3Activity a = open(picture("photo.png", 300, 200));
        ImageView crop = a.findViewById(R.id.cv_crop_image);
        a.findViewById(R.id.cut).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_edit).getVisibility());
        assertEquals(View.VISIBLE, crop.getVisibility());
        // Rotating the 300x200 picture swaps its intrinsic sizes to 200x300. Reset then brings the
        // width back to 300.
        a.findViewById(R.id.iv_rotate).performClick();
        Drawable rotated = crop.getDrawable();
        assertEquals(200, rotated.getIntrinsicWidth());
        assertEquals(300, rotated.getIntrinsicHeight());
        a.findViewById(R.id.iv_reset).performClick();
        assertEquals(300, crop.getDrawable().getIntrinsicWidth());

        // Confirm is clicked only once the crop view has a non-zero width and no pending layout,
        // so the crop window has measured bounds.
        Screens.waitFor(() -> crop.getWidth() > 0 && !crop.isLayoutRequested());
        a.findViewById(R.id.btn_confire).performClick();
        Screens.waitFor(() -> a.isFinishing());
        // A successful crop returns result code 1004 and pic_from "1", with one item whose file
        // exists and whose width was filled in.
        assertEquals(1004, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("1", result.getStringExtra("pic_from"));
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) result.getSerializableExtra("extra_result_items");
        assertEquals(1, items.size());
        assertTrue(new File(items.get(0).path).exists());
        assertTrue(items.get(0).width > 0);
    }

    @Test
    public void replacesThePictureFromTheGallery() throws Exception {
        ImageCrop3Activity a = open(picture("photo.png", 300, 200));
        a.findViewById(R.id.replaceImage).performClick();
        // The replace button starts ImageGrid3Activity for a result. Feeding a 1004 result with
        // another item back into the activity makes it pass that item on as its own result and
        // finish.
        Intent grid = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageGrid3Activity.class.getName(), grid.getComponent().getClassName());
        ArrayList<ImageItem> other = new ArrayList<>();
        other.add(picture("other.png", 50, 50));
        shadowOf(a).receiveResult(grid, 1004, new Intent().putExtra("extra_result_items", other));
        assertEquals(1004, shadowOf(a).getResultCode());
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) shadowOf(a).getResultIntent().getSerializableExtra("extra_result_items");
        assertTrue(items.get(0).path.endsWith("other.png"));
        assertTrue(a.isFinishing());
    }

    /**
     * Sends a down, a move and an up event at times 0, 10 and 20 ms, so the view sees one whole
     * drag from (fromX, fromY) to (toX, toY).
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void savingTheWholePictureKeepsTheShownBitmap() throws Exception {
        ImageCrop3Activity a = open(picture("whole.png", 160, 100));
        ImageView crop = a.findViewById(R.id.cv_crop_image);
        a.findViewById(R.id.cut).performClick();
        Screens.waitFor(() -> crop.getWidth() > 0 && !crop.isLayoutRequested());
        // the user drags the crop window out to the picture's edges
        drag(crop, Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), 0, 0);
        drag(crop, Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(), crop.getWidth(), crop.getHeight());
        // The bitmap is taken before confirming, so the assertion below checks the very object
        // that was on screen.
        Bitmap shown = ((BitmapDrawable) crop.getDrawable()).getBitmap();
        a.findViewById(R.id.btn_confire).performClick();
        Screens.waitFor(() -> a.isFinishing());
        // Polls up to 50 times at 10 ms intervals, about half a second in total, and stops early
        // once the bitmap is recycled. This way a recycle that happens after the activity finishes
        // is still caught.
        for (int i = 0; i < 50 && !shown.isRecycled(); i++) {
            Thread.sleep(10);
        }
        assertFalse(shown.isRecycled());
    }

    @Test
    public void rotatesFromTheStoredOrientation() throws Exception {
        // Saves a 300x200 JPEG and marks it with EXIF orientation ROTATE_90, so a reader that
        // honours the tag sees a 200-wide picture.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upright.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ImageCrop3Activity a = open(item);
        // The preview shows the picture already turned by its stored orientation: 200 wide rather
        // than the pixel width of 300.
        assertEquals(200, ((ImageView) a.findViewById(R.id.default_image)).getDrawable().getIntrinsicWidth());
        ImageView crop = a.findViewById(R.id.cv_crop_image);
        a.findViewById(R.id.cut).performClick();
        assertEquals(200, crop.getDrawable().getIntrinsicWidth());
        a.findViewById(R.id.iv_rotate).performClick();
        assertEquals(300, crop.getDrawable().getIntrinsicWidth());
        // Reset returns to the stored orientation, a width of 200, not to the raw 300-wide pixels.
        a.findViewById(R.id.iv_reset).performClick();
        assertEquals(200, crop.getDrawable().getIntrinsicWidth());
    }
}
