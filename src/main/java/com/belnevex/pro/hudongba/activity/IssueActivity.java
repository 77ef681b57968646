/*
 * Presents a creation menu and a grid of recommended plays. Three buttons open PlayTypeActivity
 * with playType 1, 2 or 3, and the close button leaves with an exit animation. loadRecommendations
 * fetches the list for type "fbytj" and fills recommendList, the same list instance the grid
 * adapter was built over, so it must be refilled in place and followed by notifyDataSetChanged. A
 * grid click either opens PlayDetailsActivity, opens a web page, or, for a JSON target, posts a
 * sticky follow message and switches MainActivity to its play tab; each navigating path finishes
 * this screen.
 */
package com.belnevex.pro.hudongba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.api.service.adapter.RecommendPlayAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.HomeAdListRequest;
import app.api.service.entity.HomeListEnity;
import app.api.service.entity.MessageFollow;
import app.api.service.entity.ResultErrorEntity;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.templatebase.PlayDetailsActivity;
import com.belnevex.pro.hudongba.activity.templatebase.PlayTypeActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.view.sortlistview.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueActivity extends BaseActivity implements View.OnClickListener {
    private List<HomeListEnity> recommendList;

    //推荐
    private TextView recommendText;
    private ScrollGridView recommendGrid;
    private RecommendPlayAdapter recommendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //主题栏设置
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        getWindow().getDecorView().setSystemUiVisibility(8192);

        setContentView(R.layout.activity_issue);
        // The list must exist before initMonitoring runs, because initMonitoring hands this list
        // to the adapter.
        recommendList = new ArrayList<>();
        initMonitoring();
        // The request is started after the adapter is attached, so the callback can update the
        // grid directly.
        loadRecommendations("fbytj");
    }

    private void initMonitoring() {
        findViewById(R.id.close_layout).setOnClickListener(this);
        findViewById(R.id.h5_layout).setOnClickListener(this);
        findViewById(R.id.apply_layout).setOnClickListener(this);
        findViewById(R.id.lottery_layout).setOnClickListener(this);

        recommendText = (TextView) findViewById(R.id.recommend_tv);
        recommendGrid = (ScrollGridView) findViewById(R.id.recommend_play);
        recommendAdapter = new RecommendPlayAdapter(this, recommendList);
        recommendGrid.setAdapter(recommendAdapter);
        recommendAdapter.notifyDataSetChanged();
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The event is recorded on every click, before the target is resolved, even
                    // when the target later fails to parse.
                    StatisticsUtils.trackEvent("release_play_recommendation");
                    // A dataType of "1" sends the item's dataId to PlayDetailsActivity as
                    // exampleId; every other value falls through to appUrl handling.
                    if (recommendList.get(position).dataType.equals("1")) {
                        Intent intent = new Intent(IssueActivity.this, PlayDetailsActivity.class);
                        intent.putExtra("exampleId", recommendList.get(position).dataId);
                        startActivity(intent);
                        finish();
                        enterWithAnim();
                    } else {
                        String url = recommendList.get(position).appUrl;
                        // A plain URL opens in a web view; anything else is parsed as JSON with
                        // position and tagId keys.
                        if (CommonUtils.isUrl(url)) {
                            CommonUtils.openWebView(IssueActivity.this, url, "");
                        } else {
                            // Non-JSON text or a missing key throws JSONException, which the catch
                            // below only logs, so the click then does nothing further.
                            JSONObject object = new JSONObject(url);
                            String positionJump = object.getString("position");
                            String typeId = object.getString("tagId");

                            // Only position "1" acts; any other value leaves this screen open with
                            // no navigation.
                            if (positionJump.equals("1")) {

                                MessageFollow messageFollow = new MessageFollow();
                                messageFollow.tagId = typeId;
                                // The message is posted sticky so that EventBus keeps it and
                                // delivers it to a subscriber that registers after MainActivity
                                // starts, carrying the tagId to select.
                                EventBus.getDefault().postSticky(messageFollow);
                                Intent intent = new Intent(IssueActivity.this, MainActivity.class);
                                intent.putExtra("tab", "play_tab");
                                startActivity(intent);
                                finish();
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_layout:
                finish();
                // Passing 0 gives no enter animation for the screen underneath, while
                // push_buttom_out animates this one away.
                overridePendingTransition(0, R.anim.push_buttom_out);
                break;
            case R.id.h5_layout:
                StatisticsUtils.trackEvent("release_establish_H5");
                // The three creation bundles differ only in playType ("1", "2", "3"); type is
                // always "1" and promotionId36 is empty.
                Bundle bundle1 = new Bundle();
                bundle1.putString("type", "1");
                bundle1.putString("promotionId36", "");
                bundle1.putString("playType", "1");
                IntentUtils.startActivityWithBundle(this, PlayTypeActivity.class, bundle1);
                finish();
                enterWithAnim();
                break;
            case R.id.apply_layout:
                StatisticsUtils.trackEvent("release_establish_enroll");
                Bundle bundle2 = new Bundle();
                bundle2.putString("type", "1");
                bundle2.putString("promotionId36", "");
                bundle2.putString("playType", "2");
                IntentUtils.startActivityWithBundle(this, PlayTypeActivity.class, bundle2);
                finish();
                enterWithAnim();
                break;
            case R.id.lottery_layout:
                StatisticsUtils.trackEvent("release_establish_lottery");
                Bundle bundle4 = new Bundle();
                bundle4.putString("type", "1");
                bundle4.putString("promotionId36", "");
                bundle4.putString("playType", "3");
                IntentUtils.startActivityWithBundle(this, PlayTypeActivity.class, bundle4);
                finish();
                enterWithAnim();
                break;
        }
    }

    //加载推荐数据
    private void loadRecommendations(String typeAd) {
        // Results arrive through the callback; onMessage, onComplete and onError are empty, so a
        // failed load leaves the grid and header as they were.
        HomeAdListRequest request = new HomeAdListRequest();
        request.loadHomeAds(typeAd, new GenericCallback<HomeListEnity>() {
            @Override
            public void onListLoaded(List<HomeListEnity> list) {
                // Calling clear and then addAll keeps the adapter's list instance; assigning a new
                // list would leave the adapter showing stale data.
                recommendList.clear();
                recommendList.addAll(list);
                // The header shows only when at least one recommendation arrived; an empty list
                // hides it.
                if (recommendList.size() > 0) {
                    recommendText.setVisibility(View.VISIBLE);
                } else {
                    recommendText.setVisibility(View.GONE);
                }
                recommendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity error) {

            }
        });
    }
}
