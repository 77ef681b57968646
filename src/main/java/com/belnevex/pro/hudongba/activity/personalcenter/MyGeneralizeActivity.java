/*
 * Drives the personal promotion screen: a statistics header, a paged list of promoted links and an
 * optional share image. onCreate makes the status bar transparent, loads the first page and checks
 * whether a share image exists. onResume reloads the three statistics on every return. The field
 * page is shared by the three list loaders: refresh resets it to 1, load-more increments it before
 * requesting and decrements it on error or message, so it tracks the last page shown. Tapping an
 * item copies its url, and the floating image opens a dialog whose action saves the share image,
 * asking for storage permission first when needed.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.GeneralizeAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request.GeneralizeListService;
import app.api.service.request.GeneralizeInfoService;
import app.api.service.request.SubscribeService;
import app.api.service.entity.GeneralizeInfoEntity;
import app.api.service.entity.GeneralizeInfoListEntity;
import app.api.service.entity.ResultErrorEntity;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.base.BaseRecyclerAdapter;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.ImageSaveUtil;
import com.belnevex.pro.hudongba.view.xrecylerview.XRecyclerView;
import com.belnevex.pro.hudongba.view.xrecylerview.LoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyGeneralizeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The page number is 1-based and is sent to GeneralizeListService as a string.
     */
    private int page = 1;

    private TextView withdrawalNumText;
    private TextView totalAwardText;
    private TextView peopleNumText;

    private XRecyclerView recyclerView;
    private GeneralizeAdapter adapter;
    private List<GeneralizeInfoListEntity> generalizeList;

    /**
     * Stays empty until checkSubscribe succeeds, which is also when the floating image is made
     * visible.
     */
    private String shareUrl = "";
    private ImageView floatDialogImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_generalize);
        setStatusBarTransparent();
        // The list must exist before initViews and loadList run, because the list callbacks add to
        // it.
        generalizeList=new ArrayList<>();
        initViews();
        loadList();
        checkSubscribe();
    }

    private void initViews() {
        findViewById(R.id.back_layout).setOnClickListener(this);//返回

        floatDialogImage = findViewById(R.id.float_dialog_iv);
        floatDialogImage.setOnClickListener(this);

        findViewById(R.id.my_bill).setOnClickListener(this);//我的账单
        findViewById(R.id.total_award).setOnClickListener(this);//总奖励
        findViewById(R.id.invite_num).setOnClickListener(this);//推广人数
        withdrawalNumText = findViewById(R.id.withdrawal_num);//可提现金额
        totalAwardText = findViewById(R.id.total_award_tv);//总奖励金额
        peopleNumText = findViewById(R.id.people_num_tv);//邀请人数

        findViewById(R.id.recharge_bt).setOnClickListener(this);//提现


        recyclerView = findViewById(R.id.generalize_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GeneralizeAdapter(this);
        recyclerView.setAdapter(adapter);
        // onLoadMore increments page before loadMoreList, so the request asks for the next page.
        // Example: with page 2 shown, the request is "3"; if it fails, page goes back to 2.
        recyclerView.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                //刷新
                refreshList();
            }

            @Override
            public void onLoadMore() {
                //加载更多
                page++;
                loadMoreList();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<GeneralizeInfoListEntity>() {
            @Override
            public void onItemClick(View v, int pos, GeneralizeInfoListEntity data) {
                // 点击复制链接
                CommonUtils.copyToClipboard(MyGeneralizeActivity.this,data.url,"活动链接已复制成功");
            }
        });


    }




    public void setStatusBarTransparent() {
        // On API 21 and later, the navigation bar is made translucent and the status bar color is
        // set to transparent. On API 19 and 20, both bars get translucent flags. Below API 19,
        // nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                window.setAttributes(layoutParams);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setAttributes(layoutParams);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finishWithAnim();
                break;
            case R.id.float_dialog_iv:
                DialogUtil2.showImageDialog(this, "url", shareUrl, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveShareImage();
                    }
                });
                break;
            case R.id.my_bill:
                // The bill and withdraw pages pass accountType=3; the invite-count and total-award
                // taps open the same retaildetaillist page.
                CommonUtils.openWebView(this, ApiConfig.webHostUrl + "/mybill?accountType=3", "");
                enterWithAnim();
                break;
            case R.id.invite_num:
                CommonUtils.openWebView(this, ApiConfig.webHostUrl + "/retaildetaillist","");
                enterWithAnim();
                break;
            case R.id.total_award:
                CommonUtils.openWebView(this, ApiConfig.webHostUrl + "/retaildetaillist","");
                enterWithAnim();
                break;
            case R.id.recharge_bt:
                CommonUtils.openWebView(this, ApiConfig.webHostUrl + "/withdraw?accountType=3", "");
                enterWithAnim();
                break;
            default:
                break;
        }

    }

    /**
     * This also runs right after onCreate, so the statistics load on first display and again after
     * returning from any web page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadStatistics();
    }

    public void loadStatistics(){
        new GeneralizeInfoService().request(new GenericCallback<GeneralizeInfoEntity>() {
            @Override
            public void onError(ResultErrorEntity eException) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onMessage(String newUser) {

            }

            @Override
            public void onSuccess(GeneralizeInfoEntity entity) {
                // Concatenating with "" turns each value into text whatever its type.
                withdrawalNumText.setText(entity.moneyConfirm + "");//可提现
                totalAwardText.setText(entity.moneyTotal + "");//总奖励
                peopleNumText.setText(entity.join + "");//邀请人数
            }
        });
    }

    public void loadList(){
        // Replaces the list content rather than appending, and does not touch refresh or load-more
        // state; onCreate calls it with the initial page 1.
        new GeneralizeListService().request(page + "", new GenericCallback<GeneralizeInfoListEntity>() {
            @Override
            public void onError(ResultErrorEntity eException) {

            }

            @Override
            public void onMessage(String newUser) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onPageLoaded(String mayMore, List<GeneralizeInfoListEntity> generalizeInfoListEntities) {
                generalizeList.clear();
                generalizeList.addAll(generalizeInfoListEntities);
                adapter.setData(generalizeList);
                // "1" keeps load-more enabled; any other value marks the list as having no more
                // data.
                if (mayMore.equals("1")) {
                    recyclerView.setNoMore(false);
                } else {
                    recyclerView.setNoMore(true);
                }

            }
        });
    }

    public void refreshList() {
        page = 1;
        // page is reset before the request. The page == 1 check below is false only if a load-more
        // changed page while this request was pending; in that case the results are appended
        // instead of replacing the list.
        new GeneralizeListService().request(page + "", new GenericCallback<GeneralizeInfoListEntity>() {
            // Error and message only stop the refresh spinner; the list that was shown stays
            // unchanged.
            @Override
            public void onError(ResultErrorEntity exception) {
                //下拉刷新取消loading
                recyclerView.refreshComplete();
                //加载数据出现异常
            }

            @Override
            public void onMessage(String newUser) {
                //下拉刷新取消loading
                recyclerView.refreshComplete();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onPageLoaded(String mayMore, List<GeneralizeInfoListEntity> generalizeInfoListEntities) {
                //下拉刷新取消loading
                recyclerView.refreshComplete();
                //刷新数据，判断是否是创建页面
                if (page == 1) {
                    generalizeList.clear();
                }
                generalizeList.addAll(generalizeInfoListEntities);
                adapter.setData(generalizeList);
                //判断是不是有更多数据了
                if (mayMore.equals("1")) {
                    recyclerView.setNoMore(false);
                } else {
                    recyclerView.setNoMore(true);
                }

            }
        });
    }

    public void loadMoreList() {
        new GeneralizeListService().request(page + "", new GenericCallback<GeneralizeInfoListEntity>() {
            // Rolling page back on error or message means the next load-more asks for the same
            // page again instead of skipping it.
            @Override
            public void onError(ResultErrorEntity exception) {
                recyclerView.loadMoreComplete();
                page--;
                //加载数据出现异常
            }

            @Override
            public void onMessage(String newUser) {
                recyclerView.loadMoreComplete();
                page--;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onPageLoaded(String mayMore, List<GeneralizeInfoListEntity> generalizeInfoListEntities) {
                // A successful page is appended after the pages already shown.
                recyclerView.loadMoreComplete();
                generalizeList.addAll(generalizeInfoListEntities);
                adapter.setData(generalizeList);
                //判断是不是有更多数据了
                if (mayMore.equals("1")) {
                    recyclerView.setNoMore(false);
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });
    }


    public void checkSubscribe(){
        // A successful reply returns the image url, which is kept in shareUrl and shows the
        // floating image; an error or a message hides the image.
        new SubscribeService().request("2", "subscribe", new GenericCallback<String>() {
            @Override
            public void onError(ResultErrorEntity eException) {
                floatDialogImage.setVisibility(View.GONE);
            }

            @Override
            public void onMessage(String newUser) {
                floatDialogImage.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(String url) {
                floatDialogImage.setVisibility(View.VISIBLE);
                shareUrl = url;
            }
        });
    }


    private void saveShareImage() {
        // Saves at once if both storage permissions are held. Otherwise it requests them with code
        // 101, and the save continues in onRequestPermissionsResult.
        if (CommonUtils.hasPermissions(MyGeneralizeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            //有读取文件权限
            ImageSaveUtil.saveQrCode(MyGeneralizeActivity.this, shareUrl);
        } else {
            //没有读取文件权限
            CommonUtils.requestPermissions(MyGeneralizeActivity.this,
                    101,
                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 101 is handled. An empty grantResults, as when the request is cancelled, does
        // nothing.
        if (requestCode==101){
            if (grantResults.length > 0) {
                // The decision rests on grantResults[0], the read permission, because it is first
                // in the request array. A denial shows a dialog whose button has no extra action.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtil.showOneButtonDialog(MyGeneralizeActivity.this,
                            "手机存储权限被禁用,无法保存图片\n你可以在(设置->应用管理->互动吧Pro->权限管理)中配置权限",
                            "提示",
                            "我知道了",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//读取sd卡权限获取成功
                    ImageSaveUtil.saveQrCode(MyGeneralizeActivity.this, shareUrl);
                }
            }
        }
    }
}
