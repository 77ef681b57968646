/*
 * IssueActivity, when started, offers an invitation found on the clipboard. The invitation is text
 * wrapped in [HDB] markers with parts separated by '|'. A clip with text before the markers and
 * only two parts is ignored. A clip of the markers around three parts brings the invite dialog,
 * which shows the third part as its message. The clipboard is then emptied, so a later start
 * offers nothing.
 */
package com.belnevex.pro.hudongba.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.IssueActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ClipboardInviteTest {

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void anInvitationOnTheClipboardIsOfferedOnce() throws Exception {
        clipboard().setPrimaryClip(ClipData.newPlainText("text", "我的活动 [HDB]12|34[HDB]"));
        Robolectric.buildActivity(IssueActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        clipboard().setPrimaryClip(ClipData.newPlainText("text", "[HDB]12|34|张三邀请您一起做活动[HDB]"));
        Robolectric.buildActivity(IssueActivity.class).setup();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals("诚邀", ((TextView) invite.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("张三邀请您一起做活动", ((TextView) invite.findViewById(R.id.tv_findpsw_success)).getText().toString());
        // Showing the offer replaces the clip with empty text, which is why the third start finds
        // nothing.
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.btn_dialog_findpsw_email_sure).performClick();
        assertFalse(invite.isShowing());

        // ShadowDialog.reset forgets the earlier dialog, so getLatestDialog stays null unless the
        // new start shows one.
        ShadowDialog.reset();
        Robolectric.buildActivity(IssueActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
