/*
 * Checks that the share poster page shows the right slogan and a QR code pointing at the right
 * link. Without extras the page is an invitation poster whose code holds the backend realm, then
 * /invite/ and the user id. With a templateId extra it is a help poster whose code starts with the
 * realm and /help/. Native graphics mode makes bitmaps hold real pixels, which qrText needs in
 * order to decode the code.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateWechatMomentsActivityTest {

    static String qrText(CreateWechatMomentsActivity page) throws Exception {
        // The cast assumes the QR view holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // One int per pixel, read row by row with the width as stride: a 200 by 200 code fills
        // 40,000 entries.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing thresholds the pixels to black and white and decodes them; if no code is found it
        // throws, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    static String slogan(CreateWechatMomentsActivity page) {
        return ((TextView) page.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void postersCarryTheInviteOrHelpLink() throws Exception {
        Screens.login("13940000070");
        // invitation poster (Me → 邀请好友 → 朋友圈): no extras
        CreateWechatMomentsActivity invite = Robolectric.buildActivity(CreateWechatMomentsActivity.class).setup().get();
        assertTrue(Screens.waitFor(() -> slogan(invite).equals("长按识别二维码，注册领互豆")));
        assertEquals(AppTestRunner.backend().realm() + "/invite/" + AppStore.getUserId(), qrText(invite));

        // help poster of a template (template page / assistance sheet): templateId
        CreateWechatMomentsActivity help = Robolectric.buildActivity(CreateWechatMomentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateWechatMomentsActivity.class).putExtra("templateId", "1003"))
                .setup().get();
        assertTrue(Screens.waitFor(() -> slogan(help).equals("长按识别二维码，为我助力")));
        assertTrue(qrText(help).startsWith(AppTestRunner.backend().realm() + "/help/"));
    }
}
