/*
 * Shows three collection tabs (H5, 报名, 抽奖) in a view pager under a scrolling indicator, with a
 * title button that switches the current tab between the modes "edit" and "delete". Tabs receive
 * the mode through Handlers registered with the three public setters. setMode sends a message
 * carrying the mode string under the key "message" to the handler of the selected tab only.
 * Changing tab, whether by paging or by tapping the indicator, sends "edit" to the new tab, resets
 * the button's tag and makes only the selected title bold.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.personalcenter.fragment.CollectionFragment;
import com.belnevex.pro.hudongba.activity.personalcenter.fragment.SignUpCollectionFragment;
import com.belnevex.pro.hudongba.activity.personalcenter.fragment.TemplateCollectionFragment;
import com.belnevex.pro.hudongba.base.BaseTabActivity;
import com.belnevex.pro.hudongba.utils.ClickUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorController;
import com.belnevex.pro.hudongba.view.uiview.indicator.IndicatorTabBar;
import com.belnevex.pro.hudongba.view.uiview.indicator.transition.TabTransitionBuilder;
import com.belnevex.pro.hudongba.view.uiview.indicator.ScrollIndicatorView;
import com.belnevex.pro.hudongba.view.uiview.indicator.slidebar.DrawableScrollBar;
import com.belnevex.pro.hudongba.view.uiview.viewpager.ConflictViewPager;

import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseTabActivity implements View.OnClickListener {
    /**
     * fragments and titles are parallel lists: index i of each belongs to tab i, and the adapter
     * reads both by position.
     */
    private List<Fragment> fragments = new ArrayList<>(); // 分类的fragment数据
    private List<String> titles = new ArrayList<>();
    private IndicatorController indicatorManager;
    private ClassifyPagerAdapter pagerAdapter;
    private ConflictViewPager viewPager;
    private LayoutInflater inflater;
    private ScrollIndicatorView indicatorView;
    private View rootView;
    /**
     * Written only in onClick, where it follows the button's tag; setMode's parameter shadows it,
     * so tab changes pass "edit" without writing it.
     */
    private String mode = "edit";

    private TextView rightButton;
    /**
     * Index of the selected tab; setMode sends to the first handler for 0, the second for 1 and
     * the third for any other value.
     */
    private int currentTab = 0;
    /**
     * These stay null until the matching setter is called; setMode skips a null handler without
     * sending anything.
     */
    private Handler firstTabHandler;
    private Handler secondTabHandler;
    private Handler thirdTabHandler;
    private ImageView backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_collection, null);
        setContentView(rootView);

        initMonitor();
    }

    private void initMonitor(){
        indicatorView = (ScrollIndicatorView) findViewById(R.id.tabs);
        viewPager = (ConflictViewPager) findViewById(R.id.vp_home);

        // A limit of 3 covers both other pages, so the pager keeps all three fragments alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);

        backArrow = (ImageView) findViewById(R.id.iv_back_arrow);
        rightButton = (TextView) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);

        CollectionFragment h5Fragment = new CollectionFragment();
        SignUpCollectionFragment signUpCollectionFragment = new SignUpCollectionFragment();
        TemplateCollectionFragment templateCollectionFragment = new TemplateCollectionFragment();
        fragments.add(h5Fragment);
        fragments.add(signUpCollectionFragment);
        fragments.add(templateCollectionFragment);
        titles.add("H5");
        titles.add("报名");
        titles.add("抽奖");

        indicatorManager = new IndicatorController(indicatorView, viewPager);
        IndicatorTabBar indicatorTabBar =indicatorManager.getTabBar();
        // The underline under the selected tab is drawn from the mipmap drawable, with 5 dp
        // converted to pixels for the current screen density.
        DrawableScrollBar drawableScrollBar = new DrawableScrollBar(this, indicatorTabBar, getResources().getDrawable(R.mipmap.dihuaxian), CommonUtils.dpToPx(this,5.0));
        inflater = LayoutInflater.from(getApplicationContext());
        pagerAdapter = new MyCollectionActivity.ClassifyPagerAdapter(getSupportFragmentManager());
        indicatorManager.setAdapter(pagerAdapter);
        indicatorManager.setPageCanSwitch(false);
        // As the selection moves, titles change between black and theme_color_8 and between the
        // text sizes 19.2 and 16.
        indicatorView.setOnTransitionListener(new TabTransitionBuilder().setColor(Color.BLACK,getResources().getColor(R.color.theme_color_8)).setSize(19.2f,16f));
        // Tab 0 starts selected, so its title is made bold here, before either change listener has
        // run.
        CommonUtils.getTabTextView(indicatorTabBar,0).setTypeface(Typeface.DEFAULT_BOLD);
        indicatorView.setScrollBar(drawableScrollBar);
        // Runs when the page changes, and applies the same reset as the tab-tap listener below:
        // mode "edit", tag "edit", and bold text only on the new tab.
        indicatorManager.setOnIndicatorPageChangeListener(new IndicatorController.OnIndicatorPageChangeListener() {

            @Override
            public void onIndicatorPageChange(int previousPosition, int currentItem) {
                currentTab = currentItem;
                setMode("edit");
                rightButton.setTag("edit");
                for (int i = 0; i<titles.size();i++){
                    CommonUtils.getTabTextView(indicatorTabBar,i).setTypeface(Typeface.DEFAULT);
                }
                CommonUtils.getTabTextView(indicatorTabBar,currentItem).setTypeface(Typeface.DEFAULT_BOLD);
            }
        });


        // A tap on a tab jumps to its page without animation and applies the reset directly, so
        // the tab state is updated by this listener itself.
        indicatorView.setOnItemSelectListener((selectItemView, select, preSelect) -> {
            indicatorManager.setCurrentItem(select, false);
            currentTab = select;
            setMode("edit");
            rightButton.setTag("edit");
            for (int i = 0; i<titles.size();i++){
                CommonUtils.getTabTextView(indicatorTabBar,i).setTypeface(Typeface.DEFAULT);
            }
            CommonUtils.getTabTextView(indicatorTabBar,select).setTypeface(Typeface.DEFAULT_BOLD);
        });
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isRepeatClick(500)) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back_arrow:
                finish();
                break;
            case R.id.btn_right:
                //编辑，完成
                if (rightButton.getTag().equals("edit")) {
                    StatisticsUtils.trackEvent("personal_collection_edit");
                    rightButton.setTag("delete");
                    mode = "delete";
                } else if (rightButton.getTag().equals("delete")) {
                    rightButton.setTag("edit");
                    mode = "edit";
                }
                setMode(mode);
                break;
        }
    }

    private class ClassifyPagerAdapter extends IndicatorController.IndicatorFragmentAdapter {

        public ClassifyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Both branches give fragments.size(), which is 3 once initMonitor has added the three
            // fragments.
            return fragments.size() > 0 ? fragments.size() : 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getTabView(int position, View convertView, ViewGroup viewGroup) {
            // A view passed in for reuse is kept; otherwise the tab layout is inflated for the
            // group.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_tabhome_classify, viewGroup, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_classify);
            textView.setText(titles.get(position));
            int pad = CommonUtils.dpToPx(getApplicationContext(),25.0);
            // Width is the measured text width times 1.1 plus 25 dp. For example, a title
            // measuring 40 px on a screen of density 3 gives (int)(40 × 1.1) = 44, plus 75 px, for
            // 119 px.
            int d = (int) (measureTextWidth(textView) * 1.1f) + pad;
            textView.setWidth(d);

            return convertView;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment at that position; both returns give the same list
            // element.
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
            return fragments.get(position);
        }
    }

    /**
     * Button text is 编辑 for "edit" and 完成 for any other string; a new Message is obtained on each
     * call, because a sent Message can't be sent again.
     */
    private void setMode(String mode) {
        if (mode.equals("edit")) {
            rightButton.setText("编辑");
        } else {
            rightButton.setText("完成");
        }

        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("message", mode);
        message.setData(bundle);
        // Only the selected tab is told. For example, with currentTab 2 only thirdTabHandler gets
        // the message, and the other tabs keep the last mode they were sent.
        if (currentTab == 0) {
            if (firstTabHandler != null){
                firstTabHandler.sendMessage(message);
            }
        } else if (currentTab == 1){
            if (secondTabHandler != null){
                secondTabHandler.sendMessage(message);
            }
        } else {
            if (thirdTabHandler != null){
                thirdTabHandler.sendMessage(message);
            }
        }

    }

    public void setFirstTabHandler(Handler firstTabHandler) {
        this.firstTabHandler = firstTabHandler;
    }

    public void setSecondTabHandler(Handler secondTabHandler) {
        this.secondTabHandler = secondTabHandler;
    }

    public void setThirdTabHandler(Handler thirdTabHandler) {
        this.thirdTabHandler = thirdTabHandler;
    }

    /**
     * Returns the right edge of the text's bounds in pixels, that is left plus width, using the
     * view's own paint and the full text; a null view gives 0.
     */
    private int measureTextWidth(TextView textView){
        if (textView == null){
            return 0;
        }

        Rect boundingBox = new Rect();
        String text = textView.getText().toString();
        TextPaint tp = textView.getPaint();
        tp.getTextBounds(text, 0, text.length(), boundingBox);
        int left = boundingBox.left;
        int width = boundingBox.width();

        return left + width;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back event of a press (repeat count 0) finishes the screen and consumes the
        // key; repeats while the key is held, and all other keys, go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
