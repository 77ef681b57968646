package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.request2.PromotionIdRequest;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.MainActivity;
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
        assertEquals("1", open.getStringExtra("shareSetting"));

        MoreSettingsActivity settings = Robolectric.buildActivity(MoreSettingsActivity.class, open).setup().get();
        EditText title = settings.findViewById(R.id.edit_title), desc = settings.findViewById(R.id.edit_content);
        Screens.waitFor(() -> title.getText().length() > 0);
        assertEquals("春季上新", title.getText().toString());
        assertEquals("春季上新的活动内容", desc.getText().toString());
        assertEquals("分享设置", ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.send_success).getVisibility());

        // an empty title is refused
        settings.findViewById(R.id.image_clear).performClick();
        Screens.pause();
        settings.findViewById(R.id.button_confirm).performClick();
        assertEquals("分享标题不能为空", ShadowToast.getTextOfLatestToast());

        title.setText("春季上新，全场八折");
        desc.setText("到店出示即享优惠");
        Screens.pause();
        settings.findViewById(R.id.share_image).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(settings).receiveResult(pick, 1004, H5PageEditTest.picked(settings));
        H5PageEditTest.idle(1000);
        Screens.pause();
        settings.findViewById(R.id.button_confirm).performClick();
        Screens.waitFor(settings::isFinishing);
        assertTrue(settings.isFinishing());

        JSONObject share = new JSONObject(share(h5.promotionId36));
        assertEquals("春季上新，全场八折", share.getString("shareTitle"));
        assertEquals("到店出示即享优惠", share.getString("shareDesc"));
        assertTrue(share.getString("shareImage"), share.getString("shareImage").matches("http://127.0.0.1:\\d+/files/upload-\\d+\\.png"));

        // right after publishing (type 2) the page says so, and leaving it goes to my marketing
        Intent published = new Intent(settings, MoreSettingsActivity.class).putExtra("promotionId36", h5.promotionId36).putExtra("type", "2");
        MoreSettingsActivity done = Robolectric.buildActivity(MoreSettingsActivity.class, published).setup().get();
        assertEquals("更多设置", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, done.findViewById(R.id.send_success).getVisibility());
        Screens.waitFor(() -> ((EditText) done.findViewById(R.id.edit_title)).getText().length() > 0);
        Screens.pause();
        done.findViewById(R.id.layout_title_bar_back).performClick();
        Intent back = Screens.settle(done);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("marketing_tab", back.getStringExtra("tab"));
    }

    /** The share settings as the app reads them (2206). */
    static String share(String promotionId36) throws InterruptedException {
        String[] data = new String[1];
        new PromotionIdRequest().loadPromotion(promotionId36, new GenericCallback<String>() {
            @Override
            public void onSuccess(String result) {
                data[0] = result;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onError(ResultErrorEntity error) {
            }
        });
        Screens.waitFor(() -> data[0] != null);
        return data[0];
    }
}
