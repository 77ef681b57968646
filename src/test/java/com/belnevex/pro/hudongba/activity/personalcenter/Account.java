package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: log in and leave the login screen, answer as WeChat does, follow screens, dialogs. */
final class Account {
    private Account() {
    }

    /** Logs in with the SMS code on PhoneLoginActivity, then closes it (so its WeChat receiver goes too). */
    static void login(String mobile) throws InterruptedException {
        ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        PhoneLoginActivity login = c.get();
        Screens.pause();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(mobile);
        login.findViewById(R.id.get_code).performClick();
        Screens.waitFor(() -> AppTestRunner.backend().smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.edit_code)).setText(AppTestRunner.backend().smsCode(mobile));
        Screens.pause();
        login.findViewById(R.id.button_login).performClick();
        Screens.waitFor(() -> CommonUtils.isNotBlank(AppStore.getUserId()));
        c.pause().stop().destroy();
        Screens.pause();
    }

    /** What WeChat sends back after the user allowed the login: a SendAuth response to the app's WXEntryActivity. */
    static void wechatAuthorizes(String code) throws InterruptedException {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "hudongba_pro";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent toEntry;
        do {
            toEntry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!toEntry.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        Robolectric.buildActivity(com.belnevex.pro.hudongba.wxapi.WXEntryActivity.class, toEntry).setup();
    }

    /** Opens AccountSecurityActivity (Me, settings, account security) once it shows the account. */
    static ActivityController<AccountSecurityActivity> security() throws InterruptedException {
        ActivityController<AccountSecurityActivity> c = Robolectric.buildActivity(AccountSecurityActivity.class).setup();
        AccountSecurityActivity a = c.get();
        Screens.waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.text_phone_num)).getText().length() > 0
                || a.findViewById(R.id.linearLayout_set_password).getVisibility() == android.view.View.GONE);
        Screens.pause();
        return c;
    }

    /** Opens the screen an Intent names, as the system does for the app. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Picks an entry of the SelectDialog that is showing. */
    static void pick(int position) throws InterruptedException {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_dialog);
        list.performItemClick(list.getChildAt(position), position, position);
        Screens.pause();
    }

    /** Taps the confirming button of the latest DialogUtil2 dialog. */
    static void confirm() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pop_sure).performClick();
        Screens.pause();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
