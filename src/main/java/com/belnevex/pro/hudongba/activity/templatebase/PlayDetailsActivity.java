/*
 * Shows one sample's play details: a video with a poster, a title, and a description that can be
 * expanded or collapsed, above a tab strip with one PlayDetailFragment page per first-level
 * industry. onCreate reads exampleId, then starts the detail request and the two industry
 * requests; only a loaded first-level list builds the tabs and pages through initMonitoring. Tab
 * changes and MessageFollow events update industryId and selectedIndustryId, and refreshFragments
 * pushes that state into the page currently shown. Collapsing the app bar fades in the toolbar and
 * releases the video, and onPause and onResume pair the accelerometer listener with video release.
 */
package com.belnevex.pro.hudongba.activity.templatebase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.HomeMarketingListEntity;
import app.api.service.entity.MessageFollow;
import app.api.service.entity.PlayOneIndustryEntity;
import app.api.service.entity.PlayTwoIndustryEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.HomeMarketingRequest;
import app.api.service.request2.PlayOneIndustryRequest;
import app.api.service.request2.PlayTwoIndustryRequest;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.templatebase.playtemplate.PlayDetailFragment;
import com.belnevex.pro.hudongba.base.BaseFragmentActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.CustomJiaoZi;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorController;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorTabBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.ScrollIndicatorView;
import com.belnevex.pro.hudongba.view.uiview.indicator.transition.TabTransitionBuilder;
import com.belnevex.pro.hudongba.view.uiview.indicator.slidebar.DrawableScrollBar;
import com.belnevex.pro.hudongba.view.uiview.viewpager.ConflictViewPager;
import com.belnevex.pro.hudongba.view.xrecylerview.AppBarStateChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 玩法详情页
 */

