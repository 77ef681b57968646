/*
 * Shows a two-column grid of templates for the area code passed in the launching intent, and
 * decides where a tap on each template leads. onCreate builds the views and then requests the list
 * once. Each successful response replaces the whole list held in entities and hands it to the
 * adapter. A tap opens a play detail screen or a web page, or it reads a small JSON routing object
 * from the item. That object can send the user to the main screen's play tab or reload this screen
 * for another area code. adCode and tagId are fields, so values read on one tap carry over into
 * later loads and taps.
 */
package com.belnevex.pro.hudongba.activity.templatebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import app.api.service.adapter.TemplateListAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request.TemplateListService;
import app.api.service.entity.MessageFollow;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.TemplateListEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专区模板列表
 */
public class PrefectureMarketingActivity extends BaseActivity {

    private Activity pageActivity;
    private LoadingLayout loadingLayout;

    private List<TemplateListEntity> entities;
    private TemplateListAdapter adapter;
    private XRecyclerView recyclerView;

    /**
     * Both default to empty strings, but getStringExtra overwrites them and yields null when the
     * launching intent lacks that extra.
     */
    private String adCode = "";
    private String title = "";
    /**
     * Stays null until a tapped item's JSON carries tagId; once set, it is kept for later taps
     * whose JSON omits it.
     */
    private String tagId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefecture_marketing);
        initView();
        // Runs after initView so that the adapter, the list and adCode are ready when the callback
        // arrives.
        loadTemplates();
    }

    private void initView() {
        pageActivity = this;

        Intent intent = getIntent();
        if (null != intent) {
            adCode = intent.getStringExtra("adCode");
            title = intent.getStringExtra("title");
        }

        initTitleBar("", title, "");

        // Bound here so that a position "2" tap can retitle this screen to the tapped item's name.
        titleView = findViewById(R.id.tv_title);
        entities = new ArrayList<>();
        loadingLayout = findViewById(R.id.layout_loading);
        recyclerView = findViewById(R.id.prefecture_recy);
        recyclerView.setLayoutManager(new GridLayoutManager(pageActivity, 2));
        // The whole list comes back in one response, so pull-to-refresh is off and onListLoaded
        // marks the end of the list.
        recyclerView.setPullRefreshEnabled(false);

        adapter = new TemplateListAdapter(pageActivity);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TemplateListEntity>() {
            @Override
            public void onItemClick(View view, int position, TemplateListEntity data) {
                try {
                    StatisticsUtils.trackEvent("release_play_recommendation");

                    // Reads the item from entities by position rather than from the data argument;
                    // dataType "1" opens the play detail page keyed by dataId.
                    if (entities.get(position).dataType.equals("1")) {
                        Intent intent = new Intent(pageActivity, PlayDetailsActivity.class);
                        intent.putExtra("exampleId", entities.get(position).dataId);
                        startActivity(intent);
                        enterWithAnim();
                    } else {
                        // appUrl 为网址时直接打开，否则按 position 跳转
                        String appUrl = entities.get(position).appUrl;
                        if (CommonUtils.isUrl(appUrl)) {
                            CommonUtils.openWebView(pageActivity, appUrl, "");
                            enterWithAnim();
                        } else {
                            // A non-URL appUrl must be JSON with a "position" key; a parse failure
                            // or a missing key throws JSONException, which is caught below, so the
                            // tap then does nothing.
                            JSONObject jobj = new JSONObject(appUrl);
                            String position1 = jobj.getString("position");

                            if (jobj.has("tagId"))
                                tagId = jobj.getString("tagId");
                            // Overwriting the field means the next loadTemplates call, including
                            // the one in the position "2" branch, asks for this code instead of
                            // the intent's.
                            if (jobj.has("adCode"))
                                adCode = jobj.getString("adCode");
                            if (position1.equals("1")) {//        跳到主页活动tab
                                MessageFollow followEntity = new MessageFollow();
                                followEntity.tagId = tagId;
                                // Posted sticky so that a subscriber registered after MainActivity
                                // starts still receives the tag; this screen then finishes.
                                EventBus.getDefault().postSticky(followEntity);

                                Intent intent = new Intent(pageActivity, MainActivity.class);
                                intent.putExtra("tab", "play_tab");
                                startActivity(intent);
                                finish();
                                enterWithAnim();
                            } else if (position1.equals("2")) {
                                titleView.setText(data.name);
                                // Reloads in place: onListLoaded clears entities first, so the new
                                // area's templates replace the old ones rather than being
                                // appended.
                                loadTemplates();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //加载模板数据
    public void loadTemplates() {
        TemplateListService service = new TemplateListService();
        // Each outcome sets a different loadingLayout status: 4 on completion, 3 for an error
        // entity or an error code, and 0 once a list is delivered.
        service.getTemplateList(adCode, new GenericCallback<TemplateListEntity>() {
            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                loadingLayout.setStatus(3);
            }

            @Override
            public void onMessage(String errorCode) {
                loadingLayout.setStatus(3);
            }

            @Override
            public void onListLoaded(List<TemplateListEntity> templateList) {
                loadingLayout.setStatus(0);
                // Clearing before addAll keeps the list equal to exactly the latest response; the
                // adapter is then given that same list object.
                entities.clear();
                entities.addAll(templateList);
                adapter.setData(entities);
                recyclerView.setNoMore(true);
            }
        });
    }
}
