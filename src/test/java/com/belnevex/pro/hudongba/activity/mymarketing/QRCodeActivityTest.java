/*
 * Drives a lottery promotion from the marketing list through its share sheet twice. The first pass
 * reaches the QR code screen: the intent the list started is checked and then used to build
 * QRCodeActivity. The shown code must read back as the promotion URL, and saving must show the
 * saved-to-album toast. The second pass presses the copy-link action and checks the clipboard and
 * its toast.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.support.v7.widget.RecyclerView;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActivityTest {

    @Test
    public void showsAndSavesTheQrCodeAndCopiesTheLink() throws Exception {
        Screens.login("13930000801");
        ShareSettingEntity lottery = MyPromotions.lottery("扫码抽奖", 3, 1);
        // Both storage permissions are granted to the application before the QR screen is built,
        // so the save tap later runs with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        RecyclerView list = MyPromotions.marketing("抽奖");
        MyPromotions.tap(list, "扫码抽奖", R.id.text_share);
        DialogUtil2.dialog.findViewById(R.id.text_qr_code).performClick();
        // Robolectric only records started activities, so the intent is taken from the list and
        // QRCodeActivity is built from it by hand.
        Intent open = MyPromotions.started(list);
        assertEquals(QRCodeActivity.class.getName(), open.getComponent().getClassName());
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, open).setup().get();
        assertEquals(lottery.promotionUrl, MyPromotions.qrText(qr.findViewById(R.id.iv_qrcode)));
        Screens.pause();
        qr.findViewById(R.id.save_qr).performClick();
        assertEquals("二维码已保存到相册", ShadowToast.getTextOfLatestToast());

        // The share sheet is opened again from the same row so its link button can be pressed on
        // the dialog this tap shows.
        MyPromotions.tap(list, "扫码抽奖", R.id.text_share);
        DialogUtil2.dialog.findViewById(R.id.text_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(lottery.promotionUrl, clipboard.getText().toString());
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }
}
