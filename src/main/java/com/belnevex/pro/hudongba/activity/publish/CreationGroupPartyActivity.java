/*
 * Runs the form that creates, edits, reissues, previews or starts from a template a group-buy
 * activity, with behaviour chosen by the "type" extra. initViews wires the widgets. It then either
 * fetches a fresh template (type 1) or loads an existing activity by promotionId (types 2 to 5),
 * and fillFormFromEntity writes the loaded entity back into the fields. Posters live in one shared
 * list, selectedImages, which feeds the grid adapter, the looping pager and its dots; each picked
 * image is uploaded so its server url can be filled in. Child screens for details, sign-up fields
 * and shop info return their results through onActivityResult into partyEntity. submitParty
 * validates the fields in a fixed order, copies them into partyEntity and sends it, and saveParty
 * routes to the next screen by isPreview and actionMode.
 */
package com.belnevex.pro.hudongba.activity.publish;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.config.ApiConfig;
import app.api.service.adapter.ImagePosterPagerAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.PartyTemplateRequest;
import app.api.service.request2.CreationPartyRequest;
import app.api.service.request2.SubmitPartyRequest;
import app.api.service.request2.ImageUploadService;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.JoinOptionEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.entity.UpLoadImageEntity;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.form.EditRichTextFormActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.AppConfig;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.StringUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.photopicker.PhotoPicker;
import com.belnevex.pro.hudongba.view.DateTimePickerPopup;
import com.belnevex.pro.hudongba.view.BannerDotsHelper;
import com.belnevex.pro.hudongba.view.MaxLengthEditText;
import com.belnevex.pro.hudongba.view.imagepicker.GlideImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.SelectDialog;
import com.belnevex.pro.hudongba.view.imagepicker.SelectedImageAdapter;
import com.belnevex.pro.hudongba.view.richeditor.RichEditor;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * All form state sits in fields of this activity. partyEntity is the single object sent to the
 * server, and loadParty, loadNewParty and the shop-info result each replace it outright, so no
 * code should keep an older reference to it.
 */
public class CreationGroupPartyActivity extends BaseActivity implements View.OnClickListener, SelectedImageAdapter.OnImageClickListener {

