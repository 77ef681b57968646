/*
 * Drives a full phone-number change: the logged-in user verifies the old number with an SMS code
 * on the authentication page, then enters and verifies a new number on the change page. A freshly
 * built account-security page must then show the new number masked. Each code is read from the
 * test backend, so the test waits until the backend has issued it before typing it. The user id is
 * captured before the change and compared at the end, so the account must keep its identity.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.utils.AppStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ChangePhoneNumTest {

    @Test
    public void movesTheAccountToANewNumberAfterTheOldOneIsVerified() throws Exception {
        String old = "13920000800";
        String fresh = "13920000801";
        Account.login(old);
        String userId = AppStore.getUserId();
        AccountSecurityActivity security = Account.security().get();
        security.findViewById(R.id.linearLayout_phone_num).performClick();
        // Choosing option 0 must lead to the authentication page, as the next started intent
        // shows.
        Account.pick(0);
        AuthenticationActivity auth = Account.<AuthenticationActivity>open(Screens.nextStarted(security)).get();
        assertEquals(old, ((TextView) auth.findViewById(R.id.phone_num)).getText().toString());
        Screens.waitFor(() -> AppTestRunner.backend().smsCode(old) != null);

        // Types a code that cannot match: 111111 when the backend's code is 000000, otherwise
        // 000000, so confirming must show an error dialog and start nothing.
        Account.type(auth, R.id.edit_code, "000000".equals(AppTestRunner.backend().smsCode(old)) ? "111111" : "000000");
        auth.findViewById(R.id.button_confirm).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(Screens.nextStarted(auth));
        Account.type(auth, R.id.edit_code, AppTestRunner.backend().smsCode(old));
        Screens.pause();
        auth.findViewById(R.id.button_confirm).performClick();
        // Settle must return the intent for the change page, and the authentication page must
        // finish as it hands over.
        Intent toChange = Screens.settle(auth);
        assertTrue(auth.isFinishing());

        ChangePhoneNumActivity change = Account.<ChangePhoneNumActivity>open(toChange).get();
        // Ten digits, one short of an 11-digit mobile number, so asking for a code is refused with
        // the error toast.
        Account.type(change, R.id.edit_phone, "1392000080");
        Screens.pause();
        change.findViewById(R.id.get_code).performClick();
        assertEquals("您输入的手机号码有误，请重试", Account.toast());
        Account.type(change, R.id.edit_phone, fresh);
        Screens.pause();
        change.findViewById(R.id.get_code).performClick();
        Screens.waitFor(() -> AppTestRunner.backend().smsCode(fresh) != null);
        Account.type(change, R.id.edit_code, AppTestRunner.backend().smsCode(fresh));
        Screens.pause();
        change.findViewById(R.id.button_confirm).performClick();
        Screens.waitFor(change::isFinishing);
        assertTrue(change.isFinishing());

        AccountSecurityActivity again = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        TextView phone = again.findViewById(R.id.text_phone_num);
        Screens.waitFor(() -> phone.getText().length() > 0);
        // Only the first three and last four digits of 13920000801 stay visible: 139, then ****,
        // then 0801.
        assertEquals("139****0801", phone.getText().toString());
        assertEquals(userId, AppStore.getUserId());
    }
}
