/*
 * Publishes a three-person group buy with two form fields, has one person join without paying, and
 * checks the group-buy data screen: its counts, its status filter and an entry's detail. The data
 * screen is started directly with the published entity's promotionId36. The detail screen is built
 * from the intent the list row starts.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import app.api.service.entity.*;
import com.belnevex.pro.hudongba.*;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app starts the group-buy data screens; started here as their own code expects (promotionId36). */
@RunWith(AppTestRunner.class)
public class GroupBookDataActivityTest {

    @Test
    public void listsGroupBuyParticipantsAndOpensOne() throws Exception {
        Screens.login("13930001701");
        // The entity carries the group price 9.9 and the group size 3, and its two properties
        // become the join form's fields.
        CreationPartyEntity party = new CreationPartyEntity();
        party.title = "三人团";
        party.className = "pt000";
        party.priceGroup = "9.9";
        party.groupSize = "3";
        party.propertyList.add(new JoinOptionEntity("1", "姓名", "text"));
        party.propertyList.add(new JoinOptionEntity("1", "手机", "text"));
        ShareSettingEntity group = MyPromotions.publish(party);
        // The only joiner fills in both fields and does not pay.
        MyPromotions.join(group, "姓名", "团长", "手机", "13930001702");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupBookDataActivity.class).putExtra("promotionId36", group.promotionId36);
        GroupBookDataActivity data = Robolectric.buildActivity(GroupBookDataActivity.class, open).setup().get();
        RecyclerView joins = data.findViewById(R.id.recyclerView);
        // One participant gives three adapter items.
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("团长"), MyPromotions.texts(joins, R.id.text_name));
        // The summary reads one joined, one unpaid, none waiting for the group.
        assertEquals("共1人参与，1人待支付，0人待成团", ((TextView) MyPromotions.rowView(joins, 0).findViewById(R.id.text_group_count)).getText().toString());
        // the status filter 待支付: the unpaid ticket
        Screens.pause();
        data.findViewById(R.id.screen).performClick();
        Screens.waitFor(() -> true);
        GridView states = data.findViewById(R.id.gridView);
        // Position 1 of the status grid is the unpaid filter, and confirm applies it.
        states.performItemClick(states.getChildAt(1), 1, 1);
        Screens.pause();
        data.findViewById(R.id.confirm).performClick();
        // The wait checks both the count and the summary text, so it passes only once the filtered
        // list has replaced the first one.
        Screens.waitFor(() -> joins.getAdapter().getItemCount() == 3 && "1人待支付".equals(((TextView) MyPromotions.rowView(joins, 0).findViewById(R.id.text_group_count)).getText().toString()));
        assertEquals(Arrays.asList("团长"), MyPromotions.texts(joins, R.id.text_name));
        Screens.pause();
        MyPromotions.rowView(joins, 0).performClick();
        Intent detail = Screens.settle(data);
        assertEquals(GroupBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        GroupBookDetailActivity entry = Robolectric.buildActivity(GroupBookDetailActivity.class, detail).setup().get();
        ListView answers = entry.findViewById(R.id.listView);
        Screens.waitFor(() -> answers.getAdapter().getCount() == 4);
        // Row 1 of the detail holds the first answer, the name.
        assertEquals("团长", ((TextView) answers.getAdapter().getView(1, null, answers).findViewById(R.id.content)).getText().toString());
        // unpaid (nothing is paid here): the price, no payment times
        assertEquals("9.9", ((TextView) entry.findViewById(R.id.real_pay_money)).getText().toString());
        assertEquals(android.view.View.GONE, entry.findViewById(R.id.time_layout).getVisibility());
    }
}