    private TextView issueTv, previewSaveTv;
    private RichEditor richEditor;
    private RelativeLayout richEditorLayout;
    private TextView richEditorTv;
    private RecyclerView posterRecycler;
    private MaxLengthEditText titleEt;
    private TextView titleNum;
    private LinearLayout addLayout;
    private ViewPager posterPager;
    private ViewGroup posterPointContainer;
    //多图选择
    private ImagePicker imagePickerConfig;
    /**
     * Shared poster list: the grid adapter, the pager adapter and the drag helper all receive this
     * same instance. It is assigned once in initViews and afterwards only changed in place (add,
     * addAll, remove, clear) before the dependent views are refreshed.
     */
    private ArrayList<ImageItem> selectedImages;
    /**
     * Upper bound on posters. Before each pick the picker's select limit is set to this minus the
     * current count, e.g. 5 minus 2 selected gives 3 more.
     */
    private int maxImageCount = 5;
    private SelectedImageAdapter posterAdapter;
    private ImagePosterPagerAdapter posterPagerAdapter;
    private View rootView;
    /**
     * One dot per poster, rebuilt by refreshPosterDots; onPageSelected maps a pager position onto
     * it with modulo.
     */
    private List<ImageView> posterDots;
    private ImageView addImage;//默认添加图片
    private TextView startTimeTv, endTimeTv;
    /**
     * Last accepted picker values, handed back to the picker as its preselected time; empty until
     * a time is chosen or loaded for a type other than 3 or 5.
     */
    private String startTimeValue = "";
    private String endTimeValue = "";
    private EditText originalPriceEt;//原价
    private EditText aloneBuyPriceEt;//单独购买
    private EditText groupPriceEt;//商品拼团
    private EditText clusteringPeopleEt;
    private TextView businessInfoTv;//商家信息（店铺名）
    private EditText goodsNumEt;//商品数量
    private TextView agreementHintTv;
    private Activity activity;
    private CreationPartyEntity partyEntity;
    private BannerDotsHelper posterLoopHelper;
    private String serviceCode;
    private String type;
    private String promotionId;
    /**
     * Join count read from a loaded entity and kept only for type "2". While it is above zero, the
     * time labels refuse changes and the price fields are locked.
     */
    private int joinCount;
    private LinearLayout originalPriceLayout, aloneBuyPriceLayout, groupPriceLayout, clusteringPeopleLayout;
    private PhotoPicker photoPickerHelper;
    private LoadingLayout loadingLayout;
    //海报翻到下一页
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 moves the poster pager one page forward; other message codes are ignored.
            if (msg.what == 0) {
                posterPager.setCurrentItem(posterPager.getCurrentItem() + 1);
            }
        }
    };
    /**
     * These two feed only the progress text built when uploadImage runs in a mode other than 1,
     * and both go back to 0 when an upload fails.
     */
    private int uploadIndex = 0;
    private int uploadTotal = 0;
    /**
     * saveParty reads this only when isPreview is "1": "1" opens the returned page in a web view,
     * "2" goes back to the main marketing tab.
     */
    private String actionMode = "1";// 1 发布/预览  2 保存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_group);
        // A separate inflation of the same layout. It is never attached to a window.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_creation_group, null);
        initPickerConfig();
        initViews();
        // PhotoPicker receives every activity result, and the permission results not handled under
        // request code 101.
        photoPickerHelper = new PhotoPicker(this);
    }

    /**
     * 图片选择预设参数
     */
    private void initPickerConfig() {
        //获取屏幕分辨率
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The crop frame takes its size from the screen width: full width by half width, e.g. a
        // 1080-pixel-wide screen gives a 1080 by 540 frame. The output size is fixed at 750 by
        // 420.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // ImagePicker is a process-wide singleton, so these settings stay in force for later picks
        // until changed. The select limit of 5 is overwritten with the remaining room before each
        // pick from this screen.
        imagePickerConfig = ImagePicker.getInstance();
        imagePickerConfig.setImageLoader(new GlideImageLoader());
        imagePickerConfig.setMultiMode(true);
        imagePickerConfig.setShowCamera(true);
        imagePickerConfig.setCrop(true);
        imagePickerConfig.setSelectLimit(5);
        imagePickerConfig.setSaveRectangle(false);
        imagePickerConfig.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePickerConfig.setFocusWidth(width);
        imagePickerConfig.setFocusHeight(width / 2);
        imagePickerConfig.setOutPutX(750);
        imagePickerConfig.setOutPutY(420);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Kept as the Context for listeners and callbacks created below.
        activity = this;
        initTitleBar("", "创建拼团活动", "");
        selectedImages = new ArrayList<>();
        //设置默认数据
        partyEntity = new CreationPartyEntity();
        partyEntity.isShowShopInfo = "0";
        partyEntity.className = "pt000";
        // The launching intent must carry extras, since getExtras() is used without a null check;
        // type falls back to "1" and promotionId to an empty string.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type", "1");//1创建2编辑3再发一场4预览5选择模板
        promotionId = bundle.getString("promotionId36", "");
        issueTv = (TextView) findViewById(R.id.issue);
        issueTv.setOnClickListener(this);
        previewSaveTv = (TextView) findViewById(R.id.preview_save);
        richEditorLayout = (RelativeLayout) findViewById(R.id.rich_editor_layout);
        richEditorLayout.setOnClickListener(this);
        richEditor = (RichEditor) findViewById(R.id.rich_editor);
        richEditor.setPlaceholder("请输入活动详情");
        // The editor is display-only here. Taps on its layout or its label open
        // EditRichTextFormActivity, and the returned HTML is shown through setHtml.
        richEditor.setEnabled(false);
        richEditorTv = (TextView) findViewById(R.id.rich_editor_tv);
        richEditor.setPadding(0, 10, 0, 20);
        richEditorTv.setOnClickListener(this);
        previewSaveTv.setOnClickListener(this);
        // Type "5" treats promotionId as a template id and loads through service code "2310";
        // every other type loads through "2204".
        if (type.equals("5")) {
            partyEntity.templateId = promotionId;
            serviceCode = "2310";
        } else {
            serviceCode = "2204";
        }
        // Type 1 fetches a blank template. Types 2 to 5 load the activity by promotionId, and type
        // 2 also hides the preview button and relabels the issue button as save.
        if (type.equals("1")) {
            loadNewParty();
        } else if (type.equals("2")) {
            loadParty(promotionId);
            previewSaveTv.setVisibility(View.GONE);
            issueTv.setText("保存");
        } else if (type.equals("3") || type.equals("4") || type.equals("5")) {
            loadParty(promotionId);
        }

        // The title bar is set again here, once the type is known, replacing the text set at the
        // top of this method.
        if (type.equals("1") || type.equals("3") || type.equals("5")) {
            initTitleBar("", "创建拼团活动", "");
        } else {
            initTitleBar("", "编辑拼团活动", "");
        }
        posterRecycler = (RecyclerView) findViewById(R.id.poster_recy);
        titleEt = (MaxLengthEditText) findViewById(R.id.title_et);
        // setToastTip is called on the class, not on titleEt, so the tip applies at class level
        // rather than to this field alone.
        MaxLengthEditText.setToastTip("活动标题最多30个字");
        titleNum = (TextView) findViewById(R.id.title_num);
        addLayout = (LinearLayout) findViewById(R.id.add_layout);
        posterPager = (ViewPager) findViewById(R.id.poster_vp);
        posterLoopHelper = new BannerDotsHelper(posterPager);
        posterPointContainer = (ViewGroup) findViewById(R.id.poster_point);
        addImage = (ImageView) findViewById(R.id.add_image);
        addImage.setOnClickListener(this);//添加图片按钮
        endTimeTv = (TextView) findViewById(R.id.end_time_tv);
        startTimeTv = (TextView) findViewById(R.id.start_time_tv);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        originalPriceEt = (EditText) findViewById(R.id.original_price_et);
        aloneBuyPriceEt = (EditText) findViewById(R.id.alonebuy_price_et);
        originalPriceLayout = (LinearLayout) findViewById(R.id.original_price_layout);
        originalPriceLayout.setOnClickListener(this);
        aloneBuyPriceLayout = (LinearLayout) findViewById(R.id.alonebuy_price_layout);
        aloneBuyPriceLayout.setOnClickListener(this);
        groupPriceLayout = (LinearLayout) findViewById(R.id.group_price_layout);
        groupPriceLayout.setOnClickListener(this);
        clusteringPeopleLayout = (LinearLayout) findViewById(R.id.clustering_people_layout);
        loadingLayout = (LoadingLayout) findViewById(R.id.layout_loading);
        clusteringPeopleLayout.setOnClickListener(this);
        //拼团金额
        originalPriceLayout.setEnabled(false);
        // The price and group-size rows start disabled, so taps on them do nothing.
        // fillFormFromEntity enables them only when joins exist, and a tap then shows the locked
        // toast from onClick.
        aloneBuyPriceLayout.setEnabled(false);
        groupPriceLayout.setEnabled(false);
        clusteringPeopleLayout.setEnabled(false);
        groupPriceEt = (EditText) findViewById(R.id.group_price_et);
        goodsNumEt = (EditText) findViewById(R.id.goods_num_et);
        clusteringPeopleEt = (EditText) findViewById(R.id.clustering_people_et);

        //营销设置
        findViewById(R.id.apply_info_layout).setOnClickListener(this);
        findViewById(R.id.business_info_layout).setOnClickListener(this);//关联商家信息
        businessInfoTv = (TextView) findViewById(R.id.business_info);//商家信息
        agreementHintTv = (TextView) findViewById(R.id.agreement_hint);

        //配置海报适配器
        posterAdapter = new SelectedImageAdapter(this, selectedImages, maxImageCount);
        // The adapter gets the shared list and the cap; the grid below shows 3 posters per row.
        posterAdapter.setOnImageClickListener(this);
        posterRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        posterRecycler.setHasFixedSize(true);
        posterRecycler.setAdapter(posterAdapter);
        posterAdapter.notifyDataSetChanged();
        // Removes by adapter position, then refreshPosters brings the grid, dots, add button,
        // pager and loop in line with the shorter list.
        posterAdapter.setOnImageDeleteListener(new SelectedImageAdapter.OnImageDeleteListener() {//点击删除事件
            @Override
            public void onImageDelete(View view, int position) {
                selectedImages.remove(position);
                refreshPosters();
            }
        });
        // Retry always reloads through loadParty with promotionId, whatever the type.
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                loadParty(promotionId);
            }
        });
        // setupPosterPager must run before setupDragAndSwipe, because it creates
        // posterPagerAdapter, which is still null before that call.
        setupPosterPager();
        CommonUtils.setupDragAndSwipe(posterRecycler, selectedImages, posterAdapter, posterPagerAdapter);
        initListeners();
    }

    /**
     * 监听事件
     */
    private void initListeners() {
        // Appends a space and a clickable agreement title to the hint text; tapping it opens the
        // web host's /serviceDuty page in the in-app web view.
        CommonUtils.setClickableSpan(this, agreementHintTv, agreementHintTv.getText().toString() + " ", "《示例应用用户服务协议》", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String topicUrl = ApiConfig.webHostUrl + "/serviceDuty";
                CommonUtils.openWebView(activity, topicUrl, "");
                enterWithAnim();
            }
        });

        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Counter text is the current length over 30, e.g. 12 characters give 12/30.
                    titleNum.setText(editable.length() + "" + "/30");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //限制最大人数
        clusteringPeopleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end after every change, including the replacement
                // written by afterTextChanged.
                clusteringPeopleEt.setSelection(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {


                try {
                    // Values above 10 are replaced with "10". The setText re-enters this watcher,
                    // which then leaves "10" alone. Text that does not parse as an int is caught
                    // and left as typed.
                    if (s.length() >= 1) {
                        if (Integer.parseInt(s.toString()) > 10) {
                            clusteringPeopleEt.setText("10");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //限制最大商品数量
        goodsNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                goodsNumEt.setSelection(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s.length() >= 1) {
                        // Same clamp as the group-size field, with a cap of 99999, e.g. 123456
                        // becomes 99999.
                        if (Integer.parseInt(s.toString()) > 99999) {
                            goodsNumEt.setText("99999");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //拼团逻辑
        //商品原价
        originalPriceEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Each price field takes digits and one decimal point and is normalised on every change by
        // the three steps below, then capped in afterTextChanged.
        originalPriceEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                originalPriceEt.setSelection(s.length());
                //判断小数点后是否超过两位小数
                if (s.toString().contains(".")) {
                    // Trims to two decimals. For "12.345", indexOf gives 2 and 6 minus 1 minus 2
                    // is 3, which is over 2, so the text becomes "12.34" with the cursor at its
                    // end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        originalPriceEt.setText(s);
                        originalPriceEt.setSelection(s.length());
                    }
                }
                //如果第一个字符为“.”， 则自动在前面加0
                if (s.toString().trim().substring(0).equals(".")) {
                    // Only a text that is exactly "." reaches here, since substring(0) is the
                    // whole string; it becomes "0." with the cursor after the point.
                    s = "0" + s;
                    originalPriceEt.setText(s);
                    originalPriceEt.setSelection(2);
                }

                //如果首位为0，后面必须跟“.”
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading 0 followed by anything but a point is cut back to "0", e.g. "05"
                    // becomes "0", while "0.5" is kept.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        originalPriceEt.setText(s.subSequence(0, 1));
                        originalPriceEt.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Values over 9999 become "9999", e.g. "12345". Texts shorter than three
                    // characters are not checked, since they cannot exceed it. Text that Double
                    // cannot parse is caught and left unchanged.
                    if (s.length() >= 3) {
                        if (Double.valueOf(s.toString()) > 9999) {
                            originalPriceEt.setText("9999");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //商品拼团价
        groupPriceEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Same trimming, leading-zero rules and 9999 cap as the original-price watcher.
        groupPriceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                groupPriceEt.setSelection(s.length());
                //判断小数点后是否超过两位小数
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        groupPriceEt.setText(s);
                        groupPriceEt.setSelection(s.length());
                    }
                }
                //如果第一个字符为“.”， 则自动在前面加0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    groupPriceEt.setText(s);
                    groupPriceEt.setSelection(2);
                }

                //如果首位为0，后面必须跟“.”
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        groupPriceEt.setText(s.subSequence(0, 1));
                        groupPriceEt.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s.length() >= 3) {
                        if (Double.valueOf(s.toString()) > 9999) {
                            groupPriceEt.setText("9999");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //单独购买价
        aloneBuyPriceEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Same trimming, leading-zero rules and 9999 cap as the original-price watcher.
        aloneBuyPriceEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                aloneBuyPriceEt.setSelection(s.length());
                //判断小数点后是否超过两位小数
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        aloneBuyPriceEt.setText(s);
                        aloneBuyPriceEt.setSelection(s.length());
                    }
                }
                //如果第一个字符为“.”， 则自动在前面加0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    aloneBuyPriceEt.setText(s);
                    aloneBuyPriceEt.setSelection(2);
                }

                //如果首位为0，后面必须跟“.”
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        aloneBuyPriceEt.setText(s.subSequence(0, 1));
                        aloneBuyPriceEt.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s.length() >= 3) {
                        if (Double.valueOf(s.toString()) > 9999) {
                            aloneBuyPriceEt.setText("9999");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 配置海报自动轮播图
     */
    public void setupPosterPager() {
        // The pager adapter wraps the shared list, so later list changes need only
        // notifyDataSetChanged on it.
        posterPagerAdapter = new ImagePosterPagerAdapter(activity, selectedImages);
        posterPager.setAdapter(posterPagerAdapter);
        posterPager.setOffscreenPageLimit(selectedImages.size());//设置海报个数
        // Positions past the list length are mapped back by modulo in onPageSelected. Starting at
        // size times 1000 lands on a multiple of the size, so dot 0 matches; e.g. 3 posters start
        // at page 3000. With an empty list this is page 0.
        posterPager.setCurrentItem(selectedImages.size() * 1000);
        posterDots = new ArrayList<>();
        /**刷新轮播图指示点**/
        refreshPosterDots();
        posterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (posterDots.size() > 0) {
                    // Every dot is reset first so only one stays highlighted, e.g. with 3 dots
                    // page 3001 selects dot 1. With no dots nothing changes.
                    int selectIndex = position % posterDots.size();
                    for (int i = 0; i < posterDots.size(); i++) {
                        ImageView dotView = posterDots.get(i);
                        dotView.setBackgroundResource(R.drawable.home_dot_trans_10);
                    }
                    ImageView dotView = posterDots.get(selectIndex);
                    dotView.setBackgroundResource(R.drawable.home_dot_blue);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped, and the keyboard is hidden before any action runs.
        if (CommonUtils.isFastClick()) {
            return;
        }
        DialogUtil.hideSoftInput(activity);
        switch (view.getId()) {
            //点击添加图片
            case R.id.add_image:
                showPickDialog();
                break;
            //选择开始时间
            case R.id.start_time_tv:
                // Times cannot be changed once someone has joined; joinCount is nonzero only for a
                // type 2 load with joins.
                if (joinCount > 0) {
                    ToastUtils.showToast(activity, " 已有人发起拼团，不可修改");
                } else {
                    showDateTimePicker(R.id.start_time_tv, false, startTimeValue);
                }
                break;
            //选择结束时间
            case R.id.end_time_tv:
                if (joinCount > 0) {
                    ToastUtils.showToast(activity, " 已有人发起拼团，不可修改");
                    return;
                }
                // The end picker needs a start first, judged by the start label's text.
                if (CommonUtils.isBlank(startTimeTv.getText().toString().trim())) {
                    showToast("请先设置开始时间", 1000);
                    return;
                }
                showDateTimePicker(R.id.end_time_tv, false, endTimeValue);
                break;
            //发布或者预览
            case R.id.issue:
            case R.id.preview_save:
                // Publish sends isPreview "0" and preview sends "1". Both reset actionMode to "1",
                // so saveParty treats a preview as open-in-web-view rather than back-to-main.
                if (view.getId() == R.id.issue) {
                    //立即发布
                    StatisticsUtils.trackEvent("activity_release");
                    partyEntity.isPreview = "0";
                } else {
                    //立即预览
                    StatisticsUtils.trackEvent("activity_preview");
                    partyEntity.isPreview = "1";
                }
                actionMode = "1";
                submitParty();
                break;
            //活动详情
            case R.id.rich_editor_layout:
            case R.id.rich_editor_tv:
                // Passes the current HTML so the editor opens with it; the edited content comes
                // back under request 10201.
                Intent editRichTextFormActivity = new Intent(activity, EditRichTextFormActivity.class);
                editRichTextFormActivity.putExtra("party_content", partyEntity.proContent);
                editRichTextFormActivity.putExtra("rich_from", "3");
                startActivityForResult(editRichTextFormActivity, 10201);
                enterWithAnim();
                break;
            //报名信息配置
            case R.id.apply_info_layout:
                // Passes the whole entity, but only the returned propertyList is copied back,
                // under request 2020.
                Intent intentApply = new Intent(activity, CollectApplyInfoActivity.class);
                intentApply.putExtra("CreationPartyEntity", partyEntity);
                startActivityForResult(intentApply, 2020);
                enterWithAnim();
                break;
            //商家信息配置
            case R.id.business_info_layout:
                // The entity this screen returns under request 2021 replaces partyEntity entirely.
                Intent intentShop = new Intent(activity, ShopInfoActivity.class);
                intentShop.putExtra("CreationPartyEntity", partyEntity);
                startActivityForResult(intentShop, 2021);
                enterWithAnim();
                break;
            // Reached only when fillFormFromEntity has enabled these rows because joins exist.
            // Their inner fields are then disabled, so the tap lands on the row.
            case R.id.original_price_layout:
            case R.id.alonebuy_price_layout:
            case R.id.group_price_layout:
            case R.id.clustering_people_layout:
                ToastUtils.showToast(activity, " 已有人发起拼团，不可修改");
                break;
        }
    }

    /**
     * 提交拼团
     */
    public void submitParty() {
        // Checks run in this order and the first failure stops with a toast. Each accepted value
        // is written into partyEntity as it passes, so a later failure can leave earlier fields
        // already updated.
        if (selectedImages.size() <= 0) {
            showToastMessage("活动海报不能为空");
            return;
        }
        // 转换成JSON数组字符串
        List<String> list = new ArrayList<>();
        // Every poster needs a server url, set when its upload succeeds or when it came from a
        // loaded activity. The urls become a JSON array string, e.g. two posters give ["u1","u2"].
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).url == null) {
                showToastMessage("活动海报尚未上传完成");
                return;
            }
            list.add(selectedImages.get(i).url);
        }

        Gson gson = new Gson();
        partyEntity.carouselImages = gson.toJson(list);
        String title = titleEt.getText().toString().trim();
        if (CommonUtils.isNotBlank(title)) {
            partyEntity.title = title;
        } else {
            showToastMessage("活动标题不能为空");
            return;
        }
        //活动开始时间
        if (CommonUtils.isBlank(partyEntity.startDate)) {
            showToastMessage("活动开始时间不能为空");
            return;
        }
        //校验时间
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                new Date(System.currentTimeMillis()));
        // nowTime uses the same minute-precision pattern as the stored dates, so the strings
        // compare directly. Type 2 skips both not-before-now checks, so an activity already under
        // way can be saved again.
        if (!type.equals("2")) {
            if (CommonUtils.isDateAfter(partyEntity.startDate, nowTime, "yyyy-MM-dd HH:mm")) {
                showToastMessage("开始时间不能小于当前时间");
                return;
            }
        }
        if (!type.equals("2")) {
            if (CommonUtils.isDateAfter(partyEntity.endDate, nowTime, "yyyy-MM-dd HH:mm")) {
                showToastMessage("结束时间不能小于当前时间");
                return;
            }
        }
        if (!type.equals("2")) {
            if (CommonUtils.isDateAfter(partyEntity.endDate, nowTime, "yyyy-MM-dd HH:mm")) {
                showToastMessage("结束时间不能小于当前时间");
                return;
            }
        }
        if (CommonUtils.isBlank(partyEntity.endDate)) {
            showToastMessage("活动结束时间不能为空");
            return;
        }

        // A true result from isDateAfter(endDate, startDate) stops the submit with the
        // start-after-end toast.
        if (CommonUtils.isDateAfter(partyEntity.endDate, partyEntity.startDate, "yyyy-MM-dd HH:mm")) {
            showToast("开始时间不能大于结束时间", Toast.LENGTH_SHORT);
            return;
        }
        //拼团逻辑判断
        String originalPrice = originalPriceEt.getText().toString().trim();
        // Original price is required and must be greater than 1: "1" is rejected, "1.5" is kept.
        if (CommonUtils.isNotBlank(originalPrice)) {
            Double od = Double.valueOf(originalPrice);
            if (od <= 1) {
                ToastUtils.showToast(activity, "商品原价必须大于1");
                return;
            } else {
                partyEntity.priceOriginal = originalPrice;
            }
        } else {
            ToastUtils.showToast(activity, "商品原价必须大于1");
            return;
        }

        // Group price is required and must be below the original price and, when given, below the
        // single-buy price. E.g. with original 100 and single 80, a group price of 80 is rejected
        // and 79.9 passes.
        String groupPrice = groupPriceEt.getText().toString().trim();
        if (CommonUtils.isNotBlank(groupPrice)) {
            if (groupPrice.length() > 0) {
                if (CommonUtils.isNotBlank(originalPriceEt.getText().toString())) {
                    Double originalPriceDb = Double.valueOf(originalPriceEt.getText().toString());
                    if (Double.valueOf(groupPriceEt.getText().toString()) >= originalPriceDb) {
                        ToastUtils.showToast(activity, "商品拼团价不可大于等于商品原价");
                        return;
                    }
                }
            }
            if (groupPrice.length() > 0) {
                if (CommonUtils.isNotBlank(aloneBuyPriceEt.getText().toString())) {
                    Double aloneBuyPriceDb = Double.valueOf(aloneBuyPriceEt.getText().toString());
                    if (Double.valueOf(groupPriceEt.getText().toString()) >= aloneBuyPriceDb) {
                        ToastUtils.showToast(activity, "商品拼团价不可大于等于单独购买价");
                        return;
                    }
                }
            }
            partyEntity.priceGroup = groupPrice;
        } else {
            ToastUtils.showToast(activity, "商品拼团价必须大于0");
            return;
        }

        // Single-buy price is required, must be below the original, above the group price and not
        // 0. E.g. with original 100 and group 50, 60 passes while 50 and 100 fail.
        String aloneBuyPrice = aloneBuyPriceEt.getText().toString().trim();
        if (CommonUtils.isNotBlank(aloneBuyPrice)) {
            Double od = Double.valueOf(aloneBuyPrice);
            if (CommonUtils.isNotBlank(originalPriceEt.getText()
                    .toString())) {
                Double originalPriceDb = Double
                        .valueOf(originalPriceEt.getText().toString());
                if (od >= originalPriceDb) {
                    ToastUtils.showToast(activity,
                            "单独购买价不能大于等于商品原价");
                    return;
                }
            } else {
                if (od > 0) {
                    ToastUtils.showToast(activity, "单独购买价不能大于等于商品原价");
                    return;
                }

            }
            if (CommonUtils.isNotBlank(groupPriceEt.getText().toString())) {
                Double groupPriceDb = Double
                        .valueOf(groupPriceEt.getText().toString());
                if (aloneBuyPrice.length() > 0) {
                    if (od <= groupPriceDb) {
                        ToastUtils.showToast(activity, "单独购买价不可小于等于拼团价");
                        return;
                    }
                }
            }
            if (od == 0) {
                ToastUtils.showToast(activity, "单独购买价必须大于0");
                return;
            }
            partyEntity.priceSingle = aloneBuyPrice;
        } else {
            ToastUtils.showToast(activity, "单独购买价不能为空");
            return;
        }

        // Stock is parsed as a Double, must be at least 2 and not below the group size, and is
        // stored in personLimit.
        String goodsNumStr = goodsNumEt.getText().toString().trim();
        if (CommonUtils.isNotBlank(goodsNumStr)) {
            Double od = Double.valueOf(goodsNumStr);
            if (od < 2) {
                ToastUtils.showToast(activity, "商品库存不可小于2");
                return;
            }
            if (CommonUtils.isNotBlank(clusteringPeopleEt.getText().toString())) {
                int num = Integer.parseInt(clusteringPeopleEt.getText().toString());
                if (od < num) {
                    ToastUtils.showToast(activity, "商品数量不可少于成团人数");
                    return;
                }
            }
            if (od >= 2) {
                partyEntity.personLimit = goodsNumStr;
            } else {
                ToastUtils.showToast(activity, "商品库存不可少于2");
                return;
            }

        } else {
            ToastUtils.showToast(activity, "商品库存不能为空");
            return;
        }

        // Group size must lie from 2 to 10 and not exceed stock. A value above 10 also resets the
        // field to "10" before stopping.
        String clusteringPeople = clusteringPeopleEt.getText().toString().trim();
        if (CommonUtils.isNotBlank(clusteringPeople)) {
            Double od = Double.valueOf(clusteringPeople);
            //成团人数不可超过10
            if (od > 10) {
                clusteringPeopleEt.setText("10");
                ToastUtils.showToast(activity, "成团人数不可超过10人");
                return;
            }

            if (od < 2) {
                ToastUtils.showToast(activity, "成团人数不可小于2人");
                return;
            }

            if (CommonUtils.isNotBlank(goodsNumEt.getText().toString())) {
                int num = Integer.parseInt(goodsNumEt.getText().toString());
                if (od > num) {
                    ToastUtils.showToast(activity, "成团人数不可超过商品数量");
                    return;
                }
            }
            if (od >= 2) {
                partyEntity.groupSize = clusteringPeople;
            } else {
                ToastUtils.showToast(activity, "成团人数至少为2人");
                return;
            }

        } else {
            ToastUtils.showToast(activity, "请输入成团人数");
            return;
        }

        //选择模板时设置模板ID
        if (type.equals("5")) {
            partyEntity.templateId = promotionId;
        }
        //新建或者再发一场 promotionId置空
        if (type.equals("1") || type.equals("3")) {
            partyEntity.promotionId36 = "";
        }
        // Type 4 sends the current promotionId. Types 1 and 3 clear it just above, type 5 sets the
        // template id instead, and type 2 keeps whatever id came with the loaded entity.
        if (type.equals("4")) {
            partyEntity.promotionId36 = promotionId;
        }
        // Content, shop name and shop phone are filled by the child screens, not by fields on this
        // page.
        if (CommonUtils.isBlank(partyEntity.proContent)) {
            ToastUtils.showToast(activity, "活动内容不能为空");
            return;
        }
        if (CommonUtils.isBlank(partyEntity.shopName)) {
            ToastUtils.showToast(activity, "商家名称不能为空");
            return;
        }
        if (CommonUtils.isBlank(partyEntity.shopMobile)) {
            ToastUtils.showToast(activity, "商家联系电话不能为空");
            return;
        }
        // With shop info hidden, the optional shop fields are blanked before sending, while shop
        // name and phone are kept.
        if (partyEntity.isShowShopInfo.equals("0")) {
            partyEntity.shopWechat = "";
            partyEntity.shopDesc = "";
            partyEntity.shopImages = "";
            partyEntity.shopQrCode = "";
            partyEntity.shopAddress = "";
            partyEntity.shopLng = "";
            partyEntity.shopLat = "";
        }
        saveParty(partyEntity);
    }

    private void saveParty(CreationPartyEntity entity) {

        // Every outcome except success before navigation dismisses the loading indicator. Error
        // content from the server is shown as a toast, and other failures show a generic
        // retry-later message.
        new SubmitPartyRequest().submit(entity, new GenericCallback<ShareSettingEntity>() {
            @Override
            public void onComplete() {
                showLoading(false);
            }

            @Override
            public void onError(ResultErrorEntity errorInfo) {
                dismissLoading();
                showToastMessage(errorInfo.errorContext);
            }

            @Override
            public void onMessage(String errorInfo) {
                dismissLoading();
                showToastMessage(getString(R.string.send_error_later));
            }

            @Override
            public void onSuccess(ShareSettingEntity response) {
                dismissLoading();
                // Publishing an edit returns result 201 to the caller and closes. Any other
                // publish opens MoreSettingsActivity for the returned id with type "2" and
                // jump_marketing "3", then closes this screen.
                if (entity.isPreview.equals("0")) {
                    if (type.equals("2")) {
                        //活动编辑修改
                        ToastUtils.showToast(activity, "修改成功");
                        setResult(201);
                        finish();
                        enterWithAnim();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("promotionId36", response.promotionId36);
                        bundle.putString("type", "2");
                        bundle.putString("jump_marketing", "3");
                        IntentUtils.startActivityWithBundle(activity,
                                MoreSettingsActivity.class, bundle);
                        ToastUtils.showToast(activity, "发布成功");
                        finish();
                        enterWithAnim();
                    }

                } else {
                    // A preview switches this screen to type "4" with the returned id. The next
                    // submit then sends that id, and back press asks to save. The returned
                    // promotionUrl opens in the web view.
                    if (actionMode.equals("1")) {
                        type = "4";
                        promotionId = response.promotionId36;
                        String shareUrl = response.promotionUrl;
                        CommonUtils.openWebView(activity, shareUrl, "10");
                        enterWithAnim();
                    } else {
                        showToast("活动已保存成功", Toast.LENGTH_SHORT);
                        Intent intent = new Intent(activity,
                                MainActivity.class);
                        intent.putExtra("tab", "marketing_tab");
                        AppConfig.marketingTab = "3";
                        startActivity(intent);
                        enterWithAnim();
                        finish();
                    }
                }
                // Every success, whichever branch ran, ends by broadcasting isLogin.action with
                // the value "3".
                Intent isLogin = new Intent("isLogin.action");
                isLogin.putExtra("isLogin", "3");
                sendBroadcast(isLogin);
            }
        });
    }

    private void showDateTimePicker(int rId, boolean onlyDate, String value) {
        DialogUtil.hideSoftInput(this);
        // The popup calls back with the clicked view, and the lambda adds which label it was
        // opened for. value preselects the last accepted time for that label.
        DateTimePickerPopup dtPickerDialog = new DateTimePickerPopup(this, v -> onDateTimeSure(rId, v), value);
        if (rId == R.id.start_time_tv) {
            dtPickerDialog.setTitle("活动开始时间");
        } else {
            dtPickerDialog.setTitle("活动结束时间");
        }
        dtPickerDialog.setRangeMode(onlyDate);
        dtPickerDialog.getBackground().setAlpha(0);
        dtPickerDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 时间选择器确定
     */
    private void onDateTimeSure(int id, View v) {
        switch (v.getId()) {
            case R.id.btn_datetime_sure:
                String chooseTime = (String) v.getTag();
                switch (id) {
                    case R.id.end_time_tv:
                        try {
                            String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
                            // The end is checked against the start through timeDifference. The
                            // first element may not exceed 30, and at exactly 30 any positive
                            // second or third element fails: {31,0,0}, {30,1,0} and {30,0,1} fail,
                            // while {30,0,0} passes. A true isDateAfter(chooseTime, nowTime) then
                            // stops with the before-now toast.
                            long[] longs = CommonUtils.timeDifference(partyEntity.startDate, chooseTime);
                            //大于30天
                            if (longs[0] > 30) {
                                //结束时间不可超过开始时间30天
                                showToastMessage("活动结束时间不可超过开始时间30天");
                                return;
                            }
                            if (longs[0] == 30) {
                                if (longs[1] > 0) {
                                    //结束时间不可超过开始时间30天
                                    showToastMessage("活动结束时间不可超过开始时间30天");
                                    return;
                                }
                                if (longs[2] > 0) {
                                    //结束时间不可超过开始时间30天
                                    showToastMessage("活动结束时间不可超过开始时间30天");
                                    return;
                                }
                            }
                            //小于当前时间
                            if (CommonUtils.isDateAfter(chooseTime, nowTime, "yyyy-MM-dd HH:mm")) {
                                showToast("结束时间不能小于当前时间", Toast.LENGTH_SHORT);
                                return;
                            }

                            // The end is stored only when isDateAfter(startDate, chooseTime)
                            // holds. Otherwise the toast is shown and all three end-time values
                            // stay as they were.
                            if (!StringUtils.isEmpty(chooseTime) && CommonUtils.isDateAfter(partyEntity.startDate, chooseTime, "yyyy-MM-dd HH:mm")) {
                                endTimeTv.setText(chooseTime);
                                partyEntity.endDate = chooseTime;
                                endTimeValue = chooseTime;
                            } else {
                                showToast("结束时间不能小于开始时间", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // Any exception, e.g. from a date that does not parse, is printed and
                            // leaves the stored end unchanged.
                            e.printStackTrace();
                        }

                        break;
                    case R.id.start_time_tv:

                        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
                        // An empty choice is ignored. The start is measured from now with the same
                        // 30 limit, e.g. {30,0,1} fails, but the third element is checked only
                        // when the second is 0.
                        if (!StringUtils.isEmpty(chooseTime)) {
                            //开始时间距当前时间不可超过30天
                            long[] longs = CommonUtils.timeDifference(nowTime, chooseTime);
                            //大于30天
                            if (longs[0] > 30) {
                                //开始时间不可超过当前时间30天
                                showToastMessage("活动开始时间不可超过当前时间30天");
                                return;
                            }
                            if (longs[0] == 30) {
                                if (longs[1] > 0) {
                                    //开始时间不可超过当前时间30天
                                    showToastMessage("活动开始时间不可超过当前时间30天");
                                    return;
                                }
                                if (longs[1] == 0) {
                                    if (longs[2] > 0) {
                                        //开始时间不可超过当前时间30天
                                        showToastMessage("活动开始时间不可超过当前时间30天");
                                        return;
                                    }
                                }
                            }

                            //小于当前时间
                            if (CommonUtils.isDateAfter(chooseTime, nowTime, "yyyy-MM-dd HH:mm")) {
                                showToast("开始时间不能小于当前时间", Toast.LENGTH_SHORT);
                                return;
                            }

                            // A new start is not compared with an already stored end here;
                            // submitParty makes that comparison.
                            try {
                                startTimeTv.setText(chooseTime);
                                partyEntity.startDate = chooseTime;
                                startTimeValue = chooseTime;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                }
                break;
        }
    }

    /** After selectedImages changed: the grid, dots, add button, pager and loop follow it. */
    private void refreshPosters() {
        // Grid first, then dots, the add button and the pager, with loop state last, so the loop
        // and dot row match the new count.
        posterAdapter.setImages(selectedImages);
        posterAdapter.notifyDataSetChanged();
        refreshPosterDots();
        updateAddImageVisibility();
        posterPagerAdapter.notifyDataSetChanged();
        updatePosterVisibility();
    }

    /**
     * 刷新海报轮播图指示点
     */
    public void refreshPosterDots() {
        // Rebuilt from scratch: one 15 by 15 pixel dot per poster with 10-pixel side margins, the
        // first highlighted. An empty list leaves the row empty.
        posterDots.clear();
        posterPointContainer.removeAllViews();
        for (int i = 0; i < selectedImages.size(); i++) {
            ImageView dotView = new ImageView(activity);
            LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
                    15, 15);
            paramsImg.setMargins(10, 0, 10, 0);
            dotView.setLayoutParams(paramsImg);
            if (i == 0) dotView.setBackgroundResource(R.drawable.home_dot_blue);
            else dotView.setBackgroundResource(R.drawable.home_dot_trans_10);
            posterPointContainer.addView(dotView, paramsImg);
            posterDots.add(dotView);
        }
    }

    /**
     * One or more posters hide the large add button and show the grid row; an empty list shows the
     * button again.
     */
    public void updateAddImageVisibility() {
        if (selectedImages.size() > 0) {
            addImage.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            addImage.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The loop plays and the dot row shows only with two or more posters; with one or none the
     * loop pauses and the dots hide.
     */
    public void updatePosterVisibility() {
        if (selectedImages.size() > 1) {
            posterLoopHelper.play();
            posterPointContainer.setVisibility(View.VISIBLE);
        } else {
            posterLoopHelper.pause();
            posterPointContainer.setVisibility(View.GONE);
        }
    }


    /************************************* 选择图片  ***********************************************/

    /**
     * 点击图片：预览已选图片或添加图片
     */
    @Override
    public void onImageClick(View view, int position) {
        // Position -1 is the add tile. Any other position opens preview-with-delete on the whole
        // list, whose result returns under request 101.
        if (position != -1) {
            Intent intent = new Intent(this, ImagePreviewDelActivity.class);
            intent.putExtra("extra_image_items", selectedImages);
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            startActivityForResult(intent, 101);
        } else {
            showPickDialog();
        }
    }


    /**
     * 打开相机
     */
    private void checkPermissionAndPickImage() {
        // With both permissions, the grid opens straight into the camera through the TAKE extra,
        // as request 100. Otherwise the permissions are requested under code 101.
        boolean b = CommonUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (b) {
            ImagePicker.getInstance().setSelectLimit(maxImageCount - selectedImages.size()); //最大选择图片数量
            Intent intent1 = new Intent(activity, ImageGridActivity.class);
            intent1.putExtra("TAKE", true); //是否是直接打开相机
            startActivityForResult(intent1, 100);
        } else {
            CommonUtils.requestPermissions(activity, 101, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 here is a permission request, handled through a different callback from request
        // 101 in onActivityResult. Only the first result is checked, and on a grant the camera
        // grid opens as request 100. Other codes, or an empty result array, go to
        // photoPickerHelper.
        if (requestCode == 101 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(activity, "权限被禁止，无法打开相机");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent1 = new Intent(activity, ImageGridActivity.class);
                intent1.putExtra("TAKE", true); //是否是直接打开相机
                startActivityForResult(intent1, 100);
            }
        } else if (photoPickerHelper != null) photoPickerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //相机权限
    public void showPickDialog() {
        List<String> items = new ArrayList();
        items.add("从手机相册选择");
        items.add("拍照");
        // Album picks allow maxImageCount minus the current posters; camera picks go through the
        // permission check. Both return under request 100.
        showSelectDialog((parent, arg1, position, id) -> {
            switch (position) {
                case 0: //相册
                    ImagePicker.getInstance().setSelectLimit(maxImageCount - selectedImages.size()); // 最多上传图片
                    Intent intent = new Intent(activity, ImageGridActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case 1: //拍照
                    checkPermissionAndPickImage();
                    break;
            }
        }, items);
    }

    private SelectDialog showSelectDialog(SelectDialog.OnItemSelectListener listener, List<String> items) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, items);
        // The dialog is shown only while the activity is not finishing, but it is returned either
        // way.
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }


    /**
     * 选择图片及各编辑页返回的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // photoPickerHelper sees every result first; the checks below act on the same result
            // independently of it.
            photoPickerHelper.onActivityResult(requestCode, resultCode, data);
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {//图片选择返回
                // New picks are appended, the dots are rebuilt, and each pick starts its own
                // upload by local path. submitParty refuses to send until every url is filled.
                if (data != null && requestCode == 100) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null) {
                        //设置可见
                        addImage.setVisibility(View.GONE);
                        addLayout.setVisibility(View.VISIBLE);
                        selectedImages.addAll(images);
                        refreshPosterDots();

                        for (ImageItem image : images) {
                            uploadImage(image.path, 1);
                        }
                    }
                }
            }


            switch (requestCode) {
                //预览删除回调
                case 101:
                    // Preview returns the list that survived deletion, which replaces
                    // selectedImages in place before every poster view is refreshed.
                    if (data == null || resultCode != ImagePicker.RESULT_CODE_BACK) break;
                    ArrayList<ImageItem> previewImages = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                    if (previewImages == null) break;
                    selectedImages.clear();
                    selectedImages.addAll(previewImages);
                    refreshPosters();
                    break;
                //编辑活动详情回调
                case 10201:
                    if (data == null) break;
                    String partyContent = data.getStringExtra("party_content");
                    partyEntity.proContent = partyContent;
                    // The label shows only for non-blank content; the editor gets the HTML either
                    // way.
                    if (CommonUtils.isNotBlank(partyContent)) {
                        richEditorTv.setVisibility(View.VISIBLE);
                    } else {
                        richEditorTv.setVisibility(View.GONE);
                    }
                    richEditor.setHtml(partyContent);
                    break;
                //报名信息项回调
                case 2020:
                    if (data == null) break;
                    CreationPartyEntity apply = (CreationPartyEntity) data.getSerializableExtra("CreationPartyEntity");
                    // Only the sign-up fields are copied; the rest of partyEntity stays as it was.
                    partyEntity.propertyList.clear();
                    partyEntity.propertyList.addAll(apply.propertyList);
                    break;
                //商家信息回调
                case 2021:
                    if (data == null) break;
                    CreationPartyEntity shop = (CreationPartyEntity) data.getSerializableExtra("CreationPartyEntity");
                    // The whole entity is replaced, so whatever the shop screen returns for
                    // content, dates or sign-up items becomes current too.
                    partyEntity = shop;
                    businessInfoTv.setText(partyEntity.shopName);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Any exception, e.g. from the casts of returned extras, is printed and that result is
            // ignored.
            e.printStackTrace();
        }
    }


    /**
     * Uploads one local image. uploadMode 1 only toggles the loading indicator, and any other mode
     * also builds progress text. The success callback links the server path back to the matching
     * poster.
     */
    public void uploadImage(final String path, final int uploadMode) {
        final String thumbImageName = FileUtil.toFileName(path);
        // The file is sent both by path and as a Base64 string of its contents.
        new ImageUploadService().upload(path, FileBase64Util.encodeFileToBase64(path), new GenericCallback<UpLoadImageEntity>() {
            @Override
            public void onComplete() {
                if (uploadMode == 1) {
                    showLoading(false);
                } else {
                    // Progress text counts from 1, e.g. uploadIndex 0 with uploadTotal 3 gives
                    // 1/3.
                    String loadText = String.format("正在上传(%d/%d)", uploadIndex + 1, uploadTotal);
                    showLoading(false);
                }
            }

            @Override
            public void onError(ResultErrorEntity errorInfo) {
                dismissLoading();
                showError(errorInfo);
                dismissLoading();
                // On failure the batch counters reset, so a later batch counts from the start.
                uploadIndex = 0;
                uploadTotal = 0;
            }

            @Override
            public void onMessage(String errorInfo) {
                dismissLoading();
                dismissLoading();
                uploadIndex = 0;
                uploadTotal = 0;
                showToastMessage(getString(R.string.send_error_later));
            }

            @Override
            public void onSuccess(UpLoadImageEntity response) {
                dismissLoading();

                // The server path is written onto the poster picked from this path. submitParty
                // builds carouselImages from these url values.
                for (ImageItem image : selectedImages) {
                    // Matching is by local path, so every poster picked from the same file gets
                    // the url, and a later success for that path overwrites it.
                    if (path.equals(image.path)) {
                        image.url = response.path;
                    }
                }
                // Grid and pager are refreshed and the loop state rechecked once the url is in
                // place.
                posterAdapter.setImages(selectedImages);
                posterPagerAdapter.notifyDataSetChanged();
                updatePosterVisibility();
            }
        });
    }

    private void addDefaultProperties() {
        // Adds two default sign-up fields. Every caller runs this only when propertyList is empty,
        // so repeated calls do not duplicate them.
        partyEntity.propertyList.add(new JoinOptionEntity("1", "姓名", "text"));
        partyEntity.propertyList.add(new JoinOptionEntity("1", "手机", "text"));
    }

    public void loadParty(String proId) {
        // serviceCode, chosen in initViews, selects the load service. Success replaces partyEntity
        // and fills the form, while error and message outcomes only change the loading layout's
        // status; an error also toasts the server text.
        new CreationPartyRequest(serviceCode).loadCreationParty(proId, new GenericCallback<CreationPartyEntity>() {
            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }

            @Override
            public void onError(ResultErrorEntity errorInfo) {
                loadingLayout.setStatus(3);
                ToastUtils.showToast(activity, errorInfo.errorContext);
            }

            @Override
            public void onMessage(String errorInfo) {
                loadingLayout.setStatus(3);
            }

            @Override
            public void onSuccess(CreationPartyEntity response) {
                loadingLayout.setStatus(0);
                partyEntity = response;
                fillFormFromEntity();
            }
        });
    }

    public void loadNewParty() {
        new PartyTemplateRequest().fetch(new GenericCallback<CreationPartyEntity>() {
            @Override
            public void onComplete() {
                loadingLayout.setStatus(4);
            }

            @Override
            public void onError(ResultErrorEntity errorInfo) {
                // On failure the default entity from initViews is kept, with the default sign-up
                // fields added when none exist.
                loadingLayout.setStatus(0);
                if (partyEntity.propertyList.size() <= 0) {
                    addDefaultProperties();
                }
            }

            @Override
            public void onMessage(String errorInfo) {
                if (partyEntity.propertyList.size() <= 0) {
                    addDefaultProperties();
                }
                loadingLayout.setStatus(0);
            }

            @Override
            public void onSuccess(CreationPartyEntity response) {
                loadingLayout.setStatus(0);
                // A fetched template replaces the defaults, but shop info is forced hidden and
                // className is set back to "pt000". A non-blank shop name is shown in the business
                // label.
                partyEntity = response;
                partyEntity.isShowShopInfo = "0";//默认关闭商家信息
                if (partyEntity.propertyList.size() <= 0) {
                    addDefaultProperties();
                }
                if (CommonUtils.isNotBlank(partyEntity.shopName)) {
                    businessInfoTv.setText(partyEntity.shopName);
                }
                partyEntity.className = "pt000";
            }
        });
    }

    /**
     * 上传页面表单回显
     */
    public void fillFormFromEntity() {
        try {
            // Poster urls arrive as a JSON array string. Each becomes an ImageItem with url
            // already set, so submitParty needs no upload for it, and with path set to
            // ApiConfig.emptyDefault plus that url. Items are appended to whatever selectedImages
            // already holds.
            if (CommonUtils.isNotBlank(partyEntity.carouselImages)) {
                JSONArray carouselImageArray = new JSONArray(partyEntity.carouselImages);
                //设置缓存图片
                for (int i = 0; i < carouselImageArray.length(); i++) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.url = carouselImageArray.getString(i);
                    imageItem.path = ApiConfig.emptyDefault + carouselImageArray.getString(i);
                    selectedImages.add(imageItem);
                }
            }
            if (selectedImages.size() > 0) {
                addImage.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
                posterAdapter.setImages(selectedImages);
                posterPagerAdapter.notifyDataSetChanged();
                refreshPosterDots();
                posterAdapter.notifyDataSetChanged();
            }
            updatePosterVisibility();
            titleEt.setText(partyEntity.title);

            // Types 3 and 5 drop the loaded dates so new ones must be picked; the time labels and
            // picker values are left untouched.
            if (type.equals("3") || type.equals("5")) {

                partyEntity.startDate = "";
                partyEntity.endDate = "";

            } else {
                //时间
                startTimeTv.setText(partyEntity.startDate);
                endTimeTv.setText(partyEntity.endDate);
                startTimeValue = partyEntity.startDate;
                endTimeValue = partyEntity.endDate;
            }
            //拼团金额
            originalPriceEt.setText(partyEntity.priceOriginal);
            groupPriceEt.setText(partyEntity.priceGroup);
            aloneBuyPriceEt.setText(partyEntity.priceSingle);
            goodsNumEt.setText(partyEntity.personLimit);
            clusteringPeopleEt.setText(partyEntity.groupSize);
            //活动详情
            if (CommonUtils.isNotBlank(partyEntity.proContent)) {
                richEditorTv.setVisibility(View.VISIBLE);
                richEditor.setHtml(partyEntity.proContent);
            } else {
                richEditorTv.setVisibility(View.GONE);
            }

            //权限控制
            if (!type.equals("5")) {
                // join must parse as an int. If it does not, the exception ends this method in the
                // catch below and skips the shop-name restore. Only type 2 keeps the count, and
                // every other type resets it to 0.
                joinCount = Integer.parseInt(partyEntity.join);
                if (!type.equals("2")) joinCount = 0;
                // With joins, the four price and group-size fields are disabled and greyed, and
                // their rows are enabled so taps show the locked toast. The time labels are only
                // greyed here, because onClick refuses them through joinCount.
                if (joinCount > 0) {
                    originalPriceEt.setEnabled(false);
                    groupPriceEt.setEnabled(false);
                    aloneBuyPriceEt.setEnabled(false);
                    clusteringPeopleEt.setEnabled(false);
                    //线性布局可以点击
                    originalPriceLayout.setEnabled(true);
                    aloneBuyPriceLayout.setEnabled(true);
                    groupPriceLayout.setEnabled(true);
                    clusteringPeopleLayout.setEnabled(true);
                    //颜色浅化
                    startTimeTv.setTextColor(Color.parseColor("#9a9a9a"));
                    endTimeTv.setTextColor(Color.parseColor("#9a9a9a"));
                    originalPriceEt.setTextColor(Color.parseColor("#9a9a9a"));
                    groupPriceEt.setTextColor(Color.parseColor("#9a9a9a"));
                    aloneBuyPriceEt.setTextColor(Color.parseColor("#9a9a9a"));
                    clusteringPeopleEt.setTextColor(Color.parseColor("#9a9a9a"));
                }
            } else {
                // Type 5 clears the template's shop data and hides shop info, so a shop must be
                // chosen again before submitParty accepts it.
                partyEntity.shopName = "";
                partyEntity.shopMobile = "";
                partyEntity.shopLat = "";
                partyEntity.shopLng = "";
                partyEntity.shopAddress = "";
                partyEntity.shopQrCode = "";
                partyEntity.shopImages = "";
                partyEntity.shopDistrictCode = "";
                partyEntity.shopDesc = "";
                partyEntity.isShowContent = "";
                partyEntity.isShowShopInfo = "0";
            }
            //还原商家信息
            if (!type.equals("5")) {
                if (CommonUtils.isNotBlank(partyEntity.shopName)) {
                    businessInfoTv.setText(partyEntity.shopName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        StatisticsUtils.trackEvent("activity_return");
        // The hardware back button and the title-bar back both go through confirmExit after
        // logging the return event.
        confirmExit();
    }

    /**
     * 重写返回按钮事件
     */
    @Override
    protected void onBackTitleAction() {
        StatisticsUtils.trackEvent("activity_return");
        confirmExit();
    }

    /***
     * 发布或者是保存  弹出选择框
     */
    public void confirmExit() {
        // Types 2 and 4 always ask. Saving sets actionMode "2" and isPreview "1", so a successful
        // save returns to the main marketing tab, while a failed check leaves the user on this
        // screen with a toast.
        if (type.equals("2") || type.equals("4")) {
            DialogUtil.showNoTitleTwoButtonDialog(this, "活动内容已修改，是否保存？", "保存", "不了",
                    v -> {
                        StatisticsUtils.trackEvent("activity_return_preserve");
                        actionMode = "2";
                        partyEntity.isPreview = "1";
                        submitParty();
                    },
                    v -> {
                        StatisticsUtils.trackEvent("activity_return_close");
                        finishWithAnim();
                    });
        } else {
            String title = titleEt.getText().toString().trim();
            String price = originalPriceEt.getText().toString().trim();
            String offPrice = groupPriceEt.getText().toString().trim();
            String people = clusteringPeopleEt.getText().toString().trim();
            String orignal = aloneBuyPriceEt.getText().toString().trim();
            String inventory = goodsNumEt.getText().toString().trim();
            // Other types ask only when any poster, field value, start date, address or shop name
            // or phone is present; an untouched form closes at once.
            if (selectedImages.size() > 0 || CommonUtils.isNotBlank(title) || CommonUtils.isNotBlank(partyEntity.startDate) || CommonUtils.isNotBlank(partyEntity.proAddress) || CommonUtils.isNotBlank(partyEntity.shopName) ||
                    CommonUtils.isNotBlank(partyEntity.shopMobile) || CommonUtils.isNotBlank(price) || CommonUtils.isNotBlank(inventory) || CommonUtils.isNotBlank(offPrice) || CommonUtils.isNotBlank(people) || CommonUtils.isNotBlank(orignal)) {
                DialogUtil.showNoTitleTwoButtonDialog(this, "活动还没保存，是否进行保存？", "保存", "不了",
                        v -> {
                            StatisticsUtils.trackEvent("activity_return_preserve");
                            actionMode = "2";
                            partyEntity.isPreview = "1";
                            submitParty();
                        },
                        v -> {
                            StatisticsUtils.trackEvent("activity_return_close");
                            finishWithAnim();
                        });
            } else {
                finishWithAnim();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rich editor is hidden, emptied and destroyed after the activity's own onDestroy; the
        // null check covers a destroy before initViews assigned it.
        if (richEditor != null) {
            richEditor.setVisibility(View.GONE);
            richEditor.removeAllViews();
            richEditor.destroy();
        }
    }
}
