package com.belnevex.pro.hudongba.activity.mymarketing.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.request2.PromotionDetailRequest;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.TabMyMarketingActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MyPromotions;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PromotionListFragmentTest {

    @Test
    public void emptyListAndARefusedDelete() throws Exception {
        Screens.login("13930001601");
        TabMyMarketingActivity tab = Robolectric.buildActivity(TabMyMarketingActivity.class).setup().get();
        LoadingLayout loading = tab.findViewById(R.id.marketing_h5_recyclerView).getParent() instanceof LoadingLayout
                ? (LoadingLayout) tab.findViewById(R.id.marketing_h5_recyclerView).getParent() : null;
        assertTrue(Screens.waitFor(() -> loading.getStatus() == 1));
        assertTrue(MyPromotions.withText(loading, "你还没有发布活动") != null);

        // the activity goes away (deleted elsewhere) while its manage dialog is open: the server's reason is shown
        ShareSettingEntity gone = MyPromotions.h5("已在别处删除");
        RecyclerView list = MyPromotions.marketing("H5");
        MyPromotions.tap(list, "已在别处删除", R.id.text_manage);
        boolean[] deleted = new boolean[1];
        new PromotionDetailRequest().loadPromotion(gone.promotionId36, new GenericCallback<String>() {
            @Override
            public void onSuccess(String result) {
                deleted[0] = true;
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
        Screens.waitFor(() -> deleted[0]);
        DialogUtil2.dialog.findViewById(R.id.text_delete).performClick();
        DialogUtil2.dialog.findViewById(R.id.pop_sure).performClick();
        assertTrue(Screens.waitFor(() -> DialogUtil2.dialog != null
                && "删除提示".equals(((TextView) DialogUtil2.dialog.findViewById(R.id.pop_title)).getText().toString())));
        assertEquals("活动不存在", ((TextView) DialogUtil2.dialog.findViewById(R.id.pop_content)).getText().toString());
    }
}