public class PlayDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ScrollIndicatorView tabIndicator;
    private ConflictViewPager viewPager;
    private Toolbar toolbar;
    private ImageView backIcon;
    private TextView titleText;
    /**
     * One fragment per entry of oneIndustries, in tab order, so the index of a tab, a page and an
     * industry entry are the same number.
     */
    private List<PlayDetailFragment> fragments = new ArrayList<PlayDetailFragment>();
    private IndicatorController indicatorPager;
    /**
     * Always starts with the locally added entry whose id is empty; server entries follow from
     * index 1.
     */
    private List<PlayOneIndustryEntity> oneIndustries;
    /**
     * Index 0 is the locally added entry with empty id, marked selected when the list loads;
     * MessageFollow events index into this list.
     */
    private List<PlayTwoIndustryEntity> twoIndustries;
    /**
     * Id of the chosen second-level entry; stays empty until a MessageFollow event arrives or when
     * the first entry is picked.
     */
    private String selectedIndustryId = "";
    private AppBarLayout appBarLayout;
    private CustomJiaoZi videoPlayer;
    private TextView contentText;
    private RelativeLayout openLayout;
    private RelativeLayout manageLayout;
    private TextView titleNameText;
    private TextView closeText;
    private LoadingLayout loadingLayout;
    private ImageView openIcon;
    /**
     * The sensor manager and Jzvd listener are kept as fields so onResume can register and onPause
     * can unregister the same listener instance.
     */
    private SensorManager sensorManager;
    private Jzvd.JZAutoFullscreenListener orientationListener;

    /**
     * Empty when the launching intent carries no "exampleId" extra; the same value is sent with
     * the detail request, the first-level request and every fragment.
     */
    private String exampleId = "";
    /**
     * Holds the current tab position, not a server id; it is set from the page-change callback and
     * passed into fragment arguments and updateData.
     */
    private int industryId = 0;

    /**
     * Tracks whether the description is shown in full; it starts false to match the two-line
     * collapsed state.
     */
    private boolean expanded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(PlayDetailsActivity.this, getResources()
                .getColor(R.color.theme_color_1),0);
        getWindow().getDecorView().setSystemUiVisibility(16);

        setContentView(R.layout.activity_play_details);

        // Registration happens before the views and requests so onMessageEvent can receive events
        // from the fragments as soon as they exist.
        EventBus.getDefault().register(this);

        // initViews must run first: it reads exampleId and creates the lists and views that the
        // two load calls and their callbacks use.
        initViews();
        //加载详情
        loadDetail(exampleId);
        //加载行业列表
        loadIndustries();
    }

    /**
     * event.isSelect is used as a position in twoIndustries, so a position outside the list throws
     * IndexOutOfBoundsException; for example 2 selects the second server entry because index 0 is
     * the local entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFollow event) {

        //当前点击索引
        int currentIndex = event.isSelect;
        //选中id
        selectedIndustryId = twoIndustries.get(currentIndex).id;

        // Exactly one entry ends up with isSelect "1": the clicked one is set and the loop clears
        // every other position.
        twoIndustries.get(currentIndex).isSelect = "1";
        for (int i = 0; i < twoIndustries.size(); i++) {
            if (i == currentIndex) {
                continue;
            } else {
                twoIndustries.get(i).isSelect = "0";
            }
        }
    }

    /**
     * The isRegistered check keeps unregister from running for an activity that is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    private void initViews() {

        Intent intent = getIntent();

        if (intent.hasExtra("exampleId")) {
            exampleId = intent.getStringExtra("exampleId");
        }

        twoIndustries = new ArrayList<>();

        videoPlayer = findViewById(R.id.videoplayer);
        oneIndustries = new ArrayList<>();
        // Seeds the list with the fixed first entry so it is never empty before the server list
        // arrives; onListLoaded adds the same entry again after clearing.
        PlayOneIndustryEntity oneEntity = new PlayOneIndustryEntity();
        oneEntity.name = "热门";
        oneEntity.id = "";
        oneIndustries.add(0, oneEntity);

        findViewById(R.id.layout_title_bar_back).setOnClickListener(this);

        manageLayout = findViewById(R.id.layout_manage);
        // The management layout is hidden at start and shown only by the detail request's error
        // paths.
        manageLayout.setVisibility(View.GONE);
        findViewById(R.id.btn_title_bar_skip).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_title_bar_back_text)).setText("");
        ((TextView)findViewById(R.id.tv_title)).setText("玩法详情");


        tabIndicator = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.vp_home);
        contentText = findViewById(R.id.content);
        openLayout = findViewById(R.id.open_layout);
        titleNameText = findViewById(R.id.title_name);
        closeText = findViewById(R.id.close_tv);
        openIcon = findViewById(R.id.open_iv);
        toolbar = findViewById(R.id.AppFragment_Toolbar);
        backIcon = findViewById(R.id.back_iv);
        titleText = findViewById(R.id.title_tv);
        loadingLayout = findViewById(R.id.layout_loading);

        appBarLayout = findViewById(R.id.appbar_layout);
        closeText.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        // Saved playback progress is turned off, and the poster is stretched to fill the player
        // area.
        videoPlayer.SAVE_PROGRESS = false;
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        videoPlayer.thumbImageView.getAdjustViewBounds();
        Jzvd.setVideoImageDisplayType(1);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationListener = new Jzvd.JZAutoFullscreenListener();


        // A retry repeats both the detail request and the industry requests, which rebuilds the
        // tabs through initMonitoring once the first-level list loads.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {

                //加载详情
                loadDetail(exampleId);
                //加载行业列表
                loadIndustries();
            }
        });
    }

    /**
     * Builds size fragments with identical arguments: the same exampleId, the current tab position
     * and the whole first-level list, so each page gets its industry from the list plus a
     * position.
     */
    private void createFragments(int size) {
        fragments.clear();

        for (int i = 0; i < size; i++) {
            PlayDetailFragment fragment = new PlayDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("exampleId",exampleId);
            bundle.putInt("currentItem",industryId);
            // The cast holds because oneIndustries is always created as an ArrayList in initViews.
            bundle.putParcelableArrayList("industryList", (ArrayList<? extends Parcelable>) oneIndustries);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // Only the fragment at the pager's current item receives the ViewPager here.
        loadFragmentData();
    }
    /**
     * Called from the first-level list callback; fragments are rebuilt first because the adapter's
     * getCount and getItem read the fragments list.
     */
    public void initMonitoring() {


        createFragments(oneIndustries.size());

        //预加载
        viewPager.setOffscreenPageLimit(3);

        // The controller ties the tab strip to the pager, so tab selection and page position
        // follow each other through its listeners.
        indicatorPager = new IndicatorController(tabIndicator, viewPager);

        // Tab 0 is bolded at start because it is the page shown first.
        int index = 0;
        IndicatorTabBar indicatorBar = indicatorPager.getTabBar();

        // The underline bar uses a drawable with a 5 dp height, converted to pixels.
        DrawableScrollBar drawableScrollBar = new DrawableScrollBar(this, indicatorBar,
                getResources().getDrawable(R.mipmap.dihuaxian),
                CommonUtils.dpToPx(this, 5.0));


        // Tab titles shift between opaque black and the theme colour and between text sizes 16.8
        // and 14 as the selection moves.
        tabIndicator.setOnTransitionListener(new TabTransitionBuilder().setColor(0xFF000000,
                getResources().getColor(R.color.theme_color_8)).setSize(16.8f, 14f));



        // The adapter must be set before getTabTextView is used, since the tab views come from its
        // getTabView.
        indicatorPager.setAdapter(pagerAdapter);

        indicatorPager.setPageCanSwitch(false);
        CommonUtils.getTabTextView(indicatorBar, index)
                .setTypeface(Typeface.DEFAULT_BOLD);
        tabIndicator.setScrollBar(drawableScrollBar);
        indicatorPager.setOnIndicatorPageChangeListener(new IndicatorController.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {


                // Stores the new position first so refreshFragments hands the new value to the
                // page now shown.
                industryId = currentItem;
                refreshFragments();
                // All tabs are reset to the normal weight before the current one is bolded, so
                // only one tab is bold at a time.
                for (int i = 0; i < oneIndustries.size(); i++) {
                    CommonUtils.getTabTextView(indicatorBar, i)
                            .setTypeface(Typeface.DEFAULT);
                }
                CommonUtils.getTabTextView(indicatorBar, currentItem)
                        .setTypeface(Typeface.DEFAULT_BOLD);
            }
        });

        // A tap on a tab goes through onTabSelected, which moves the pager and restyles the tabs.
        tabIndicator.setOnItemSelectListener((selectItemView, select, preSelect) -> {
            onTabSelected(indicatorBar, selectItemView, select, preSelect);
        });
    }

    /**
     * Keeps the red, green and blue of from and scales only its alpha by radio; for example white
     * 0xFFFFFFFF with radio 0.5 gives alpha (int)127.5 = 127, which is 0x7FFFFFFF.
     */
    public int blendColor(int from, float radio) {
        int redFrom = Color.red(from);
        int greenFrom = Color.green(from);
        int blueFrom = Color.blue(from);
        int a = Color.alpha(from);

        return Color.argb((int) (a*radio), redFrom, greenFrom, blueFrom);
    }

    /**
     * Jumps the pager to the tapped page without a scroll animation, then refreshes that page and
     * moves the bold style to it.
     */
    private void onTabSelected(IndicatorTabBar indicatorBar, View selectItemView, int select, int preSelect) {
        indicatorPager.setCurrentItem(select, false);

        refreshFragments();


        for (int i = 0; i < oneIndustries.size(); i++) {
            CommonUtils.getTabTextView(indicatorBar, i)
                    .setTypeface(Typeface.DEFAULT);
        }
        CommonUtils.getTabTextView(indicatorBar, select)
                .setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Returns the right edge of the text's drawn bounds in pixels; a null view gives 0, and empty
     * text gives empty bounds and therefore 0.
     */
    private int measureTextWidth(TextView textView) {

        if (textView == null) {
            return 0;
        }

        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);


        return bounds.left + bounds.width();
    }
    /**
     * 行业标签与页面适配器
     */
    private IndicatorController.IndicatorFragmentAdapter pagerAdapter = new IndicatorController.IndicatorFragmentAdapter(this.getSupportFragmentManager()) {
        // The tab count equals the fragment count, and getTabView reads the names from
        // oneIndustries at the same positions, so both lists must be the same length, which
        // createFragments(oneIndustries.size()) ensures.
        @Override
        public int getCount() {
            return fragments.size();
        }


        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {

            // Inflates a new tab view only when none is given for reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_tabhome_classify, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_classify);

            textView.setText(oneIndustries.get(position).name);
            //获取字宽
            int paddingWidth = CommonUtils.dpToPx(getApplicationContext(), 30.0);
            // Each tab gets the text width plus 10% and a fixed 30 dp; for example text measuring
            // 100 px gives 110 px plus 30 dp converted to pixels.
            int width = (int) (1.1f * measureTextWidth(textView));
            textView.setWidth(width + paddingWidth);

            return convertView;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    };

    /**
     * Pushes the activity's full state (exampleId, tab position, both industry lists and the
     * selected second-level id) into the page currently shown; the other fragments are left as
     * they are.
     */
    private void refreshFragments() {
        fragments.get(viewPager.getCurrentItem())
                .updateData(viewPager, exampleId, industryId, oneIndustries,
                        twoIndustries, selectedIndustryId);
    }

    /**
     * Looks up the fragment through viewPager.getCurrentItem(), so it assumes the pager position
     * is inside the fragments list.
     */
    private void loadFragmentData() {
        fragments.get(viewPager.getCurrentItem())
                .setViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() returns true the back press is consumed and the activity stays open.
        if (Jzvd.backPress()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the orientation listener and stops every player while the activity is not in
        // the foreground; onResume registers the listener again.
        sensorManager.unregisterListener(orientationListener);
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // registerAppBarListener is called from onResume, so the offset listeners are added each
        // time the activity resumes.
        registerAppBarListener();

        // The accelerometer feeds Jzvd's auto-fullscreen listener, which reacts to the device's
        // orientation while a video plays.
        Sensor accelerometerSensor = sensorManager.
                getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener,
                accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onClick(View v) {
        // Both back controls close the activity, and close_tv toggles the description between
        // collapsed and expanded.
        switch (v.getId()) {
            case R.id.layout_title_bar_back:
            case R.id.back_iv:
                finishActivity();
                break;
            case R.id.close_tv:
                // Collapsing limits the text to two lines and swaps the icon and label back to
                // their expand versions.
                if (expanded) {
                    contentText.setMaxLines(2);
                    expanded = false;
                    openIcon.setImageResource(R.drawable.icon_down_open);
                    closeText.setText("查看全部");
                } else {
                    expanded = true;
                    // 10000 lines is used as a limit that any description here stays below, so the
                    // full text shows.
                    contentText.setMaxLines(10000);
                    closeText.setText("立即收起");
                    openIcon.setImageResource(R.drawable.icon_up_close);
                }

                break;
        }
    }

    /**
     * 注册出现顶部tab变化监听
     */
    public void registerAppBarListener() {
        // The fade runs over half of the total scroll range; for a range of 400 px, an offset of
        // -100 gives 100/200 = 0.5, so the toolbar is white at alpha 127 and the title is black at
        // alpha 127.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange() / 2;

                // Past half the range no update is made, so the colours keep the last value set;
                // when the range is 0 and the offset is 0, the ratio is 0/0 = NaN, which becomes
                // alpha 0.
                if (Math.abs(verticalOffset) <= totalScrollRange) {
                    toolbar.setBackgroundColor(blendColor(getResources()
                                    .getColor(R.color.white),
                            Math.abs(verticalOffset) * 1.0f / totalScrollRange));//根据偏移量生成新的颜色值

                    titleText.setTextColor(blendColor(getResources().getColor(R.color.black),
                            Math.abs(verticalOffset) * 1.0f / totalScrollRange));//根据偏移量生成新的颜色值

                }
            }
        });
        // Sets the title, back icon and video based on the app bar's state, in addition to the
        // fade above.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // When the app bar is fully expanded, the title is hidden and the white back icon
                // is shown over the video.
                if (state == State.EXPANDED) {
                    titleText.setVisibility(View.GONE);
                    backIcon.setImageResource(R.drawable.icon_back_white);

                } else if (state == State.COLLAPSED) {
                   // 在放在你需要在当前页面释放掉视频资源的地方：
                    Jzvd.releaseAllVideos();

                    // When the app bar is collapsed, the video is stopped and the player reset,
                    // and the toolbar is made fully opaque white; the title keeps the visibility
                    // set by the previous state.
                    videoPlayer.reset();


                    toolbar.setBackgroundColor(Color.WHITE);
                    toolbar.setAlpha(1.f);
                    backIcon.setImageResource(R.mipmap.back);

                } else {
                    // In any state between expanded and collapsed, the title is shown with the
                    // dark back icon.
                    titleText.setVisibility(View.VISIBLE);
                    backIcon.setImageResource(R.mipmap.back);
                }
            }
        });
    }

    /**
     * 加载详情数据
     */
    private void loadDetail(String exampleId) {

        // Requests the detail for the given id and fills the title bar, description, video and
        // poster from the result; the numeric loadingLayout statuses are the ones LoadingLayout
        // defines.
        HomeMarketingRequest request = new HomeMarketingRequest();
        request.loadMarketing(exampleId,new GenericCallback<HomeMarketingListEntity>() {

            @Override
            public void onComplete() {
                // onComplete hides the management layout again, so it also undoes what the error
                // paths showed if it runs after them.
                manageLayout.setVisibility(View.GONE);
                loadingLayout.setStatus(4);
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                // Both failure paths show the management layout and set the same loadingLayout
                // status; onMessage shows a fixed toast instead of the server error.
                manageLayout.setVisibility(View.VISIBLE);
                loadingLayout.setStatus(3);
                DialogUtil.showErrorToast(PlayDetailsActivity.this, errorEntity);
            }

            @Override
            public void onMessage(String code) {
                ToastUtils.showToast(PlayDetailsActivity.this, getString(R.string.send_error_later));
                manageLayout.setVisibility(View.VISIBLE);
                loadingLayout.setStatus(3);
            }

            @Override
            public void onSuccess(HomeMarketingListEntity object) {
                // The same title goes into both the toolbar title and the header title view.
                loadingLayout.setStatus(0);

                titleText.setText(object.title);
                contentText.setText(object.content);

                // Runs after the description text is set, so the ellipsis check measures the new
                // text.
                updateEllipsis();

                titleNameText.setText(object.title);

                // The video URL from the detail is passed to the player with an empty title, and
                // the poster URL is ApiConfig.emptyDefault followed by posterImage.
                videoPlayer.setUp(object.video, "", 0);

                //赋值海报
                Glide.with(PlayDetailsActivity.this).load(
                        ApiConfig.emptyDefault + object.posterImage)
                        .into(videoPlayer.thumbImageView);

            }
        });
    }

    /**
     * Shows the expand control only when the description is cut off.
     */
    public void updateEllipsis() {
        // Posted so the check runs after the TextView has laid out the new text; getLayout can be
        // null before that.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = contentText.getLayout();
                int line = contentText.getLineCount();
                // The ellipsis count of the last laid-out line is positive only when text was
                // dropped there, which is when the description is truncated.
                int ellipseCount = layout.getEllipsisCount(line - 1);
                Layout contentLayout = contentText.getLayout();

                int contentCount = contentLayout.getEllipsisCount(contentText.getLineCount() - 1);

                //判断第几行省略
                if (ellipseCount > 0) {

                    // The expand and collapse row appears only for truncated text; short
                    // descriptions hide it.
                    openLayout.setVisibility(View.VISIBLE);

                } else {
                    openLayout.setVisibility(View.GONE);

                }
            }
        });

    }
    /**
     * 加载行业数据
     */
    private void loadIndustries() {



        // First-level industries for this exampleId; on failure only an error toast is shown and
        // no tabs are built.
        PlayOneIndustryRequest request = new PlayOneIndustryRequest("2607");
        request.loadPlayOneIndustry(exampleId, new GenericCallback<PlayOneIndustryEntity>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {

                DialogUtil.showErrorToast(PlayDetailsActivity.this, errorEntity);

            }

            @Override
            public void onMessage(String code) {

            }

            @Override
            public void onListLoaded(List<PlayOneIndustryEntity> list) {

                // Replaces the list in place rather than assigning a new one, so other code
                // holding this list object sees the new contents.
                oneIndustries.clear();
                oneIndustries.addAll(list);
                PlayOneIndustryEntity oneEntity = new PlayOneIndustryEntity();
                oneEntity.name = "热门";
                oneEntity.id = "";
                // The fixed entry is added again at index 0 after the server list, so position 0
                // is always that entry and server items start at 1.
                oneIndustries.add(0, oneEntity);

                // Tabs and pages are built only here, after the first-level list is known.
                initMonitoring();

            }
        });

        // The second-level list loads separately; its failure callbacks do nothing, so the list
        // keeps whatever it held before.
        PlayTwoIndustryRequest twoRequest = new PlayTwoIndustryRequest();
        twoRequest.loadPlayTwoIndustry(new GenericCallback<PlayTwoIndustryEntity>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {

            }

            @Override
            public void onMessage(String code) {

            }

            @Override
            public void onListLoaded(List<PlayTwoIndustryEntity> list) {

                // Server entries keep the isSelect values they arrive with; only the local entry
                // is forced to "1".
                twoIndustries.clear();
                twoIndustries.addAll(list);
                PlayTwoIndustryEntity oneEntity = new PlayTwoIndustryEntity();
                oneEntity.id = "";
                oneEntity.name = "全部";
                // The locally added entry with empty id starts as the selected one, which matches
                // the empty default of selectedIndustryId.
                oneEntity.isSelect = "1";

                twoIndustries.add(0, oneEntity);
            }
        });
    }
}
