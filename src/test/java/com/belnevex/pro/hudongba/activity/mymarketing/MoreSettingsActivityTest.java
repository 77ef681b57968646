/*
 * Checks the share settings screen for an H5 promotion. The screen is opened from the manage
 * dialog's settings entry and shows the promotion's title and content as the default share text.
 * It refuses an empty title, then saves a new title, description and uploaded cover. The saved
 * values are read back through the app's own promotion request instead of the screen, so the check
 * covers what the backend stored.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.request2.PromotionIdRequest;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.lzy.imagepicker.ui.ImageGridActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MoreSettingsActivityTest {

    @Test
    public void setsShareTitleDescriptionAndCover() throws Exception {
        Screens.login("13930000601");
        ShareSettingEntity h5 = MyPromotions.h5("春季上新");
        RecyclerView list = MyPromotions.marketing("H5");
        MyPromotions.tap(list, "春季上新", R.id.text_manage);
        DialogUtil2.dialog.findViewById(R.id.text_setting).performClick();
        Intent open = MyPromotions.started(list);
        assertEquals(MoreSettingsActivity.class.getName(), open.getComponent().getClassName());
        // The screen is opened in share-setting mode, flagged by the extra "1".
        assertEquals("1", open.getStringExtra("shareSetting"));

        MoreSettingsActivity settings = Robolectric.buildActivity(MoreSettingsActivity.class, open).setup().get();
        EditText title = settings.findViewById(R.id.edit_title), desc = settings.findViewById(R.id.edit_content);
        // The fields fill in after the screen starts, so the test waits for a non-empty title
        // first. The expected description is the content that MyPromotions.h5 published with the
        // title.
        Screens.waitFor(() -> title.getText().length() > 0);
        assertEquals("春季上新", title.getText().toString());
        assertEquals("春季上新的活动内容", desc.getText().toString());
        assertEquals("分享设置", ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.send_success).getVisibility());

        // an empty title is refused
        settings.findViewById(R.id.image_clear).performClick();
        // The clear button has just emptied the title, so confirming must show the empty-title
        // toast instead of saving.
        Screens.pause();
        settings.findViewById(R.id.button_confirm).performClick();
        assertEquals("分享标题不能为空", ShadowToast.getTextOfLatestToast());

        title.setText("春季上新，全场八折");
        desc.setText("到店出示即享优惠");
        Screens.pause();
        settings.findViewById(R.id.share_image).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is answered with request code 1004 and the image from H5PageEditTest.picked,
        // and the test idles before confirming.
        shadowOf(settings).receiveResult(pick, 1004, H5PageEditTest.picked(settings));
        H5PageEditTest.idle(1000);
        Screens.pause();
        settings.findViewById(R.id.button_confirm).performClick();
        // The activity finishing is the sign that the save went through, so the stored values can
        // be read next.
        Screens.waitFor(settings::isFinishing);
        assertTrue(settings.isFinishing());

        JSONObject share = new JSONObject(share(h5.promotionId36));
        assertEquals("春季上新，全场八折", share.getString("shareTitle"));
        assertEquals("到店出示即享优惠", share.getString("shareDesc"));
        // The cover must be an uploaded PNG served by the local test backend, on whatever port it
        // got.
        assertTrue(share.getString("shareImage"), share.getString("shareImage").matches("http://127.0.0.1:\\d+/files/upload-\\d+\\.png"));

    }

    /** The share settings as the app reads them (2206). */
    static String share(String promotionId36) throws InterruptedException {
        // Returns the raw answer of the app's promotion request, or null when it is refused, for
        // parsing as JSON.
        return MyPromotions.answer(cb -> new PromotionIdRequest().loadPromotion(promotionId36, cb));
    }
}
