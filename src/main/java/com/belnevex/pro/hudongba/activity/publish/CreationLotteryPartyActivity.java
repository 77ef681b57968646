/*
 * Drives the create-or-edit screen for a lottery event. The screen collects posters, the draw
 * rule, one prize, details, sign-up fields and shop info, and submits them as one
 * CreationPartyEntity. The openType extra picks the start: "1" fetches a template through
 * loadTemplate, and "2" to "5" load an existing event through loadParty. Each load callback
 * replaces partyEntity and copies it into the views. Every picked image is uploaded on its own,
 * and the returned server path is stored on the matching ImageItem.url or UpLoadImageEntity.url.
 * submitParty refuses to send while any list item still lacks a url, then serializes the url lists
 * to JSON strings. saveParty's success branch depends on isPreview and submitMode, which the
 * publish, preview and exit-dialog buttons set beforehand.
 */
package com.belnevex.pro.hudongba.activity.publish;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.config.ApiConfig;
import app.api.service.adapter.AddImageAdapter;
import app.api.service.adapter.ImagePosterPagerAdapter;
import app.api.service.adapter.JoinOptionAdapter;
import app.api.service.adapter.TemplateTypeAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.CreationPartyRequest;
import app.api.service.request2.ImageUploadService;
import app.api.service.request2.PartyTemplateRequest;
import app.api.service.request2.SubmitPartyRequest;
import app.api.service.entity.BaseSingleEntity;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.JoinOptionEntity;
import app.api.service.entity.PrizeListEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.entity.UpLoadImageEntity;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.gaogemap.GaodeMapActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.StringUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.photopicker.PhotoPicker;
import com.belnevex.pro.hudongba.view.BannerDotsHelper;
import com.belnevex.pro.hudongba.view.DateTimePickerPopup;
import com.belnevex.pro.hudongba.view.ReasonSelectPopup;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.GlideImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.SelectedImageAdapter;
import com.belnevex.pro.hudongba.view.imagepicker.SelectDialog;
import com.belnevex.pro.hudongba.view.popup.JoinOptionPopup;
import com.belnevex.pro.hudongba.view.sortlistview.DragSortListView;
import com.belnevex.pro.hudongba.view.uiview.SwitchButton;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener for every view that initViews registers with
 * setOnClickListener(this), and for taps on the poster grid, where position -1 is the add cell.
 */
public class CreationLotteryPartyActivity extends BaseActivity implements View.OnClickListener, SelectedImageAdapter.OnImageClickListener {
    private View rootView;
    private TextView issueButton; // 发布
    private TextView previewSaveButton; // 预览/保存
    private EditText titleEdit; // 活动名称
    private TextView titleCountText;
    private ImageView addImageView; // 没有内容时的展示
    private LinearLayout addLayout; // 有内容时的展示
    private RecyclerView posterRecycler; // 海报集合
    private ViewPager posterPager; // 海报轮播
    private BannerDotsHelper posterIndicator;
    private ViewGroup posterDotContainer;
    private TextView lotteryWayText; // 开奖方式
    private LinearLayout lotteryWayTimeLayout; // 开奖时间
    private TextView lotteryWayTimeText;
    private LinearLayout lotteryPersonLayout; // 开奖人数
    private EditText lotteryPersonEdit;
    private TextView lotteryPersonText;
    private ImageView awardsImage; // 奖品图片
    private TextView awardsNumText; // 总数
    private EditText awardsNumEdit;
    private TextView awardsHint;
    private EditText awardsNameEdit; // 奖品名称
    private TextView awardsNameText;
    private TextView awardsNameCount; // 名字不能超过15字
    private TextView provideTypeText; // 提供类型
    private RelativeLayout friendLayout;
    private SwitchButton friendHelpSwitch; // 好友助力开关
    private EditText partyEdit; // 活动详情
    private TextView partyCountText;
    private RecyclerView partyRecycler; // 活动详情图片
    private LinearLayout shopInfoLayout; // 商家信息
    private EditText shopNameEdit; // 商家名称
    private TextView shopNameCount; // 计数
    private EditText shopPhoneEdit; // 商家电话
    private RoundedImageView shopQrImage; // 商家二维码
    private TextView qrcodeHint;
    private RecyclerView shopIntroRecycler;
    private SwitchButton shopInfoSwitch; // 是否显示商家信息
    private EditText shopWechatEdit;
    private EditText shopIntroEdit; // 商家简介
    private EditText introduceEdit; // 活动简介
    private TextView introduceCountText;
    private TextView shopAddressText;
    /**
     * Values used by the code: "1" fetches a template and "2" edits an existing event, locking
     * prize and draw fields once joinState is not "0". "3" and "4" load an event, and "5" loads
     * one as a template, setting templateId and activity type code 2310. After a successful
     * preview this becomes "4", so the next submit targets the same record.
     */
    private String openType; // 打开类型，2 为编辑
    /**
     * Read from the "promotionId36" extra. It becomes partyEntity.templateId when openType is "5"
     * and partyEntity.promotionId36 when openType is "4". saveParty's preview branch overwrites it
     * with the id the server returns.
     */
    private String promotionId; // 活动对应的promotion id （派对id）
    private JoinOptionAdapter joinOptionAdapter;
    private JoinOptionPopup joinOptionPopup;
    private DragSortListView joinOptionList;
    private List<JoinOptionEntity> joinOptions; // 自定义报名信息
    private String allowHelpFlag = "1";
    private File qrcodeFile ;
    /**
     * Local path of the prize image most recently picked; the operation-3 upload callback loads
     * the preview from it. fillPartyInfo instead stores the prize's stored image url here.
     */
    private String uploadedImagePath; // 上传路径
    /**
     * A blank url here makes submitParty send a fixed default prize image path instead.
     */
    private UpLoadImageEntity awardsImageUpload;
    private UpLoadImageEntity shopQrUpload;
    private AddImageAdapter shopImageAdapter;
    /**
     * Each ImageItem keeps a local or display path in path and the uploaded server path in url;
     * submitParty blocks while any url is null.
     */
    private ArrayList<ImageItem> shopImages;
    private AddImageAdapter partyImageAdapter;
    /**
     * Detail images, filled by pickImage type "1" and by the preview screen result for request
     * 102.
     */
    private ArrayList<ImageItem> partyImages;
    /**
     * Rebuilt as an empty entity in initViews, then replaced wholesale by loadTemplate or
     * loadParty on success, so values written before a load finishes are discarded.
     */
    private CreationPartyEntity partyEntity; // 发布内容集合
    private PhotoPicker photoPicker;
    private boolean isDirty = false;
    /**
     * Entries carry ids "1"/"2" for draw rule and "1"/"3" for prize delivery. Popups preselect
     * index 0 when the current value is 1 and index 1 otherwise.
     */
    private List<BaseSingleEntity> openWayOptions = new ArrayList<>(), sendWayOptions = new ArrayList<>();

    /**
     * A result with this request code and non-null data carries a cropped image path in its "path"
     * extra, which is uploaded as the prize image.
     */
    private final int cropRequestCode = 1013;

    /**
     * Poster cap. The picker's select limit is reset to this minus the current poster count before
     * each gallery or camera launch.
     */
    private int maxImageCount = 5;
    private SelectedImageAdapter imageGridAdapter;
    /**
     * One list instance shared by the grid adapter and the pager adapter, so changes to it must be
     * followed by refreshing both.
     */
    private ArrayList<ImageItem> posterImages;
    /**
     * One dot view per poster, kept in the same order as posterImages so onPageSelected can
     * highlight by index.
     */
    private List<ImageView> posterDots;
    private ImagePosterPagerAdapter posterPagerAdapter;

