package com.belnevex.pro.hudongba.activity.mymarketing.list;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.request2.PromotionDetailRequest;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.activity.mymarketing.MyPromotions;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PromotionListFragmentTest {

    @Test
    public void aRefusedDeleteShowsTheReason() throws Exception {
        Screens.login("13930001601");
        // the activity goes away (deleted elsewhere) while its manage dialog is open: the server's reason is shown
        ShareSettingEntity gone = MyPromotions.h5("已在别处删除");
        RecyclerView list = MyPromotions.marketing("H5");
        MyPromotions.tap(list, "已在别处删除", R.id.text_manage);
        MyPromotions.<String>answer(cb -> new PromotionDetailRequest().loadPromotion(gone.promotionId36, cb));
        DialogUtil2.dialog.findViewById(R.id.text_delete).performClick();
        DialogUtil2.dialog.findViewById(R.id.pop_sure).performClick();
        assertTrue(Screens.waitFor(() -> DialogUtil2.dialog != null
                && "删除提示".equals(((TextView) DialogUtil2.dialog.findViewById(R.id.pop_title)).getText().toString())));
        assertEquals("活动不存在", ((TextView) DialogUtil2.dialog.findViewById(R.id.pop_content)).getText().toString());
    }
}
