/*
 * Makes posters for a sign-up promotion and an H5 promotion from their share dialogs and saves
 * both to the gallery. Each poster screen is checked for its text, the publisher name and a QR
 * code that must decode to the promotion's URL, which is why the class runs with native graphics.
 * Storage permissions are granted before either poster screen opens. The two saves are counted at
 * the end as files in the camera folder.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import app.api.service.entity.ShareSettingEntity;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterActivityTest {

    /**
     * Read and write storage are granted together, before both saves.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void makesAndSavesPosters() throws Exception {
        Screens.login("13930000701");
        ShareSettingEntity signUp = MyPromotions.signUp("亲子活动报名");
        ShareSettingEntity h5 = MyPromotions.h5("门店开业");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        RecyclerView signUps = MyPromotions.marketing("报名");
        MyPromotions.tap(signUps, "亲子活动报名", R.id.text_share);
        DialogUtil2.dialog.findViewById(R.id.text_poster).performClick();
        Intent open = MyPromotions.started(signUps);
        assertEquals(PosterActivity.class.getName(), open.getComponent().getClassName());
        // The sign-up poster screen gets its kind as the tag extra, and the flag view shows that
        // tag.
        assertEquals("报名", open.getStringExtra("tag"));
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, open).setup().get();
        TextView content = poster.findViewById(R.id.content);
        // The sign-up content is padded by an ideographic space and two spaces, 3 characters in
        // all. Waiting for more than 3 therefore waits for the title itself.
        Screens.waitFor(() -> content.getText().length() > 3);
        assertEquals("\u3000  亲子活动报名", content.getText().toString());
        assertEquals("报名", text(poster, R.id.flag));
        assertEquals("长按识别二维码，立即参与", text(poster, R.id.text_shareLeadMsg));
        // The expected publisher name carries the last four digits of the number logged in with.
        assertEquals("用户0701", text(poster, R.id.publish_name));
        // Decoding the rendered QR bitmap needs native graphics, and it must yield exactly the URL
        // the publish request returned.
        assertEquals(signUp.promotionUrl, MyPromotions.qrText(poster.findViewById(R.id.iv_qrcode_poster)));
        Screens.pause();
        poster.findViewById(R.id.save_poster).performClick();
        assertEquals("海报已保存到相册", ShadowToast.getTextOfLatestToast());

        RecyclerView pages = MyPromotions.marketing("H5");
        MyPromotions.tap(pages, "门店开业", R.id.text_share);
        DialogUtil2.dialog.findViewById(R.id.text_poster).performClick();
        Intent openH5 = MyPromotions.started(pages);
        // H5 promotions open a separate poster activity from the same dialog entry.
        assertEquals(H5PosterActivity.class.getName(), openH5.getComponent().getClassName());
        H5PosterActivity h5Poster = Robolectric.buildActivity(H5PosterActivity.class, openH5).setup().get();
        ImageView qr = h5Poster.findViewById(R.id.iv_qrcode_poster);
        // The H5 content has only an ideographic space and one space as padding, 2 characters, so
        // here the wait is for more than 2.
        Screens.waitFor(() -> text(h5Poster, R.id.content).length() > 2);
        assertEquals("\u3000 门店开业", text(h5Poster, R.id.content));
        assertEquals(h5.promotionUrl, MyPromotions.qrText(qr));
        Screens.pause();
        h5Poster.findViewById(R.id.save_poster).performClick();
        assertEquals("海报已保存到相册", ShadowToast.getTextOfLatestToast());

        // Only files starting with the poster prefix are counted, so a count of two matches one
        // file per save.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles((dir, name) -> name.startsWith("海报_"));
        assertEquals(2, saved.length);
    }

    /**
     * Reads a TextView's text by id from either poster activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