    private TextView agreementHint;
    @SuppressLint("HandlerLeak")
    private Handler carouselHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 轮播
            posterPager.setCurrentItem(posterPager.getCurrentItem()+ 1);
        }
    };
    /**
     * The library's shared singleton, configured once in initImagePicker; only its select limit
     * changes afterwards.
     */
    private ImagePicker imagePicker;

    /**
     * Calls initImagePicker before initViews, and creates joinOptions and photoPicker before
     * initViews too. initViews hands joinOptions to its adapter and registers clicks that use
     * photoPicker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Inflated by hand so the same root view can anchor the selection popups, time picker and
        // sign-up option popup.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_creation_lottery_party,null);
        setContentView(rootView);
        joinOptions = new ArrayList<>();

        initImagePicker();
        photoPicker = new PhotoPicker(this);
        initViews();
    }

    private int defaultStatus = 1;
    private int defaultPosition = 0;

    /**
     * 1 means drawing at a set time, 2 means drawing once a head count is reached; both popups and
     * submitParty branch on it.
     */
    private int openWay=1;
    /**
     * Holds 1 or 3, matching the ids in sendWayOptions; fillPartyInfo maps any stored value other
     * than "1" to 3.
     */
    private int sendWay=1;
    private Map<String,String> extraParams = new HashMap<>();
    private Map<String,String> requestParams = new HashMap<>();
    /**
     * Handles only the confirm button of the sign-up option popup; it closes the popup and sets
     * the activity window alpha back to fully opaque.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.bind_sure) {
                joinOptionPopup.dismiss();

                joinOptionPopup.setWindowAlpha(CreationLotteryPartyActivity.this, 1f);

            }
        }
    };

    /**
     * Reads the launch extras, fills the option lists, and creates the image lists before any
     * adapter wraps them. It then starts the load, finds the views and wires every listener. It
     * ends by building the sign-up list and the poster pager.
     */
    private void initViews() {
        partyEntity = new CreationPartyEntity();
        Bundle bundles = getIntent().getExtras();
        // Missing extras fall back to "1", the template path, and to an empty promotion id.
        openType = bundles.getString("type","1");
        promotionId = bundles.getString("promotionId36","");
        issueButton = (TextView) findViewById(R.id.issue);
        issueButton.setOnClickListener(this);
        previewSaveButton = (TextView) findViewById(R.id.preview_save);
        previewSaveButton.setOnClickListener(this);
        // The ids here are parsed with Integer.parseInt in the selection callbacks, so they must
        // stay numeric.
        openWayOptions.add(new BaseSingleEntity("1","按设定时间自动开奖"));
        openWayOptions.add(new BaseSingleEntity("2","满设定人数自动开奖"));

        sendWayOptions.add(new BaseSingleEntity("1","中奖者到店领取"));
        sendWayOptions.add(new BaseSingleEntity("3","中奖者联系商家领奖"));

        awardsImageUpload = new UpLoadImageEntity();
        shopQrUpload = new UpLoadImageEntity();
        partyImages = new ArrayList<>();
        shopImages = new ArrayList<>();
        posterImages = new ArrayList<>();
        // Assigning activityTypeCode here overrides its field initializer; the value is read by
        // the CreationPartyRequest that loadParty builds.
        if (openType.equals("5")){
            partyEntity.templateId = promotionId;
            activityTypeCode = "2310";
        }else {
            activityTypeCode = "2204";
        }

        // 模板
        if (openType.equals("1")) {
            // Only the template path calls fillShopInfo; the other modes fill the whole form
            // through fillPartyInfo.
            loadTemplate();
        }else if (openType.equals("2")){
            loadParty(promotionId);
            // Edit mode has no preview button, and the publish button becomes the save button.
            previewSaveButton.setVisibility(View.GONE);
            issueButton.setText("保存");
        }else if (openType.equals("3") || openType.equals("4") || openType.equals("5")){
            loadParty(promotionId);
        }
        // Modes "1", "3" and "5" show the create title; "2" and "4" show the edit title.
        if (openType.equals("1") || openType.equals("3") || openType.equals("5")){
            initTitleBar("","创建抽奖活动","");
        }else {
            initTitleBar("","编辑抽奖活动","");
        }
        posterRecycler = (RecyclerView) findViewById(R.id.poster_recy);
        addImageView = (ImageView) findViewById(R.id.add_image);
        addImageView.setOnClickListener(this);
        addLayout = (LinearLayout) findViewById(R.id.add_layout);
        posterPager = (ViewPager) findViewById(R.id.poster_vp);
        posterIndicator = new BannerDotsHelper(posterPager);
        posterDotContainer = (ViewGroup) findViewById(R.id.poster_point);
        titleEdit = (EditText) findViewById(R.id.title_et);
        titleCountText = (TextView) findViewById(R.id.title_num);

        qrcodeHint = (TextView) findViewById(R.id.select_qrcode);
        shopWechatEdit = (EditText) findViewById(R.id.shop_wxnum);
        shopIntroEdit = (EditText) findViewById(R.id.introduce_et);
        agreementHint = (TextView) findViewById(R.id.agreement_hint);

        lotteryPersonLayout = (LinearLayout) findViewById(R.id.lottery_person_layout);
        lotteryPersonEdit = (EditText) findViewById(R.id.lottery_person_et);
        lotteryPersonText = (TextView) findViewById(R.id.lottery_person_tv);
        lotteryPersonText.setOnClickListener(this);
        friendLayout = (RelativeLayout) findViewById(R.id.friend_relatlayout);
        friendLayout.setOnClickListener(this);
        // Kept disabled until fillPartyInfo applies the edit lock. Only then do taps on this row
        // reach onClick and show the locked-field toast.
        friendLayout.setEnabled(false);

        findViewById(R.id.lottery_way_layout).setOnClickListener(this);
        findViewById(R.id.provide_type_layout).setOnClickListener(this);
        findViewById(R.id.friend_iv).setOnClickListener(this);
        provideTypeText = (TextView) findViewById(R.id.provide_type_tv);
        findViewById(R.id.friend_layout).setVisibility(View.VISIBLE);
        lotteryWayText = (TextView) findViewById(R.id.lottery_way_tv);
        lotteryWayTimeText = (TextView) findViewById(R.id.lottery_way_time_tv);
        lotteryWayTimeLayout = (LinearLayout) findViewById(R.id.lottery_way_time_layout);
        lotteryWayTimeLayout.setOnClickListener(this);
        awardsNumText = (TextView) findViewById(R.id.awards_num_tv);
        awardsNumText.setOnClickListener(this);
        findViewById(R.id.awards_layout).setOnClickListener(this);
        findViewById(R.id.btn_add_option).setOnClickListener(this);
        findViewById(R.id.add_party_iv).setOnClickListener(this);
        findViewById(R.id.add_introduce_iv).setOnClickListener(this);
        findViewById(R.id.qrcode_layout).setOnClickListener(this);
         // 奖品名称
        awardsNameEdit = (EditText) findViewById(R.id.awards_name_et);
        awardsNameText = (TextView) findViewById(R.id.awards_name_tv);
        awardsNameText.setOnClickListener(this);
        // 活动详情
        partyEdit = (EditText) findViewById(R.id.party_et);
        // 活动简介
        introduceEdit = (EditText) findViewById(R.id.introduce_et);
        introduceCountText = (TextView) findViewById(R.id.introduce_tv_num);

        partyCountText = (TextView) findViewById(R.id.party_tv_num);

        shopPhoneEdit = (EditText) findViewById(R.id.shop_iphone);
        shopNameEdit = (EditText) findViewById(R.id.shop_name);
        shopNameCount = (TextView) findViewById(R.id.shop_name_num);
        awardsNameCount = (TextView) findViewById(R.id.awards_name_length);
        awardsNumEdit = (EditText) findViewById(R.id.awards_num);

        friendHelpSwitch = (SwitchButton) findViewById(R.id.switch_friend);
        shopInfoSwitch = (SwitchButton) findViewById(R.id.switch_message);
        shopInfoLayout = (LinearLayout) findViewById(R.id.more_shopinfo_layout);
        awardsHint = (TextView) findViewById(R.id.awards_tv);
        awardsImage = (ImageView) findViewById(R.id.awards_iv);
        // 自定义列表
        joinOptionList = (DragSortListView) findViewById(R.id.lottery_info_list);

        // Shares posterImages, so the grid reflects additions made directly on the list once
        // notified.
        imageGridAdapter = new SelectedImageAdapter(this, posterImages, maxImageCount);

        partyRecycler = (RecyclerView) findViewById(R.id.party_recy);
        shopIntroRecycler = (RecyclerView) findViewById(R.id.shop_introduce_recy);
        shopQrImage = (RoundedImageView) findViewById(R.id.shop_qrcode);

        findViewById(R.id.shop_address_layout).setOnClickListener(this);

        shopAddressText = (TextView) findViewById(R.id.shop_address);
        // 海报选择
        posterRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        posterRecycler.setHasFixedSize(true);
        posterRecycler.setAdapter(imageGridAdapter);
        imageGridAdapter.setOnImageClickListener(this);
        imageGridAdapter.notifyDataSetChanged();
        // A deleted poster must be removed from every view over the shared list. That means the
        // grid, the empty-state toggle, the pager, the autoplay indicator and the dot row,
        // otherwise the dot count and page count drift apart.
        imageGridAdapter.setOnImageDeleteListener(new SelectedImageAdapter.OnImageDeleteListener() {
            @Override
            public void onImageDelete(View view, int position) {
                posterImages.remove(position);
                imageGridAdapter.setImages(posterImages);
                imageGridAdapter.notifyDataSetChanged();
                updateAddImageVisibility();

                posterPagerAdapter.notifyDataSetChanged();
                updatePosterIndicator();
                rebuildPosterDots();
            }
        });

        // isShowShopInfo drives submitParty: when it is "0", the WeChat id, description, images
        // and QR code are sent blank.
        shopInfoSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if (isChecked) {
                    partyEntity.isShowShopInfo = "1";
                    shopInfoLayout.setVisibility(View.VISIBLE);
                }else {
                    shopInfoLayout.setVisibility(View.GONE);
                    partyEntity.isShowShopInfo = "0";
                }
            }
        });

        // Writes partyEntity.isAllowHelp directly, so the state reaches the request without any
        // read in submitParty.
        friendHelpSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if (isChecked) {
                    allowHelpFlag = "1";
                    partyEntity.isAllowHelp = "1";
                }else {
                    allowHelpFlag = "0";
                    partyEntity.isAllowHelp = "0";
                }
            }
        });

        // 图片选择
        partyRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Both AddImageAdapters share their backing lists, so pickImage and onActivityResult
        // change the list and then only notify.
        partyImageAdapter = new AddImageAdapter(this, partyImages);
        partyRecycler.setAdapter(partyImageAdapter);
        partyRecycler.setNestedScrollingEnabled(false);
        partyImageAdapter.notifyDataSetChanged();

        shopIntroRecycler.setLayoutManager(new LinearLayoutManager(this));
        shopImageAdapter = new AddImageAdapter(this, shopImages);
        shopIntroRecycler.setAdapter(shopImageAdapter);
        shopIntroRecycler.setNestedScrollingEnabled(false);
        shopImageAdapter.notifyDataSetChanged();

        // Request 102 returns an edited detail list from the preview and delete screen;
        // onActivityResult replaces partyImages with it.
        partyImageAdapter.setListener(new AddImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent;
                intent = new Intent(CreationLotteryPartyActivity.this, ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", partyImages);
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, 102);
            }
        });
        // Request 103 does the same for the shop intro images.
        shopImageAdapter.setListener(new AddImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent;
                imageGridAdapter.notifyDataSetChanged();
                intent = new Intent(CreationLotteryPartyActivity.this, ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", shopImages);
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, 103);
            }
        });
        // Makes the agreement title at the end of the hint clickable, opening the service
        // agreement page.
        CommonUtils.setClickableSpan(this, agreementHint, agreementHint.getText().toString() + " ", "《示例应用用户服务协议》", v -> onServiceDutyClick(v));
        initJoinOptions();
        // Must run before setupDragAndSwipe, because it creates posterPagerAdapter, which the drag
        // helper receives.
        initPosterPager();
        // The drag and swipe helper gets the grid, its list and both adapters, so reordering can
        // update the grid and the pager together.
        CommonUtils.setupDragAndSwipe(posterRecycler,posterImages,imageGridAdapter,posterPagerAdapter);
        initMonitoring();
    }

    /**
     * Opens the agreement page under ApiConfig.webHostUrl in the app's web view.
     */
    private void onServiceDutyClick(View view) {
        CommonUtils.openWebView(this, ApiConfig.webHostUrl + "/serviceDuty", "");
    }

    /**
     * Attaches live counters to the text fields and caps the two numeric fields. Each watcher acts
     * only in afterTextChanged.
     */
    public void initMonitoring(){
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length over the limit, for example "12/30" after
                // twelve characters.
                try {
                    int editableLength = s.length();
                    titleCountText.setText(editableLength + "/30");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        awardsNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int editableLength = s.length();
                    awardsNameCount.setText(editableLength + "/15");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        partyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int editableLength = s.length();
                    partyCountText.setText(editableLength + "/1000");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        shopNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int editableLength = s.length();
                    shopNameCount.setText(editableLength + "/15");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // introduceEdit is found by the same id as shopIntroEdit, so this counter tracks the shop
        // description field.
        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int editableLength = s.length();
                introduceCountText.setText(editableLength+"/200");
            }
        });

        // Caps the prize count at 100000. When the text has three or more characters and parses
        // above the cap, it is replaced with "100000". That replacement fires afterTextChanged
        // again, parses to exactly 100000 and stops. Typing "250000" ends as "100000".
        awardsNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Moves the cursor to the end, which keeps it there after the capped text
                    // replaces the input.
                    awardsNumEdit.setSelection(s.length());
                    // Text that does not parse, including values beyond the int range, throws
                    // NumberFormatException; the catch swallows it and leaves the text unchanged.
                    if(s.length()>= 3){
                        int result = Integer.parseInt(s.toString());
                        if(result > 100000){
                            awardsNumEdit.setText("100000");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Same cap and cursor rule as the prize count, applied to the draw head count.
        lotteryPersonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                try{
                    lotteryPersonEdit.setSelection(s.length());
                    if(s.length()>= 3){
                        int result = Integer.parseInt(s.toString());
                        if(result > 100000){
                            lotteryPersonEdit.setText("100000");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Routes each registered view. The lottery settings rows share one guard: for an edited event
     * (openType "2") whose joinState is not "0", they only show the locked toast and return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_image:
                showImageSourceDialog();
                break;
            case R.id.friend_iv:
                DialogUtil.showOneButtonDialog(this, "开启后，参与者每成功邀请一位好友抽奖，增加一倍中奖概率。\n可极大刺激参与者分享活动", "好友助力", "我知道了", null);
                break;
            case R.id.btn_add_option:
                showJoinOptionPopup();
                break;
            case R.id.issue:
            case R.id.preview_save:
                // Publish sends isPreview "0" and preview sends "1". Both set submitMode "1",
                // which picks the web-view branch in saveParty when isPreview is "1".
                if (v.getId() == R.id.issue) {
                    StatisticsUtils.trackEvent("release_release");
                    partyEntity.isPreview = "0";
                }else {
                    StatisticsUtils.trackEvent("release_preview");
                    partyEntity.isPreview = "1";
                }
                submitMode = "1";
                submitParty();
                break;
            case R.id.lottery_way_layout:
                // Blocks changing the draw rule once an edited event has sign-up data.
                if (!joinState.equals("0") && openType.equals("2")){
                    showToast("已有报名数据，不可编辑", Toast.LENGTH_SHORT);
                    return;
                }

                DialogUtil.hideSoftInput(this);
                if (openWayOptions != null && openWayOptions.size() > 0) {
                    ReasonSelectPopup<BaseSingleEntity> reasonSelectPopup = new ReasonSelectPopup<>(this, openWayOptions, v1 -> onLotteryWaySelected(v1));
                    reasonSelectPopup.setTitle("开奖方式");
                    // Preselects the option that matches the current rule, so a popup opened after
                    // loading an event shows the loaded choice.
                    if (openWay==1) {
                        reasonSelectPopup.selectEntity(openWayOptions.get(0));
                    }else {
                        reasonSelectPopup.selectEntity(openWayOptions.get(1));
                    }
                    reasonSelectPopup.showAt(rootView);
                }
                break;
            case R.id.lottery_way_time_layout:
                if (!joinState.equals("0") && openType.equals("2")){
                    showToast("已有报名数据，不可编辑", Toast.LENGTH_SHORT);
                    return;
                }

                // The start_time_tv id is passed only as a tag telling onTimePicked to treat the
                // pick as the draw time.
                showTimePicker(R.id.start_time_tv, false, "");
                break;
            case R.id.friend_relatlayout:
            case R.id.awards_num_tv:
            case R.id.lottery_person_tv:
            case R.id.awards_name_tv:
                // These views exist only to show the locked toast; when the lock does not apply,
                // the click does nothing.
                if (!joinState.equals("0") && openType.equals("2")){
                    showToast("已有报名数据，不可编辑", Toast.LENGTH_SHORT);
                    return;
                }
                break;
            case R.id.awards_layout:
                if (!joinState.equals("0") && openType.equals("2")){
                    showToast("已有报名数据，不可编辑", Toast.LENGTH_SHORT);
                    return;
                }
                // Type "2" marks the prize image; its upload result goes to awardsImageUpload
                // through operation 3.
                pickImage(v, "2");
                break;
            case R.id.provide_type_layout:
                if (!joinState.equals("0") && openType.equals("2")){
                    showToast("已有报名数据，不可编辑", Toast.LENGTH_SHORT);
                    return;
                }

                DialogUtil.hideSoftInput(this);
                if (sendWayOptions != null && sendWayOptions.size() > 0) {
                    ReasonSelectPopup<BaseSingleEntity> reasonSelectPopup = new ReasonSelectPopup<>(this, sendWayOptions, v1 -> onSendWaySelected(v1));
                    reasonSelectPopup.setTitle("发放奖品方式");
                    // sendWay 1 selects "collect in store" at index 0, and any other value selects
                    // index 1, whose id is "3".
                    if (sendWay==1) {
                        reasonSelectPopup.selectEntity(sendWayOptions.get(0));
                    }else {
                        reasonSelectPopup.selectEntity(sendWayOptions.get(1));
                    }
                    reasonSelectPopup.showAt(rootView);
                }
                break;
            case R.id.add_party_iv:
                pickImage(v, "1");
                break;
            case R.id.add_introduce_iv:
                pickImage(v, "3");
                break;
            case R.id.qrcode_layout:
                pickImage(v,"4");
                break;
            case R.id.shop_address_layout:
                // Passes the current coordinates, 0 and 0 when none are chosen, so the map can
                // open at the stored shop location.
                Intent intent = new Intent(this, GaodeMapActivity.class);
                intent.putExtra("eventFrom","release_party");
                intent.putExtra("position","");
                intent.putExtra("lat", shopLat);
                intent.putExtra("lon", shopLng);
                // The map screen's results are matched by result code, 20022 or 20023, in
                // onActivityResult, not by this request code.
                startActivityForResult(intent,20210);
                enterWithAnim();
                break;

        }
    }

    /**
     * The chosen entity arrives as the tag of the clicked view. Id "1" shows the time row and
     * hides the head-count row; id "2" does the reverse.
     */
    private void onLotteryWaySelected(View v1) {
        BaseSingleEntity entity = (BaseSingleEntity) v1.getTag();
        openWay = Integer.parseInt(entity.object_id);
        lotteryWayText.setText(entity.object_desc);
        if (entity.object_id.equals("1")) {
            lotteryPersonLayout.setVisibility(View.GONE);
            lotteryWayTimeLayout.setVisibility(View.VISIBLE);
        }else{
            lotteryPersonLayout.setVisibility(View.VISIBLE);
            lotteryWayTimeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the id, "1" or "3", into sendWay and shows the option's text.
     */
    private void onSendWaySelected(View v1) {
        BaseSingleEntity entity = (BaseSingleEntity) v1.getTag();
        sendWay = Integer.parseInt(entity.object_id);
        provideTypeText.setText(entity.object_desc);

    }

    /**
     * 暂存 预览 发布
     */

    public void submitParty() {
        // 添加海报
        if (posterImages.size() <= 0){
              showToastMessage("活动海报不能为空");
            return;
        }
        // submitParty copies each form section into partyEntity in screen order and stops at the
        // first failed check with a toast. Each poster's url is collected here, and one still
        // uploading aborts the whole submit.
        List<String> partyPoster = new ArrayList<> ();
        for (int i = 0; i < posterImages.size(); i++) {
            if (posterImages.get(i).url == null) {
                showToastMessage("活动海报尚未上传完成");
                return;
            }
            partyPoster.add(posterImages.get(i).url);
        }
        // The url list becomes a JSON array string, for example ["a.png","b.png"], which is the
        // same format fillPartyInfo parses back.
        com.google.gson.Gson carouselGson = new com.google.gson.Gson();
        partyEntity.carouselImages = carouselGson.toJson(partyPoster);
        // 主题
        String title = titleEdit.getText().toString().trim();
        if (CommonUtils.isNotBlank(title)) {
            partyEntity.title = title;
        }else {
            showToastMessage("活动名称不能为空");
            return;
        }
        // 开奖方式
        partyEntity.openWay = String.valueOf(openWay);
        // A time-based draw needs openDate, which only onTimePicked or a loaded event sets; a
        // head-count draw reads the number from the edit field.
        if (openWay==1){
            // 时间自动开奖
            if (CommonUtils.isBlank(partyEntity.openDate)){
                showToastMessage("开奖时间不能为空");
                return;
            }else {
                // The minute-precision "now" is compared with the chosen time by
                // CommonUtils.isDateAfter. Edited events (openType "2") skip this check, so a
                // stored past date can still be saved.
                String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
                if (!openType.equals("2")){
                    if (CommonUtils.isDateAfter(partyEntity.openDate, nowDate, "yyyy-MM-dd HH:mm")) {
                        showToastMessage("开奖时间不能小于当前时间");
                        return;
                    }
                }
            }
        }else {

            // Taken from the edit field even when the read-only text view is shown instead;
            // fillPartyInfo fills both with the same value.
            String openLimit = lotteryPersonEdit.getText().toString().trim();
            if (CommonUtils.isBlank(openLimit)){
                showToastMessage("开奖人数不能为空");
                return;
            } else {
                partyEntity.openLimit = openLimit;
            }
        }

        // 奖品列表
        PrizeListEntity prize = new PrizeListEntity();
        // 奖品名称
        String awardsName = awardsNameEdit.getText().toString().trim();
        if (CommonUtils.isBlank(awardsName)) {
            showToastMessage("奖品名称不能为空");
            return;
        }else {
            prize.name = awardsName;
        }
        // 奖品份数
        String totalNum = awardsNumEdit.getText().toString().trim();
        if (CommonUtils.isBlank(totalNum)) {
            showToastMessage("奖品份数不能为空");
            return;
        }else {
            prize.totalNum = totalNum;
        }
        // 奖品图片
        if (CommonUtils.isBlank(awardsImageUpload.url)) {
            // 设置默认图片&&上传的默认图片
            prize.image = "/example_common/upload/image/201909/21/10/1569034495027.png";
        } else {
            prize.image = awardsImageUpload.url;
        }
        // 发放奖品方式
        prize.sendWay = String.valueOf(sendWay);

        // The entity carries exactly one prize, so any loaded prizes are cleared before the one
        // built from the form is added.
        partyEntity.prizeList.clear();
        partyEntity.prizeList.add(prize);
        // 活动详情
        String proContent = partyEdit.getText().toString().trim();
        // Details pass with blank text as long as at least one detail image exists.
        if (CommonUtils.isBlank(proContent) && partyImages.size() <=0) {
            showToastMessage(" 活动详情不能为空");
            return;
        }else {
            partyEntity.proContent = proContent;
        }

        // 活动详情图片
        List<String> partyImage = new ArrayList<>();
        // Detail images are serialized like the posters. An empty list is sent as an empty string
        // rather than "[]".
        if (partyImages.size() > 0){
            for (int i = 0; i < partyImages.size(); i++) {
                if (partyImages.get(i).url == null) {
                    showToastMessage("活动详情图片尚未上传完成");
                    return;
                }
                partyImage.add(partyImages.get(i).url);
            }
            com.google.gson.Gson partyGson = new com.google.gson.Gson();
            partyEntity.proImages = partyGson.toJson(partyImage);
        } else {
            partyEntity.proImages = "";
        }
        // Copying from a template re-asserts the template id, since a load may have replaced the
        // entity that initViews set it on.
        if(openType.equals("5")){
            partyEntity.templateId = promotionId;
        }

        String shopName = shopNameEdit.getText().toString().trim();
        if (CommonUtils.isBlank(shopName)) {
            showToastMessage("商家名称不能为空");
            return;
        }else {
            partyEntity.shopName = shopName;
        }
        String shopPhone = shopPhoneEdit.getText().toString().trim();
        if (CommonUtils.isBlank(shopPhone)) {
            showToastMessage(" 商家联系电话不能为空");
            return;
        }else {
            partyEntity.shopMobile = shopPhoneEdit.getText().toString().trim();
        }

        List<String> shopImage = new ArrayList<>();
        if (shopImages.size() > 0) {
            for (int i = 0; i < shopImages.size(); i++) {
                if (shopImages.get(i).url == null) {
                    showToastMessage("商家介绍图片尚未上传完成");
                    return;
                }
                shopImage.add(shopImages.get(i).url);
            }
            com.google.gson.Gson shopGson = new com.google.gson.Gson();
            partyEntity.shopImages = shopGson.toJson(shopImage);
        }else  {
            partyEntity.shopImages = "";
        }

        // Create modes send an empty record id, and mode "4" sends the id kept from the preview or
        // launch; modes "2" and "5" keep whatever the loaded entity holds.
        if (openType.equals("1") || openType.equals("3")) {
            partyEntity.promotionId36 = "";
        }
        if (openType.equals("4")){
            partyEntity.promotionId36 = promotionId;
        }
        partyEntity.shopWechat = shopWechatEdit.getText().toString().trim();
        partyEntity.shopDesc = shopIntroEdit.getText().toString().trim();
        // Sends the sign-up fields in their current list order.
        partyEntity.propertyList.clear();
        partyEntity.propertyList.addAll(joinOptions);
        // Null when no QR code was uploaded or loaded.
        partyEntity.shopQrCode = shopQrUpload.url;
        // Hidden shop info still requires a shop name and phone, but its optional extras are sent
        // blank.
        if (partyEntity.isShowShopInfo.equals("0")) {
            partyEntity.shopWechat = "";
            partyEntity.shopDesc = "";
            partyEntity.shopImages = "";
            partyEntity.shopQrCode = "";
        }

        // Only reached when every check above passed; saveParty then decides what happens on
        // success.
        saveParty(partyEntity);

    }

    /**
     * Sends the entity through SubmitPartyRequest. Success depends on isPreview and, for previews,
     * on submitMode. Every success then sends the "isLogin.action" broadcast with isLogin "1".
     */
    public void saveParty(final CreationPartyEntity requestParams) {
        new SubmitPartyRequest().submit(requestParams, new GenericCallback<ShareSettingEntity>() {
            @Override
            public void onComplete() {
                showLoading(false);
            }

            @Override
            public void onError(ResultErrorEntity error) {
                dismissLoading();
                showError(error);
            }

            @Override
            public void onMessage(String message) {
                dismissLoading();
                showToastMessage(getString(R.string.send_error_later));
            }

            @Override
            public void onSuccess(ShareSettingEntity data) {
                dismissLoading();
                // Publishing finishes the screen with result 201. Only a first publish, where
                // openType is not "2", opens MoreSettingsActivity with the new promotionId36 and
                // type "2".
                if (requestParams.isPreview.equals("0")){
                    String toastContents;
                    // Edit mode only shows the "modified" toast before finishing.
                    if (openType.equals("2")) {
                        toastContents = "修改成功";
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("promotionId36",data.promotionId36);
                        bundle.putString("type","2");
                        toastContents = "发布成功";
                        IntentUtils.startActivityWithBundle(CreationLotteryPartyActivity.this, MoreSettingsActivity.class,bundle);
                    }
                    ToastUtils.showToast(CreationLotteryPartyActivity.this,toastContents);
                    setResult(201);
                    finish();
                    enterWithAnim();
                }else {
                    // submitMode "1" comes from the preview button; "2" comes from the save choice
                    // in the exit dialog.
                    if (submitMode.equals("1")) {
                        // 预览
                        openType="4";
                        // Switching to mode "4" with the returned id makes the next submit send
                        // promotionId36, so a second preview targets the same record.
                        promotionId = data.promotionId36;
                        CommonUtils.openWebView(CreationLotteryPartyActivity.this, data.promotionUrl, "");
                    }else {
                        // 保存
                        showToast("活动已保存成功", Toast.LENGTH_SHORT);
                        Intent intent = new Intent(CreationLotteryPartyActivity.this, MainActivity.class);
                        intent.putExtra("tab","marketing_tab");
                        startActivity(intent);
                        enterWithAnim();
                        finish();
                    }
                }

                // Sent after either branch, including those that have already called finish.
                Intent isLoginIntent = new Intent("isLogin.action");
                isLoginIntent.putExtra("isLogin", "1");
                sendBroadcast(isLoginIntent);
            }
        });

    }

    // 加载自定义列表
    private void initJoinOptions() {
        // The adapter shares joinOptions, so addOption entries land in the list that submitParty
        // sends.
        joinOptionAdapter = new JoinOptionAdapter(joinOptions, this);
        joinOptionList.setAdapter(joinOptionAdapter);
        // 必选项
        joinOptionAdapter.addOption(9, "1", "姓名", "");
        joinOptionAdapter.addOption(10, "1", "手机", "");
        joinOptionAdapter.notifyDataSetChanged();

    }

    // 选择自定义添加
    public void showJoinOptionPopup() {
        // Builds the optional sign-up field popup. Each tap adds the field whose grid position
        // matches the label array.
        joinOptionPopup = new JoinOptionPopup(this, dialogClickListener);
        joinOptionPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        View rootView = joinOptionPopup.getContentView();
        final String[] array = new String[] {"微信", "公司", "职位", "行业", "年龄", "性别", "邮箱", "图片附件"};
        GridView gridView = (GridView) rootView.findViewById(R.id.grid_pop);
        //填充适配器
        TemplateTypeAdapter adapter = new TemplateTypeAdapter(this, array);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Duplicates are checked by label, so a field already in the list, loaded or
                // added, cannot be added again.
                for (int i = 0; i < joinOptions.size(); i++) {
                    String names = joinOptions.get(i).name;
                    if (array[position].equals(names)) {
                        showToastMessage("报名填写项不能重复");
                        return;
                    }
                }
                // The gender option passes "1" as the last argument and the image attachment
                // passes "2"; all other options pass an empty string.
                if (array[position].equals("性别")) {
                    joinOptionAdapter.addOption(position, "0", array[position], "1");
                } else if (array[position].equals("图片附件")){
                    joinOptionAdapter.addOption(position, "0", array[position], "2");
                } else {
                    joinOptionAdapter.addOption(position, "0", array[position], "");

                }
                joinOptionPopup.dismiss();
                joinOptionPopup.setWindowAlpha(CreationLotteryPartyActivity.this, 1f);
            }
        });
    }

    /**
     * 初始化图片选择器
     */

    private void initImagePicker() {
        //获取屏幕信息
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        // The screen width sizes the crop frame; the height value is not used afterwards.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Settings made on the shared picker apply to every ImageGridActivity launch from this
        // screen.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        // The starting limit of five matches maxImageCount; launches later narrow it to the
        // remaining slots.
        imagePicker.setSelectLimit(5);
        imagePicker.setSaveRectangle(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        // The crop frame is full screen width and half as tall, so its aspect ratio is 2:1.
        imagePicker.setFocusWidth(width);
        imagePicker.setFocusHeight(width / 2);
        // Cropped posters are saved at 750 by 420 pixels.
        imagePicker.setOutPutX(750);
        imagePicker.setOutPutY(420);

    }

    /**
     * Offers gallery or camera for posters; both paths launch the image grid with request code
     * 100.
     */
    public void showImageSourceDialog() {
        List<String> list = new ArrayList<String>();
        list.add("从手机相册选择");
        list.add("拍照");
        showSelectDialog(new SelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // The gallery path caps the selection at the remaining slots; with three
                    // posters, 5 − 3 lets two more be chosen.
                    case 0:
                        //设置剩余可选数量
                        imagePicker.setSelectLimit(maxImageCount - posterImages.size());
                        Intent intent = new Intent(CreationLotteryPartyActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, 100);
                        break;
                    case 1:
                        openCameraOrGallery();
                        break;
                    default:
                        break;
                }
            }
        }, list);
    }

    /**
     * 轮播图
     */
    public void initPosterPager() {
        // Sets up the poster carousel: adapter, starting page and dot row.
        posterDots = new ArrayList<>();
        posterPagerAdapter = new ImagePosterPagerAdapter(this, posterImages);
        posterPager.setAdapter(posterPagerAdapter);
        // The offscreen limit uses the poster count at setup time, which is usually zero when
        // creating from scratch.
        posterPager.setOffscreenPageLimit(posterImages.size());
        // Starts at poster count × 1000, for example 3000 with three posters, so the pager can
        // also scroll backwards. The page index maps to a poster by modulo.
        posterPager.setCurrentItem( posterImages.size() * 1000);
        rebuildPosterDots();
        posterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The size check avoids a modulo by zero when there are no dots.
                if (posterDots.size() > 0) {
                    // Maps the pager index to a poster; with three dots, page 3001 highlights dot
                    // 1.
                    int current = position % posterDots.size();
                    for (int i = 0; i < posterDots.size(); i ++) {
                        posterDots.get(i).setBackgroundResource(R.drawable.home_dot_trans_10);
                    }
                    posterDots.get(current).setBackgroundResource(R.drawable.home_dot_blue);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Autoplay and dots only make sense for two or more posters; with zero or one, the helper
     * pauses and the dot row is hidden.
     */
    public void updatePosterIndicator() {
        if (posterImages.size() > 1) {
            posterIndicator.play();
            posterDotContainer.setVisibility(View.VISIBLE);
        }else{
            posterIndicator.pause();
            posterDotContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the dots from scratch to match the current poster count. The first dot is
     * highlighted whatever page the pager is on.
     */
    public void rebuildPosterDots() {
        posterDots.clear();
        posterDotContainer.removeAllViews();
        for (int i = 0; i < posterImages.size(); i ++) {
            ImageView dot = new ImageView(this);
            // Layout values are raw pixels: each dot is 15 by 15 with 10 on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(10,0,10,0);
            dot.setLayoutParams(params);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.home_dot_blue);
            }else {
                dot.setBackgroundResource(R.drawable.home_dot_trans_10);
            }
            posterDotContainer.addView(dot,params);
            posterDots.add(dot);
        }
    }

    // 海报图点击事件
    @Override
    public void onImageClick(View view, int position) {
        // Position -1 is the grid's add cell and opens the source dialog. Other positions open the
        // preview screen with request 101, whose result replaces the poster list.
        if (position != -1){
            Intent intent = new Intent(CreationLotteryPartyActivity.this, ImagePreviewDelActivity.class);
            intent.putExtra("extra_image_items", posterImages);
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            startActivityForResult(intent, 101);
        }else {
            showImageSourceDialog();
        }
    }

    /**
     * Swaps the empty-state add button and the poster area based on whether any poster exists.
     */
    public void updateAddImageVisibility() {
        if (posterImages.size() > 0) {
            addImageView.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        }else {
            addImageView.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the dialog even when the activity is finishing and it was not shown.
     */
    private SelectDialog showSelectDialog(SelectDialog.OnItemSelectListener listener,
                                          List<String> itemList) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, itemList);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Every result is handled inside one try, so any exception, such as a null data in an
     * unexpected branch, is printed and the rest of the handling is skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The PhotoPicker sees every result first, so its camera and gallery flows reach the
            // pickImage callbacks.
            photoPicker.onActivityResult(requestCode, resultCode, data);
            // A cropped prize image is uploaded as operation 3.
            if (requestCode == this.cropRequestCode && data != null) {
                uploadedImagePath = data.getStringExtra("path");
                uploadImage(uploadedImagePath, 3);
                // The temporary capture file is deleted once the cropped copy has been handed to
                // the upload.
                if (qrcodeFile != null ) {
                    try {
                        FileUtil.deleteFile(qrcodeFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This switches on resultCode, not requestCode. RESULT_CODE_ITEMS comes back from the
            // image grid and RESULT_CODE_BACK from the preview/delete screen. The request codes
            // 100–103 then pick which list the result belongs to. The map screen's results are told
            // apart only by 20022 and 20023.
            switch (resultCode) {
                // New poster picks are appended and then uploaded one by one. Each upload later
                // matches its poster by local path.
                case ImagePicker.RESULT_CODE_ITEMS:
                    //添加图片返回
                    if (data != null && requestCode == 100) {
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        if (images != null) {
                            addImageView.setVisibility(View.GONE);
                            addLayout.setVisibility(View.VISIBLE);
                            // Appending, not replacing, keeps earlier posters; the picker's limit
                            // kept the total within maxImageCount.
                            posterImages.addAll(images);
                            rebuildPosterDots();
                            imageGridAdapter.setImages(posterImages);
                            // One upload per picked image, all tagged as posters (operation 1).
                            for (ImageItem image : images) {
                                uploadImage(image.path,1);
                            }
                        }
                    }
                    break;
                case ImagePicker.RESULT_CODE_BACK:
                    //预览返回结果
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                    // Each request code replaces the matching list with the preview screen's
                    // returned list, which reflects any deletions.
                    if (data != null && requestCode == 101) {
                        if (images != null) {
                            posterImages.clear();
                            posterImages.addAll(images);
                            rebuildPosterDots();
                            imageGridAdapter.setImages(posterImages);
                            updateAddImageVisibility();

                            posterPagerAdapter.notifyDataSetChanged();
                            updatePosterIndicator();

                        }
                    } else if (data != null && requestCode == 102) {
                        if (images != null) {
                            partyImages.clear();
                            partyImages.addAll(images);
                            partyImageAdapter.notifyDataSetChanged();
                        }
                    } else if (data != null && requestCode == 103) {
                        if (images != null) {
                            shopImages.clear();
                            shopImages.addAll(images);
                            shopImageAdapter.notifyDataSetChanged();
                        }
                    }

                    break;
                // The map screen returns coordinates, address parts and a district code. The
                // display address removes the province, city and district prefixes from the place
                // name and rebuilds them separated by spaces.
                case 20022:
                    if (data == null) {
                        return;
                    }
                    // Missing extras default to 0 for both coordinates.
                    shopLat = data.getDoubleExtra("lat", 0);
                    shopLng  = data.getDoubleExtra("lon", 0);
                    String addressProvince = data.getStringExtra("addressProvice");
                    String addressCity = data.getStringExtra("addressCity");
                    String addressDistrict = data.getStringExtra("addressDistrict");
                    String addressName = data.getStringExtra("addressName");
                    String locationCode = data.getStringExtra("locationCode");
                    partyEntity.shopAddress = addressName;
                    partyEntity.shopLat = String.valueOf(shopLat);
                    partyEntity.shopLng = String.valueOf(shopLng);
                    partyEntity.shopDistrictCode = locationCode;
                    // Example: province "Guangdong", city "Shenzhen", district "Nanshan" and name
                    // "GuangdongShenzhenNanshanTech Park". Stripping leaves "Tech Park", and the
                    // result is "Guangdong Shenzhen NanshanTech Park".
                    String addressJoin = "";
                    String address = "";
                    // The city and district are stripped even when the name does not start with
                    // the province.
                    if(addressName.startsWith(addressProvince)){
                        address = addressName.substring(addressProvince.length());
                    }else {
                        address = addressName;
                    }

                    if(address.startsWith(addressCity)){
                        address = address.substring(addressCity.length());
                    }

                    if(address.startsWith(addressDistrict)){
                        address = address.substring(addressDistrict.length());
                    }

                    // The joined parts get no space before the remaining street text.
                    addressJoin = joinAddress(addressProvince,addressCity, addressDistrict) + address;
                    shopAddressText.setText(addressJoin);
                    // Overwrites the raw place name set above, so the entity sends the text the
                    // user sees.
                    partyEntity.shopAddress = shopAddressText.getText().toString();
                    break;
                // Clears the chosen location on the map screen's other result code and restores
                // the placeholder.
                case 20023:
                    shopLat = 0;
                    shopLng = 0;
                    shopAddressText.setText("");
                    shopAddressText.setHint("请选择地点");
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * When province and city are equal, the name is written once: "Beijing", "Beijing",
     * "Dongcheng" gives "Beijing Dongcheng".
     */
    public String joinAddress(String province,String city,String area){
        if (province.equals(city)){
            return city + " " +area;
        }else {
            return province + " " +city + " " +area;
        }
    }
    /**
     * 选择图片 1 活动详情；2 奖品图片；3 商家介绍；4 二维码
     */
    private void pickImage(View v,String pickType) {
        // Every pick type reuses the same capture file, so a new pick overwrites the previous
        // capture.
        qrcodeFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera", "qrcode.jpg");
        // The prize image ("2") passes false as the fifth argument, while the other types pass
        // true.
        if (pickType.equals("2")) {
            photoPicker.show(v, qrcodeFile, 1, false, false,null);
        } else {
            photoPicker.show(v, qrcodeFile, 1, false, true,null);
        }
        // The callback is replaced on each call, so results go to the pick type of the most recent
        // tap.
        photoPicker.setCallback(new PhotoPicker.PhotoPickerCallback() {
            @Override
            public void onPhotoResult(String imagePath, String message) {
                if (!CommonUtils.isNullOrEmpty(imagePath)) {
                    ImageItem item = new ImageItem();
                    item.path = imagePath;
                    // Detail and shop images are appended before their upload starts; the upload
                    // callback writes the url into the last list item.
                    if (pickType.equals("1")) {
                        dismissLoading();
                        partyImages.add(item);
                        uploadImage(imagePath, 2);
                    } else if (pickType.equals("2")) {
                        uploadedImagePath = imagePath;
                        uploadImage(uploadedImagePath,3);
                    }else if (pickType.equals("3")) {
                        dismissLoading();
                        shopImages.add(item);
                        uploadImage(imagePath,4);
                    }else if (pickType.equals("4")) {
                        shopQrPath = imagePath;
                        uploadImage(imagePath,5);
                    }
                }else{
                    dismissLoading();
                    showToast(message, Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onPhotosResult(ArrayList<String> imagePaths, String message) {
                // Only the first returned path is used; a missing or empty path just clears the
                // loading state.
                if (imagePaths != null && imagePaths.size() > 0) {
                    String imgPath = imagePaths.get(0);
                    if (imgPath != null && !"".equals(imgPath)) {
                        ImageItem item = new ImageItem();
                        item.path = imgPath;
                        if (pickType.equals("1")) {
                            dismissLoading();
                            partyImages.add(item);
                            uploadImage(imgPath, 2);
                            partyImageAdapter.notifyDataSetChanged();
                        } else if (pickType.equals("2")) {
                            uploadedImagePath = imgPath;
                            uploadImage(uploadedImagePath,3);
                        }else if (pickType.equals("3")) {
                            dismissLoading();
                            shopImages.add(item);
                            uploadImage(imgPath,4);
                        }else if (pickType.equals("4")) {
                            shopQrPath = imgPath;
                            uploadImage(imgPath,5);
                        }
                    } else {
                        dismissLoading();
                    }
                }else{
                    dismissLoading();
                }
                if (!CommonUtils.isNullOrEmpty(message)) {
                    showToast(message, Toast.LENGTH_SHORT);
                }

            }

            public void onPickCancel() {

            }
        });
    }

    /**
     * Hides the keyboard and shows the date-time popup at the bottom. The viewId is passed through
     * so onTimePicked knows which field the pick is for.
     */
    private void showTimePicker(int viewId, boolean largeInterval, String endTime) {
        DialogUtil.hideSoftInput(this);

        // The popup receives endTime, which is empty for the draw time.
        DateTimePickerPopup timePickerPop = new DateTimePickerPopup(this, v -> onTimePicked(viewId, v), endTime);
        timePickerPop.setTitle("请选择开奖时间");
        timePickerPop.setRangeMode(largeInterval);
        timePickerPop.getBackground().setAlpha(0);
        timePickerPop.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Only the confirm button counts; the picked time arrives as the clicked view's tag in
     * "yyyy-MM-dd HH:mm".
     */
    private void onTimePicked(int viewId, View v) {
        if (v.getId() == R.id.btn_datetime_sure) {
            String time = (String) v.getTag();
            if(viewId == R.id.start_time_tv){
                //开奖时间
                String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
                // Empty picks are ignored. A pick that fails the same now-comparison as
                // submitParty is rejected with a toast and leaves openDate unchanged.
                if(!StringUtils.isEmpty(time)){
                    if (CommonUtils.isDateAfter(time, currentTime, "yyyy-MM-dd HH:mm")) {
                        showToast("开奖时间不能小于当前时间", Toast.LENGTH_SHORT);
                    }else{
                        try {
                            lotteryWayTimeText.setText(time);
                            partyEntity.openDate = time;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }
    /*
        上传图片 1 海报图片；2 活动详情；3 奖品图片；4 商家介绍；5 二维码
     */

    public void uploadImage(String path ,int operation ){

        // Reads the file at path into Base64 and uploads it with the path. The callback routes the
        // returned server path by operation: 1 posters, 2 details, 3 prize, 4 shop intro, 5 QR
        // code.
        String imageBase = FileBase64Util.encodeFileToBase64(path);
        new ImageUploadService().upload(path, imageBase, new GenericCallback<UpLoadImageEntity>() {
            @Override
            public void onComplete() {
                showLoading(false);
            }

            @Override
            public void onError(ResultErrorEntity error) {
                dismissLoading();
                showError(error);
            }

            @Override
            public void onMessage(String message) {
                dismissLoading();
                showToastMessage(getString(R.string.send_error_later));
            }

            @Override
            public void onSuccess(UpLoadImageEntity fileArray) {
                dismissLoading();
                ImageItem item = new ImageItem();
                // The item created above this branch is not used by any branch.
                if (operation == 1) {
                    // The uploaded url goes to the poster picked from this path.
                    for (ImageItem poster : posterImages) {
                        // Poster urls are matched by local path, so uploads finishing in any order
                        // reach the right poster. If the same file was picked twice, every poster
                        // with that path gets the url.
                        if (path.equals(poster.path)) {
                            poster.url = fileArray.path;
                        }
                    }
                    imageGridAdapter.setImages(posterImages);
                    posterPagerAdapter.notifyDataSetChanged();
                    updatePosterIndicator();
                }else if (operation == 2) {
                    // Writes to the last detail item, which pickImage appended just before
                    // starting this upload.
                    partyImages.get(partyImages.size()-1).url = fileArray.path;
                    partyImageAdapter.notifyDataSetChanged();
                } else if (operation == 3) {
                    // The preview loads from the local path while the server path is what
                    // submitParty sends.
                    awardsImageUpload.path = uploadedImagePath;
                    awardsImageUpload.url = fileArray.path;
                    awardsHint.setText("修改");
                    ImageLoader.loadUrl(CreationLotteryPartyActivity.this, uploadedImagePath, awardsImage);
                } else if (operation == 4) {
                    shopImages.get(shopImages.size()-1).url = fileArray.path;
                    shopImageAdapter.notifyDataSetChanged();
                } else if (operation == 5) {
                    // Records both the server path sent as shopQrCode and the local path shown in
                    // the image view.
                    shopQrUpload.url = fileArray.path;
                    shopQrUpload.path = shopQrPath;
                    shopQrImage.setVisibility(View.VISIBLE);
                    qrcodeHint.setText("修改");
                    ImageLoader.loadUrl(CreationLotteryPartyActivity.this, shopQrPath, shopQrImage);
                }
            }
        });
    }

    /**
     * Fetches the default template for mode "1". Errors and messages are ignored, which leaves an
     * empty form.
     */
    public void loadTemplate() {
        new PartyTemplateRequest().fetch(new GenericCallback<CreationPartyEntity>(){

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity error) {

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onSuccess(CreationPartyEntity data) {
                // The template entity becomes the working entity, and its display flags are set
                // before the shop section is filled.
                partyEntity = data;
                partyEntity.className = "prize000"; // 抽奖数据源
                partyEntity.isShowShopInfo = "1";
                partyEntity.isShowContent = "1";
                partyEntity.isAllowShare = "1";
                partyEntity.isAllowHelp = "0";
                // Only the shop section is copied into the views; the other fields start empty.
                fillShopInfo();
            }
        });
    }

    /**
     * Copies the shop fields into the views and blanks the entity's QR code, so a template's QR
     * image is not carried over.
     */
    public void fillShopInfo(){
        try {
            //商家信息
            shopNameEdit.setText(partyEntity.shopName);
            shopPhoneEdit.setText(partyEntity.shopMobile);
            if (CommonUtils.isNotBlank(partyEntity.shopWechat)){
                shopWechatEdit.setText(partyEntity.shopWechat);
            }
            // Blanked before any save, so only a QR code uploaded on this screen is sent.
            partyEntity.shopQrCode = "";
            if (CommonUtils.isNotBlank(partyEntity.shopDesc)){
                shopIntroEdit.setText(partyEntity.shopDesc);
            }

            // Stored images come as a JSON array of server paths. Each becomes an item whose url
            // is the stored path and whose display path has ApiConfig.emptyDefault prefixed.
            if (CommonUtils.isNotBlank(partyEntity.shopImages)) {
                JSONArray shopArray = new JSONArray(partyEntity.shopImages);
                for (int j = 0; j < shopArray.length(); j ++) {
                    ImageItem item = new ImageItem();
                    item.url = shopArray.getString(j);
                    item.path = ApiConfig.emptyDefault + shopArray.getString(j);
                    shopImages.add(item);
                }
                shopImageAdapter.notifyDataSetChanged();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field default applies only until initViews picks the code based on openType.
     */
    private String activityTypeCode = "2204";
    // 加载营销类内容信息
    public void loadParty(String promotionId) {

        // Loads an existing event for modes "2" to "5"; errors are shown and messages ignored.
        new CreationPartyRequest(activityTypeCode).loadCreationParty(promotionId, new GenericCallback<CreationPartyEntity>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ResultErrorEntity error) {
                showError(error);
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onSuccess(CreationPartyEntity data) {
                // Replaces the working entity before filling the views, so fillPartyInfo reads
                // only loaded data.
                partyEntity = data;
                fillPartyInfo();

            }
        });
    }
    /**
     * joinState comes from the loaded entity's join value; anything but "0" locks the prize and
     * draw fields in edit mode. shopQrPath holds the QR image's local path or stored url.
     */
    private String joinState = "0", shopQrPath = "";
    /**
     * Zero means no location chosen; both are passed to the map screen as its start point.
     */
    private double shopLat=0,shopLng=0;

    // 显示已加载的活动信息

    public void fillPartyInfo(){

        // Copies a loaded event into the form. Copy modes "3" and "5" clear the draw time or head
        // count, so the user must set a new one. All parsing is inside one try, so the first
        // failure stops the remaining fields.
        try {
            if (CommonUtils.isNotBlank(partyEntity.carouselImages)) {
                JSONArray carouselArray = new JSONArray(partyEntity.carouselImages);
                for (int i = 0; i < carouselArray.length(); i ++) {
                    ImageItem item = new ImageItem();
                    item.url = carouselArray.getString(i);
                    // Loaded posters get the same url and display path split as shop images, so
                    // they count as already uploaded.
                    item.path = ApiConfig.emptyDefault + carouselArray.getString(i);
                    posterImages.add(item);
                }
            }

            // The poster views are refreshed only when the event has posters; an empty array
            // leaves the empty-state button showing.
            if(posterImages.size()>0){
                addImageView.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
                imageGridAdapter.setImages(posterImages);
                rebuildPosterDots();
                posterPagerAdapter.notifyDataSetChanged();
                updatePosterIndicator();
            }

            // Read before the lock decision below.
            joinState = partyEntity.join;
            titleEdit.setText(partyEntity.title);
            if(partyEntity.openWay.equals("1")){
                // 时间自动开奖
                openWay = 1;
                // Copies drop the stored draw time, so submitParty requires a new one.
                if (openType.equals("3") || openType.equals("5")){
                    partyEntity.openDate = "";
                }else {
                    lotteryWayText.setText(openWayOptions.get(0).object_desc);
                    lotteryWayTimeText.setText(partyEntity.openDate);
                    lotteryPersonLayout.setVisibility(View.GONE);
                    lotteryWayTimeLayout.setVisibility(View.VISIBLE);
                }
            }else {
                // 人满自动开奖
                openWay = 2;
                lotteryWayText.setText(openWayOptions.get(1).object_desc);
                lotteryPersonLayout.setVisibility(View.VISIBLE);
                // Copies also drop the stored head count.
                if (openType.equals("3") || openType.equals("5")){
                    lotteryPersonEdit.setText("");
                    lotteryPersonText.setText("");
                }else {
                    lotteryPersonEdit.setText(partyEntity.openLimit);
                    lotteryPersonText.setText(partyEntity.openLimit);
                }
                lotteryWayTimeLayout.setVisibility(View.GONE);
            }

            // Reads the first prize. An empty prize list throws here, and the catch skips
            // everything after it.
            uploadedImagePath = partyEntity.prizeList.get(0).image;
            awardsImageUpload.path = ApiConfig.emptyDefault + uploadedImagePath;
            awardsImageUpload.url = uploadedImagePath;
            awardsHint.setText("修改");
            ImageLoader.loadUrl(this,awardsImageUpload.path,awardsImage);
            // Any stored delivery value other than "1" is shown as the contact-merchant option.
            if (partyEntity.prizeList.get(0).sendWay.equals("1")) {
                sendWay = 1;
                provideTypeText.setText(sendWayOptions.get(0).object_desc);
            }else {
                sendWay = 3;
                provideTypeText.setText(sendWayOptions.get(1).object_desc);
            }

            // Setting the switch fires its listener, which writes isAllowHelp back to the entity
            // with the same value.
            if(partyEntity.isAllowHelp.equals("0")){
                friendHelpSwitch.setChecked(false);
            }else {
                friendHelpSwitch.setChecked(true);
            }

            // Under the lock, read-only text views replace the prize and head-count editors. The
            // help switch is disabled, and its row is enabled so a tap shows the locked toast.
            if (!joinState.equals("0") && openType.equals("2")){
                awardsNumText.setVisibility(View.VISIBLE);
                awardsNumEdit.setVisibility(View.GONE);
                awardsNameEdit.setVisibility(View.GONE);
                awardsNameText.setVisibility(View.VISIBLE);
                lotteryPersonText.setVisibility(View.VISIBLE);
                lotteryPersonEdit.setVisibility(View.GONE);
                friendHelpSwitch.setEnabled(false);
                // Enabling the row is what lets its click reach onClick.
                friendLayout.setEnabled(true);
            }else {
                awardsNumText.setVisibility(View.GONE);
                awardsNumEdit.setVisibility(View.VISIBLE);
                awardsNameEdit.setVisibility(View.VISIBLE);
                awardsNameText.setVisibility(View.GONE);
                lotteryPersonText.setVisibility(View.GONE);
                lotteryPersonEdit.setVisibility(View.VISIBLE);
                friendHelpSwitch.setEnabled(true);
                friendLayout.setEnabled(false);
            }
            // Both the editor and the text view get each value, so whichever is visible shows it;
            // setting the count text also runs the 100000 cap watcher.
            awardsNumText.setText(partyEntity.prizeList.get(0).totalNum);
            awardsNumEdit.setText(partyEntity.prizeList.get(0).totalNum);
            awardsNameEdit.setText(partyEntity.prizeList.get(0).name);
            awardsNameText.setText(partyEntity.prizeList.get(0).name);
            partyEdit.setText(partyEntity.proContent);

            if (CommonUtils.isNotBlank(partyEntity.proImages)) {
                JSONArray proArray = new JSONArray(partyEntity.proImages);
                for (int i = 0; i < proArray.length(); i ++) {
                    ImageItem item = new ImageItem();
                    item.url = proArray.getString(i);
                    item.path = ApiConfig.emptyDefault + proArray.getString(i);
                    partyImages.add(item);
                }
                partyImageAdapter.notifyDataSetChanged();
            }
            // Mode "5" keeps the default sign-up fields and leaves the shop section empty instead
            // of copying them from the source.
            if (!openType.equals("5")){
                joinOptions.clear();
                joinOptions.addAll(partyEntity.propertyList);
                joinOptionAdapter.notifyDataSetChanged();
                shopNameEdit.setText(partyEntity.shopName);
                shopPhoneEdit.setText(partyEntity.shopMobile);

                if (partyEntity.isShowShopInfo.equals("0")) {
                    shopInfoSwitch.setChecked(false);
                    shopInfoLayout.setVisibility(View.GONE);

                }else {
                    shopInfoSwitch.setChecked(true);
                    shopInfoLayout.setVisibility(View.VISIBLE);
                    // Coordinates are parsed only when an address exists; a malformed number
                    // throws and stops the rest of the fill.
                    if (CommonUtils.isNotBlank(partyEntity.shopAddress)) {
                        shopAddressText.setText(partyEntity.shopAddress);
                        if(CommonUtils.isNotBlank(partyEntity.shopLat)){
                            shopLat = Double.parseDouble(partyEntity.shopLat);
                        }
                        if(CommonUtils.isNotBlank(partyEntity.shopLng)){
                            shopLng = Double.parseDouble(partyEntity.shopLng);
                        }
                    }

                    if (CommonUtils.isNotBlank(partyEntity.shopWechat)){
                        shopWechatEdit.setText(partyEntity.shopWechat);
                    }

                    // A stored QR code is shown and kept as already uploaded, so submitParty sends
                    // it unchanged.
                    if (CommonUtils.isNotBlank(partyEntity.shopQrCode)) {
                        shopQrImage.setVisibility(View.VISIBLE);
                        shopQrPath = partyEntity.shopQrCode;
                        shopQrUpload.url = shopQrPath;
                        shopQrUpload.path = ApiConfig.emptyDefault + shopQrPath;
                        qrcodeHint.setText("修改");
                        ImageLoader.loadUrl(this, shopQrUpload.path, shopQrImage);
                    }

                    if (CommonUtils.isNotBlank(partyEntity.shopDesc)){
                        shopIntroEdit.setText(partyEntity.shopDesc);
                    }

                    if (CommonUtils.isNotBlank(partyEntity.shopImages)) {
                        JSONArray shopArray = new JSONArray(partyEntity.shopImages);
                        for (int j = 0; j < shopArray.length(); j ++) {
                            ImageItem item = new ImageItem();
                            item.url = shopArray.getString(j);
                            item.path = ApiConfig.emptyDefault + shopArray.getString(j);
                            shopImages.add(item);
                        }
                        shopImageAdapter.notifyDataSetChanged();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while filling leaves the remaining fields at their previous state
            // without telling the user.
            e.printStackTrace();
        }

    }
   //下面属于页面退出点击事件

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same save prompt as the title bar back.
        onExitConfirm();
    }

    /**
     * Title-bar back uses the same save prompt.
     */
    @Override
    protected void onBackTitleAction() {
        onExitConfirm();
    }

    /**
     * Modes "2" and "4" always ask whether to save. Other modes ask only if some field has
     * content, and otherwise finish straight away.
     */
    public void onExitConfirm() {
        if (openType.equals("2") || openType.equals("4")) {
            // Saving from here sends isPreview "1" with submitMode "2", which makes saveParty open
            // the main screen's marketing tab and finish. If a check in submitParty fails, the
            // screen stays open with a toast.
            DialogUtil.showNoTitleTwoButtonDialog(this, "活动内容已修改，是否保存？", "保存", "不了", v -> {
                submitMode = "2";
                partyEntity.isPreview = "1"; //保存
                submitParty();
            }, v -> onBackClicked(v));
        } else  {
            String title = titleEdit.getText().toString().trim();
            String party = partyEdit.getText().toString().trim();
            String personNum = lotteryPersonEdit.getText().toString().trim();
            String awardsName = awardsNameEdit.getText().toString().trim();
            String awardsNum = awardsNumEdit.getText().toString().trim();

            // Any poster, text, draw time, detail image, head count or prize field counts as
            // unsaved content.
            if (posterImages.size() > 0 || CommonUtils.isNotBlank(title) || CommonUtils.isNotBlank(partyEntity.openDate) || CommonUtils.isNotBlank(partyEntity.proAddress)
                    || CommonUtils.isNotBlank(party)|| partyImages.size() > 0 || CommonUtils.isNotBlank(personNum) || CommonUtils.isNotBlank(awardsNum) || CommonUtils.isNotBlank(awardsName)){
                DialogUtil.showNoTitleTwoButtonDialog(this, "活动还没保存，是否进行保存？", "保存", "不了", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitMode = "2";
                        partyEntity.isPreview = "1"; //保存
                        submitParty();
                    }
                }, v -> onSkipClicked(v));
            }else {
                // Nothing was entered, so the screen closes without a prompt.
                finishWithAnim();
            }
        }
    }

    /**
     * "1" for the publish and preview buttons, "2" for the exit dialog's save. saveParty reads it
     * only when isPreview is "1".
     */
    private String submitMode="1";

    /**
     * Declining to save closes the screen without submitting.
     */
    private void onBackClicked(View v) {
        finishWithAnim();
    }

    /**
     * Declining to save a new event closes the screen.
     */
    private void onSkipClicked(View v) {
        finishWithAnim();
    }

    /**
     * The camera path needs both camera and storage permission. With them, it opens the image grid
     * in capture mode with the remaining slot limit; without them, it requests them with code 101.
     */
    private void openCameraOrGallery() {
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 101 here is a permission request, separate from the activity request code
        // 101 used for the poster preview.
        if (CommonUtils.hasPermissions(this, perms)) {
            //设置剩余可选数量
            imagePicker.setSelectLimit(maxImageCount - posterImages.size());
            Intent intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("TAKE", true);
            startActivityForResult(intent, 100);
        } else {
            CommonUtils.requestPermissions(this, 101, perms);
        }
    }

    /**
     * Code 101 with results looks only at the first grant, camera, and on success opens capture
     * mode with request 100. All other permission results, including 101 with an empty results
     * array, go to the PhotoPicker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 这里已经拒绝
                ToastUtils.showToast(this, "权限被禁止，无法打开相机");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, ImageGridActivity.class);
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, 100);
            }
        }else if(photoPicker != null) {
            // Lets the PhotoPicker finish the permission requests it started itself.
            photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


 }
