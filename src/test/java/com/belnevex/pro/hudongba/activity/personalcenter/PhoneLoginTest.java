package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void logsInWithTheSmsCode() throws Exception {
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));
        Screens.login("13800000001");
        assertFalse(CommonUtils.isBlank(AppStore.getUserId()));
    }
}
