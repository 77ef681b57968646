package com.belnevex.pro.hudongba.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.widget.TextView;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.JoinOptionEntity;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.mymarketing.WriteOffDetailActivity;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    /** A published sign-up promotion of the logged-in user, made as the app's editor sends it. */
    static String publishSignUp(String title, String promotionType) throws InterruptedException {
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

    static String ticket(String promotionId36, String name, String mobile) {
        Map<String, String> values = new HashMap<>();
        values.put("姓名", name);
        values.put("手机", mobile);
        return AppTestRunner.backend().join(promotionId36, values).get("joinSign").getAsString();
    }

    /** Picks the image through the album button as ImageGridActivity returns it; the screen opened next. */
    static Intent pickImage(ScanActivity scan, Bitmap image) throws Exception {
        scan.findViewById(R.id.btn_title_bar_skip).performClick();
        Intent pick = Screens.nextStarted(scan);
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File file = File.createTempFile("ticket", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(scan).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        return Screens.settle(scan);
    }

    static ScanActivity openScan() {
        // no beep: Robolectric's MediaPlayer plays no raw resource
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra("from", "tabHome")).setup().get();
    }

    /** The text of DialogUtil2's dialog on screen, or null. */
    static String dialogText() {
        Dialog dialog = DialogUtil2.dialog;
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.pop_content)).getText().toString();
    }

    @Test
    public void writesOffATicketScannedFromAnAlbumImage() throws Exception {
        Screens.login("13940000001");
        String id = publishSignUp("周末读书会", "2");
        String joinSign = ticket(id, "张三", "13940000901");

        ScanActivity scan = openScan();
        Intent detail = pickImage(scan, QrCodeEncoder.encodeQrCode(joinSign, 400, 400, null));
        assertEquals(WriteOffDetailActivity.class.getName(), detail.getComponent().getClassName());

        WriteOffDetailActivity page = Robolectric.buildActivity(WriteOffDetailActivity.class, detail).setup().get();
        assertEquals("张三", ((TextView) page.findViewById(R.id.text_name)).getText().toString());
        assertEquals("周末读书会", ((TextView) page.findViewById(R.id.activice_content)).getText().toString());
        assertEquals("人民路1号", ((TextView) page.findViewById(R.id.address)).getText().toString());
        Screens.pause();
        page.findViewById(R.id.button_confirm).performClick();
        assertTrue(Screens.waitFor(() -> "核销成功！".equals(dialogText())));
        DialogUtil2.dialog.findViewById(R.id.pop_sure).performClick();
        assertTrue(page.isFinishing());

        // the same ticket scanned again is refused on confirm
        detail = pickImage(openScan(), QrCodeEncoder.encodeQrCode(joinSign, 400, 400, null));
        page = Robolectric.buildActivity(WriteOffDetailActivity.class, detail).setup().get();
        Screens.pause();
        page.findViewById(R.id.button_confirm).performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(dialogText()).contains("该核销码已核销")));
    }
}
