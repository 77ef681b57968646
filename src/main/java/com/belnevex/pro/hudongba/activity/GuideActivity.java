/*
 * Shows a full-screen, three-page guide pager with a row of indicator dots, and marks the guide as
 * seen as soon as it opens. onCreate stores the first-launch flag and the current version name,
 * then initViews wires up the adapter, builds one dot per page and attaches two listeners: the
 * page-change listener moves the highlighted dot, and the adapter's item-click listener leaves for
 * MainActivity. The dot-building loop and the page listener share the dots array through a final
 * local.
 */
package com.belnevex.pro.hudongba.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.api.service.adapter.GuidePagerAdapter;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.CacheHelper;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.IntentUtils;

public class GuideActivity extends FragmentActivity {

    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private LinearLayout pointLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        //第一次进入app的标识为false
        CacheHelper.putBoolean(this, "isFirstInAPP", false);
        CacheHelper.putString(this, "historyVersion", CommonUtils.getVersionName(this));
        initViews();

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.guide_vp);
        pointLayout = (LinearLayout) findViewById(R.id.guide_ll_point);
        pagerAdapter = new GuidePagerAdapter(this);
        // With three pages, a limit of 3 keeps every page alive once it is created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        //动态创建小圆点
        final ImageView[] dots = new ImageView[3];
        for (int i = 0; i < 3; ++i) {
            ImageView imageView = new ImageView(this);
            // Sizes and margins are raw pixels, so the dots' physical size varies with screen
            // density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 10);
            params.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(params);
            dots[i] = imageView;
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.bg_register_phone_login);
            } else {
                imageView.setBackgroundResource(R.drawable.bg_register_phone_login_not);
            }

            pointLayout.addView(dots[i]);
        }

        pagerAdapter.setClickListener(new GuidePagerAdapter.GuideItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //启动MainActivity
                IntentUtils.startActivity(GuideActivity.this, MainActivity.class);
                // finish removes the guide from the back stack, so pressing Back in MainActivity
                // does not return here.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //更新点的显示
                for (int i = 0; i < 3; ++i) {
                    // For position 1, each pass marks dots[1] as selected, and only dots[0] and
                    // dots[2] are set to unselected.
                    dots[position].setBackgroundResource(R.drawable.bg_register_phone_login);
                    if (position != i) {
                        dots[i].setBackgroundResource(R.drawable.bg_register_phone_login_not);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
