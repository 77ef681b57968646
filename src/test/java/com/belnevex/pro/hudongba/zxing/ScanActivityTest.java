/*
 * Tests ScanActivity, which reads a QR code from an album image or a camera preview frame and
 * sends its text to the backend as a write-off code. Helpers publish a sign-up promotion and join
 * it to get a joinSign, then render it as a QR bitmap. The bitmap is fed in either through the
 * album button and an ImagePicker result, or as raw NV21 bytes through the shadow camera's preview
 * callback. Results are read from the started Intent, from toasts, and from the DialogUtil2
 * dialog. Native graphics mode gives bitmaps real pixels for encoding, compressing and decoding.
 */
package com.belnevex.pro.hudongba.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.JoinOptionEntity;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.mymarketing.WriteOffActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WriteOffDetailActivity;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.belnevex.pro.hudongba.zxing.camera.CameraManager;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    /** A published sign-up promotion of the logged-in user, made as the app's editor sends it. */
    public static String publishSignUp(String title, String promotionType) throws InterruptedException {
        // Fields are filled as strings, the way the editor sends them; the address is read back on
        // the write-off page.
        CreationPartyEntity party = new CreationPartyEntity();
        party.title = title;
        party.promotionType = promotionType;
        party.startDate = "2026-12-20 09:00";
        party.endDate = "2030-12-20 18:00";
        party.proAddress = "人民路1号";
        party.price = "9.9";
        party.propertyList.add(new JoinOptionEntity("1", "姓名", "text"));
        party.propertyList.add(new JoinOptionEntity("1", "手机", "text"));
        return Screens.publish(party);
    }

    /**
     * Joins the promotion through the backend with the two form answers and returns the joinSign,
     * the text a QR code carries. The map keys must match the propertyList names used in
     * publishSignUp.
     */
    public static String ticket(String promotionId36, String name, String mobile) {
        Map<String, String> values = new HashMap<>();
        values.put("姓名", name);
        values.put("手机", mobile);
        return AppTestRunner.backend().join(promotionId36, values).get("joinSign").getAsString();
    }

    /** Picks the image through the album button as ImageGridActivity returns it; the screen opened next. */
    static Intent pickImage(ScanActivity scan, Bitmap image) throws Exception {
        // The album button must start ImageGridActivity before a picker result can be delivered to
        // its request.
        scan.findViewById(R.id.btn_title_bar_skip).performClick();
        Intent pick = Screens.nextStarted(scan);
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        // The bitmap is written as a PNG file in the cache directory, because the picker hands
        // back file paths rather than bitmaps.
        File file = File.createTempFile("ticket", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // receiveResult answers the pick Intent with RESULT_CODE_ITEMS and the list, as
        // ImageGridActivity would.
        shadowOf(scan).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // Returns the screen the decoded code opened, or null when nothing was started.
        return Screens.settle(scan);
    }

    static ScanActivity openScan() {
        // Granting CAMERA first means ScanActivity does not request it; openScanAsking alone
        // leaves the request to be made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return openScanAsking();
    }

    /** ScanActivity as the Me tab opens it, with the camera permission still to be asked. */
    static ScanActivity openScanAsking() {
        // no beep: Robolectric's MediaPlayer plays no raw resource
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        return Robolectric.buildActivity(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra("from", "tabHome")).setup().get();
    }

    /** The text of DialogUtil2's dialog on screen, or null. */
    static String dialogText() {
        // DialogUtil2 keeps its dialog in a static field. Null comes back when there is none, when
        // it is hidden, or when it lacks a pop_content view.
        Dialog dialog = DialogUtil2.dialog;
        TextView content = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.pop_content);
        return content == null ? null : content.getText().toString();
    }

    @Test
    public void writesOffATicketScannedFromAnAlbumImage() throws Exception {
        Screens.login("13940000001");
        String id = publishSignUp("周末读书会", "2");
        String joinSign = ticket(id, "张三", "13940000901");

        ScanActivity scan = openScan();
        // The album image is a 400 by 400 QR of the joinSign.
        Intent detail = pickImage(scan, QrCodeEncoder.encodeQrCode(joinSign, 400, 400, null));
        assertEquals(WriteOffDetailActivity.class.getName(), detail.getComponent().getClassName());

        WriteOffDetailActivity page = Robolectric.buildActivity(WriteOffDetailActivity.class, detail).setup().get();
        assertEquals("张三", ((TextView) page.findViewById(R.id.text_name)).getText().toString());
        assertEquals("周末读书会", ((TextView) page.findViewById(R.id.activice_content)).getText().toString());
        assertEquals("人民路1号", ((TextView) page.findViewById(R.id.address)).getText().toString());
        Screens.pause();
        page.findViewById(R.id.button_confirm).performClick();
        // waitFor returns whether the condition came true, so assertTrue fails if the success text
        // never appears.
        assertTrue(Screens.waitFor(() -> "核销成功！".equals(dialogText())));
        DialogUtil2.dialog.findViewById(R.id.pop_sure).performClick();
        assertTrue(page.isFinishing());

        // the same ticket scanned again is refused at once, with the reason
        Intent used = pickImage(openScan(), QrCodeEncoder.encodeQrCode(joinSign, 400, 400, null));
        assertEquals(WriteOffActivity.class.getName(), used.getComponent().getClassName());
        WriteOffActivity reason = Robolectric.buildActivity(WriteOffActivity.class, used).setup().get();
        assertEquals("该核销码已核销", ((TextView) reason.findViewById(R.id.write_off_msg)).getText().toString());
    }

    @Test
    public void readsATicketFromACameraPreviewFrame() throws Exception {
        Screens.login("13940000004");
        String joinSign = ticket(publishSignUp("瑜伽体验课", "2"), "王五", "13940000903");

        ScanActivity scan = openScan();
        // The SurfaceView's fake holder creates no real surface, so each callback's surfaceCreated
        // is called by hand; this is what opens the camera and starts the preview asserted below.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // field() reads private members: the activity's CameraManager, then that manager's Camera.
        CameraManager cameraManager = field(scan, "cameraManager");
        Camera camera = field(cameraManager, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // a landscape NV21 preview frame whose portrait view shows the code inside the scan frame
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds w*h luminance bytes followed by w*h/2 chroma bytes, hence the w*h*3/2 buffer.
        // Filling it with 255 makes the image white, and only the luminance part is drawn on.
        int w = size.width, h = size.height;
        Rect rect = cameraManager.getFramingRectInPreview();
        // The code takes four fifths of the scan frame's shorter side; a 500 by 400 frame gives a
        // 320-pixel code.
        int side = Math.min(rect.width(), rect.height()) * 4 / 5;
        Bitmap qr = QrCodeEncoder.encodeQrCode(joinSign, side, side, null);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // left and top place the code's centre on the frame's centre, in the portrait coordinates
        // of the rect.
        int left = rect.centerX() - side / 2, top = rect.centerY() - side / 2;
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                // portrait (row r, column c) is landscape (x = r, y = h - 1 - c)
                int x = top + row, y = h - 1 - (left + col);
                // The QR is black or white, so the low byte of the ARGB pixel, its blue channel,
                // is 0 or 255 and serves as the luminance.
                frame[x + y * w] = (byte) (qr.getPixel(col, row) & 0xff);
            }
        }
        // Hands the frame to the activity's preview callback, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame);
        Intent detail = Screens.settle(scan);
        assertEquals(WriteOffDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail Intent carries the joined entry as the entity string, which contains the
        // participant's name.
        assertTrue(detail.getStringExtra("entity").contains("王五"));
    }

    @Test
    public void unreadableImagesAreReportedAndNothingIsAsked() throws Exception {
        Screens.login("13940000005");
        // An all-white 200 by 200 image holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        // pickImage returns null because nothing is started, and a toast reports that the code
        // could not be parsed.
        assertNull(pickImage(openScan(), blank));
        assertTrue(ShadowToast.showedToast("二维码解析失败"));
        // a code holding only spaces
        assertNull(pickImage(openScan(), QrCodeEncoder.encodeQrCode("   ", 400, 400, null)));
        // Text of spaces only decodes but is refused with a different toast, and no screen is
        // started.
        assertTrue(ShadowToast.showedToast("无法识别"));
    }

    @Test
    public void aRefusedCameraIsExplained() throws Exception {
        ScanActivity scan = openScanAsking();
        // Without the grant, the activity starts the system permission request, whose Intent lists
        // CAMERA under the request-permissions names extra.
        Intent ask = Screens.nextStarted(scan);
        assertTrue(Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.CAMERA));
        // Answers request code 101 with a denial; the activity then shows a dialog explaining
        // where to enable the permission.
        scan.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "相机权限被禁用,无法扫一扫\n你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限"));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
