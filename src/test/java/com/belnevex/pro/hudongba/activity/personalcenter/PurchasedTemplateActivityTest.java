/*
 * Checks that a template got free through friends' help appears by name on the purchased-templates
 * page while the section for bought templates stays empty. It also checks that tapping the
 * template opens WebViewActivity with from set to 1 and the template's dataId.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PurchasedTemplateActivityTest {

    /** The list row under root holding the text view of that id that reads so. */
    static View find(View root, int id, String text) {
        // Depth-first search for a view with this id and text; on a hit it climbs the parents to
        // the view directly under a RecyclerView and returns that row. A view with the id must be
        // a TextView inside a RecyclerView, otherwise the cast fails or the climb runs past the
        // views.
        if (root.getId() == id && ((TextView) root).getText().toString().equals(text)) {
            View row = root;
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTemplatesGotFreeByKind() throws Exception {
        Screens.login("13940000060");
        // three friends' help make the lottery template the user's
        AssistanceTemplateActivityTest.getFreeWithHelp("1003", "甲", "乙", "丙");

        PurchasedTemplateActivity page = Robolectric.buildActivity(PurchasedTemplateActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> find(root, R.id.text_content, "会员日大转盘") != null));
        // Both sections are under the same decor view: the got-free one holds the item while the
        // bought one shows its empty text.
        assertTrue(Screens.shows(root, "暂无已购模板"));

        View item = find(root, R.id.text_content, "会员日大转盘");
        item.performClick();
        Intent open = Screens.nextStarted(page);
        assertEquals(".activity.mymarketing.WebViewActivity", open.getComponent().getShortClassName());
        // The intent carries the origin and the template id the web page needs; 1003 is the id
        // used for the help flow above.
        assertEquals("1", open.getStringExtra("from"));
        assertEquals("1003", open.getStringExtra("dataId"));
    }
}
