/*
 * Tests the settings screen. Clearing the cache resets the shown size to 0B and deletes the file,
 * and logging out clears the stored user and ends the session on the server. The second test then
 * puts back the old user id and secret and shows that the account security screen sends the user
 * to phone login, so the old session no longer opens the account.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.LoginUtils;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SettingActivityTest {

    @Test
    public void clearsTheCache() throws Exception {
        // A 2048-byte file in a subfolder of the cache dir; the page is built after the file
        // exists so the size it shows includes it.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = setting.findViewById(R.id.text_cache);
        // The size must read 2, a point and two digits, then KB; the actual text is the failure
        // message if it doesn't match.
        assertTrue(size.getText().toString(), size.getText().toString().matches("2\\.\\d\\dKB"));
        Screens.pause();
        setting.findViewById(R.id.linearLayout_clear_cache).performClick();
        Account.confirm();
        assertEquals("0B", size.getText().toString());
        assertTrue(!cached.exists());
    }

    @Test
    public void logsOutAndEndsTheSessionOnTheServer() throws Exception {
        SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no one logged in, the logout button is invisible and account security is gone.
        assertEquals(View.INVISIBLE, loggedOut.findViewById(R.id.exit_login).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.account_security).getVisibility());

        Account.login("13920001300");
        String userId = AppStore.getUserId();
        // The user id and secret are copied before logout so the old session can be replayed
        // afterwards.
        String secret = AppStore.privateSecret;
        // A bare activity, created but not set up, serves as the Context for AppStore and is later
        // polled with nextStarted for the login intent.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.account_security).getVisibility());
        setting.findViewById(R.id.account_security).performClick();
        assertEquals(AccountSecurityActivity.class.getName(), Screens.nextStarted(setting).getComponent().getClassName());
        Screens.pause();
        setting.findViewById(R.id.exit_login).performClick();
        Account.confirm();
        Screens.waitFor(() -> false);
        assertTrue(setting.isFinishing());
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));

        // the old session no longer opens the account
        AppStore.saveUserId(app, userId);
        AppStore.saveSecret(app, secret);
        Robolectric.buildActivity(AccountSecurityActivity.class).setup();
        Intent[] login = new Intent[1];
        // The intent is stored through a one-element array because the lambda can only assign to
        // an element, not to a local variable.
        Screens.waitFor(() -> (login[0] = Screens.nextStarted(app)) != null);
        assertEquals(PhoneLoginActivity.class.getName(), login[0].getComponent().getClassName());
        // The login screen opened by the replay is run to the end of its lifecycle; afterwards the
        // user id must still be blank.
        Account.open(login[0]).pause().stop().destroy();
        assertTrue(CommonUtils.isBlank(AppStore.getUserId()));
        // Removes the replayed credentials so the code that runs next starts logged out.
        LoginUtils.clearUserInfo(app);
    }
}
