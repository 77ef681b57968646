/*
 * Checks the crop screen end to end. The screen is started with a picture path, a title and a
 * target width and height, and confirming writes a cropped file whose path comes back in the
 * result. The test decodes that file to show the output has exactly the requested size, 200 by 100
 * here.
 */
package com.belnevex.pro.hudongba.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.publish.CreationLotteryPartyActivityTest;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CropImageActivityTest {

    @Test
    public void cropsThePictureInTheFrame() throws Exception {
        // The source picture is shared with the lottery-party publishing test.
        File picture = CreationLotteryPartyActivityTest.picture("qrcode.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("title", "裁剪二维码").putExtra("path", picture.getAbsolutePath()).putExtra("width", 200).putExtra("height", 100);
        CropImageActivity a = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Waits until the image view has a width, meaning its layout is done, before confirming.
        Screens.waitFor(() -> a.findViewById(R.id.src_pic).getWidth() > 0);
        assertEquals("裁剪二维码", ((TextView) a.findViewById(R.id.tv_title_bar_title)).getText().toString());
        a.findViewById(R.id.btn_title_bar_skip).performClick();
        // Confirming returns code 1000 and the cropped file's path, then finishes the screen.
        assertEquals(1000, shadowOf(a).getResultCode());
        File cropped = new File(shadowOf(a).getResultIntent().getStringExtra("path"));
        assertTrue(cropped.exists());
        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getAbsolutePath());
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        assertTrue(a.isFinishing());
    }
}
