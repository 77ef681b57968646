/*
 * Lets the user build or edit a form as an ordered list of element rows, which are held in
 * elementList and drawn by one CommonElementAdapter shared by two RecyclerViews. The intent extras
 * isNew, promotionId36 and type decide which layout shows, which module code the detail request
 * uses, and whether submitting goes to SaveFormApi or PublishFormApi. Rows are edited in other
 * activities started for a result: editPosition records which row the returned data applies to,
 * and onActivityResult dispatches on the result code. An image goes from the grid or a download,
 * through cropping, into compressImage (local JPEG) and then uploadImage, which writes the server
 * path into a row. The title bar buttons and Back end in submitForm or handleBack, and handleBack
 * asks before leaving whenever isEdited is "1".
 */
package com.belnevex.pro.hudongba.activity.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.CommonElementAdapter;
import app.api.service.adapter.ElementTypeAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request.FormDetailApi;
import app.api.service.request.FormPopApi;
import app.api.service.request.PublishFormApi;
import app.api.service.request.SaveFormApi;
import app.api.service.request2.ImageUploadService;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import app.api.service.entity.CommonElementListEntity;
import app.api.service.entity.CreationFormEntity;
import app.api.service.entity.FormPopEntity;
import app.api.service.entity.OptionEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.ShareSettingEntity;
import app.api.service.entity.UpLoadImageEntity;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.MainActivity;
import com.belnevex.pro.hudongba.activity.form.EditOtherTextFormActivity;
import com.belnevex.pro.hudongba.activity.form.EditRichTextFormActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.MoreSettingsActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.AppConfig;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.StatisticsUtils;
import com.belnevex.pro.hudongba.utils.BitmapUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.view.MaxLengthEditText;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.GlideImageLoader;
import com.belnevex.pro.hudongba.view.sortlistview.ScrollGridView;
import com.belnevex.pro.hudongba.view.uiview.ClearEditText;
import com.belnevex.pro.hudongba.view.uiview.LoadingLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageCrop3Activity;
import com.lzy.imagepicker.ui.ImageGrid3Activity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建表单
 * */
public class CreationFormPartyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this at the start of initViews and used as the Context inside the anonymous
     * callbacks, where this would mean the callback.
     */
    private Activity activity;
    // 表单Id
    private String promotionId = "";
    // 修改标识
    private String isNew = "";
    // 图片选择器
    private ImagePicker imagePicker;
    // 标题
    private ClearEditText titleInputEdit;
    // 背景颜色
    private ClearEditText bgColorEdit;
    // 背景2颜色
    private ClearEditText bg2ColorEdit;
    // 背景2图片
    private ClearEditText bg2ImageEdit;
    // 背景透明度
    private ClearEditText bgOpacityEdit;
    /**
     * Gets formEntity.bgColor as its background once the detail loads, when Color.parseColor
     * accepts the string.
     */
    private FrameLayout backgroundLayout;
    /**
     * Filled by loadElementTypes with a grid of the element types FormPopApi returns.
     */
    private ScrollGridView fieldGrid;
    // 预览, 添加
    private TextView previewButton;
    /**
     * Tapping it opens the add popup in its "insert at index 0" mode.
     */
    private ImageView addImageView;
    /**
     * Its hit-rect height is used as the popup height when onAddClick decides whether the popup
     * fits below the tapped button.
     */
    private LinearLayout parentLayout;

    /**
     * Shown for new forms and for type "6". formRecyclerView is shown in all other cases. Both use
     * the same adapter, so only the visible one matters.
     */
    private RecyclerView newRecyclerView;
    private RecyclerView formRecyclerView;

    /**
     * Starts as an empty entity and is replaced when loadElementTypes succeeds. The add popup
     * shows whatever this holds when it opens.
     */
    private FormPopEntity formPopEntity;
    /**
     * Built over elementList. This class also reads and changes elementList directly between
     * adapter calls, so the two must stay in step.
     */
    private CommonElementAdapter adapter;

    // 保存所有item
    private List<CommonElementListEntity> elementList;

    // 标记是否是模板编辑器, 0 = false, 1 = true
    private String isTemplateMode = "0";

    // 表单类型
    private String formType = "";
    // 模块号
    private String moduleCode = "";

    /**
     * Background settings section. It is visible only for new forms that are not type "6".
     */
    private LinearLayout newLayout;
    /**
     * "1" for publish and preview. The save choice in the back dialog sets "2", which makes
     * saveForm's success go to the saved toast and MainActivity instead of settings or preview.
     */
    private String needShare = "1";
    // 正在编辑第几个
    private int editPosition;
    // 表单实体
    private CreationFormEntity formEntity;
    // 0发布, 1预览
    private String isPreview = "0";

    /**
     * Visible only when isNew is "1" or the type is "6". It is hidden when an existing form is
     * edited.
     */
    private NestedScrollView formScrollView;
    /**
     * Visible only for type "6" and holds titleEdit, whose text becomes the form title in template
     * mode.
     */
    private LinearLayout customLayout;
    /**
     * Capped at 30 characters. submitForm reads it as formEntity.title, and handleBack compares it
     * with the loaded title.
     */
    private MaxLengthEditText titleEdit;
    /**
     * Its status is set by loadFormDetail's callbacks. Its retry listener calls loadFormDetail
     * again.
     */
    private LoadingLayout loadingLayout;

    private String pendingMessage = "";

    // 表单是否有编辑
    private String isEdited = "0";
    /**
     * Absolute path of the last JPEG written by compressImage or downloadAndCrop.
     */
    private String savedImagePath = "";

    /**
     * initViews must run first because it reads formType from the intent, and the detail check
     * below depends on it. Types "1" to "5" load an existing form. Type "6" is seeded locally by
     * addTemplateElements. The element type list is fetched in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_form_party);

        initViews();
        initImagePicker();

        if (formType.equals("1") || formType.equals("2") || formType.equals("3") || formType.equals("4") || formType.equals("5")) {
            loadFormDetail();
        }

        loadElementTypes();
    }

    private void initViews() {
        activity = this;
        formEntity = new CreationFormEntity();

        // Only isNew and type are guarded by hasExtra. Their "" defaults stay in place when those
        // extras are absent.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("isNew")) {
                isNew = intent.getStringExtra("isNew");
            }
            promotionId = intent.getStringExtra("promotionId36");
            if (intent.hasExtra("type")) {
                formType = intent.getStringExtra("type");
            }
        }

        // Picks the module code passed to FormDetailApi. For example, type "5" gives "2310" and
        // type "2" gives "2204".
        if (formType.equals("1") || formType.equals("5")) {
            moduleCode = "2310";
        } else {
            moduleCode = "2204";
        }

        formPopEntity = new FormPopEntity();
        elementList = new ArrayList<>();

        // Gives the title bar its buttons. The skip button's text is set again below depending on
        // the type.
        initTitleBar("", "\u53d1\u5e03", "6");

        customLayout = findViewById(R.id.custom_layout);
        titleEdit = findViewById(R.id.custom_title);
        // The tip is set through a static method before setMaxLength, so it is in place when the
        // 30-character limit is applied.
        MaxLengthEditText.setToastTip("\u4e3b\u9898\u4e0d\u53ef\u8d85\u8fc730\u4e2a\u5b57");// 主题提示

        titleEdit.setMaxLength(30, activity);

        formScrollView = findViewById(R.id.new_formscr);
        loadingLayout = findViewById(R.id.layout_loading);

        findViewById(R.id.layout_title_bar_back).setOnClickListener(this);

        previewButton = findViewById(R.id.preview);
        previewButton.setOnClickListener(this);

        backgroundLayout = findViewById(R.id.background_layout);

        TextView nextTextView = findViewById(R.id.btn_title_bar_skip);
        newLayout = findViewById(R.id.new_layout);

        nextTextView.setOnClickListener(this);

        // Type "2" edits a published form: the right button saves and preview is hidden. Every
        // other type publishes and can preview.
        if (formType.equals("2")) {
            // 编辑表单
            nextTextView.setText("\u4fdd\u5b58");
            previewButton.setVisibility(View.GONE);
        } else {
            // 发布表单
            nextTextView.setText("\u53d1\u5e03");
            previewButton.setVisibility(View.VISIBLE);
        }

        titleInputEdit = findViewById(R.id.title_et);
        bgColorEdit = findViewById(R.id.bgcolor);
        bg2ColorEdit = findViewById(R.id.bg2color);
        bg2ImageEdit = findViewById(R.id.bg2Image);
        bgOpacityEdit = findViewById(R.id.bgOpacity);

        addImageView = findViewById(R.id.add_iv);
        addImageView.setOnClickListener(this);

        formRecyclerView = findViewById(R.id.form_recy);
        formRecyclerView.setHasFixedSize(true);

        newRecyclerView = findViewById(R.id.new_recy);
        newRecyclerView.setHasFixedSize(true);
        newRecyclerView.setNestedScrollingEnabled(false);

        // New forms and type "6" show the scroll view with newRecyclerView. Editing an existing
        // form shows formRecyclerView alone.
        if (isNew.equals("1") || formType.equals("6")) {
            // 新表单
            if (formType.equals("6")) {
                // 定制表单
                customLayout.setVisibility(View.VISIBLE);
                newLayout.setVisibility(View.GONE);
            } else {
                // 背景
                newLayout.setVisibility(View.VISIBLE);
                customLayout.setVisibility(View.GONE);
            }

            formScrollView.setVisibility(View.VISIBLE);

            // 条目
            newRecyclerView.setVisibility(View.VISIBLE);
            formRecyclerView.setVisibility(View.GONE);
        } else {
            newRecyclerView.setVisibility(View.GONE);
            formRecyclerView.setVisibility(View.VISIBLE);
            formScrollView.setVisibility(View.GONE);
        }

        // Turning off change animations lets the frequent notifyItemChanged calls (used to move
        // the isShow marker) rebind rows without a cross-fade.
        RecyclerView.ItemAnimator animator = formRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        formRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        newRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // One adapter instance serves both lists, so rows added or removed through it appear in
        // whichever list is visible.
        adapter = new CommonElementAdapter(elementList, activity);

        formRecyclerView.setAdapter(adapter);
        newRecyclerView.setAdapter(adapter);

        // Type "6" starts with four default rows and marks template mode. submitForm and
        // handleBack later check isTemplateMode.
        if (formType.equals("6")) {
            addTemplateElements();
            isTemplateMode = "1";
        }

        // Must come after the adapter is created, because every listener is registered on it.
        setListeners();

        // These lookups come after setListeners because they are only read later, inside callbacks
        // (loadElementTypes' success and onAddClick).
        fieldGrid = findViewById(R.id.field_grid);
        parentLayout = findViewById(R.id.ll_parent);
    }

    private void setListeners() {
        // 点击页面加载失败, 重新加载
        loadingLayout.setOnRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                loadFormDetail();
            }
        });
        // 表单元素文本Item点击监听事件
        adapter.setOnItemClickListener(new CommonElementAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, List<CommonElementListEntity> data) {
                // Exceptions are caught and printed, so a bad position or a missing isShow value
                // is ignored instead of crashing.
                try {
                    DialogUtil.hideSoftInput(activity);
                    // 如果有显示下角标的, 都隐藏, 只让被点击的显示下角标
                    for (int i = 0; i < elementList.size(); i++) {
                        // Every row currently marked "1" is refreshed and cleared, so at most the
                        // tapped row keeps the marker afterwards.
                        if (elementList.get(i).isShow.equals("1")) {
                            adapter.notifyItemChanged(i);
                            elementList.get(i).isShow = "0";
                        }
                    }
                    elementList.get(position).isShow = "1";
                    adapter.notifyItemChanged(position);
                    // Tapping a type "12" row also opens the plain text editor. Its 20202 result
                    // replaces the row at editPosition.
                    if (data.get(position).type.equals("12")) {
                        // A tap rejected as too fast still moves the marker, but it does not open
                        // the editor.
                        if (CommonUtils.isFastClick()) {
                            return;
                        }
                        Intent intent = new Intent(CreationFormPartyActivity.this, EditOtherTextFormActivity.class);
                        intent.putExtra("commonElementListEntity", data.get(position));
                        intent.putExtra("isNew", isNew);
                        startActivityForResult(intent, 10201);
                        enterWithAnim();
                        editPosition = position;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.setOnAddClickListener(new CommonElementAdapter.OnAddClickListener() {
            @Override
            public void onAddClick(View view, int position, LinearLayout contentLayout, ImageView addButton, List<CommonElementListEntity> data) {
                // 位移量
                Rect offsetViewBounds = new Rect();
                // Compares the space below the button with the popup height. Example: a 1920 px
                // display, button top at 1700 and popup height 400 give 1920 - 1700 - 70 = 150 <
                // 400, so the popup opens above at 1700 - 29dp - 400 with arrow "2". Otherwise it
                // opens 2dp below the top with arrow "1".
                addButton.getGlobalVisibleRect(offsetViewBounds);
                Rect boundsLayout = new Rect();
                parentLayout.getHitRect(boundsLayout);
                int dialogHeight = boundsLayout.bottom - boundsLayout.top;
                if (getWindowManager().getDefaultDisplay().getHeight() - offsetViewBounds.top - 70 < dialogHeight) {
                    showAddElementDialog(offsetViewBounds.top - CommonUtils.dpToPx(activity, 29f) - dialogHeight, "2", position, "1");
                } else {
                    showAddElementDialog(offsetViewBounds.top + CommonUtils.dpToPx(activity, 2f), "1", position, "1");
                }
            }
        });
        adapter.setOnDeleteClickListener(new CommonElementAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(View view, int position, List<CommonElementListEntity> data) {
                // 如果有提交表单, 最低保留从1改为2
                int selection = 1;
                // Example: three rows, one of type "12", give selection 2, and 3 > 2 allows the
                // delete. Two rows where one is type "12" give 2 > 2 false, so the toast shows
                // instead.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).type.equals("12")) {
                        selection = 2;
                    }
                }
                if (elementList.size() > selection) {
                    // Only type "2" asks for confirmation before removing. Other types remove at
                    // once.
                    if (formType.equals("2")) {
                        // 编辑状态
                        DialogUtil2.showDefineDialog(activity, "\u786e\u5b9a\u5220\u9664\u6b64\u9879\uff1f", "\u5220\u9664\u540e,\u5df2\u6536\u96c6\u7684\u6570\u636e\u4e5f\u5c06\u88ab\u5220\u9664", "\u53d6\u6d88", "\u786e\u5b9a", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeElement(position);
                                DialogUtil2.dismissDialog();
                            }
                        });
                    } else {
                        removeElement(position);
                    }
                } else {
                    ToastUtils.showToast(activity, "\u81f3\u5c11\u4fdd\u7559\u4e00\u4e2a\u8868\u5355\u9009\u9879");
                }
            }
        });
        adapter.setOnElementClickListener(new CommonElementAdapter.OnElementClickListener() {
            @Override
            public void onElementClick(View view, int position, List<CommonElementListEntity> data) {
                // A tap rejected here leaves editPosition unchanged, because the assignment at the
                // end is skipped too.
                if (CommonUtils.isFastClick()) {
                    return;
                }

                if (data.get(position).type.equals("1")) {
                    // 富文本
                    isEdited = "1";
                    // rich_from "2" tells the editor this is an edit. Its 10202 result then
                    // replaces the row at editPosition instead of inserting one.
                    Intent intent = new Intent(CreationFormPartyActivity.this, EditRichTextFormActivity.class);
                    intent.putExtra("commonElementListEntity", data.get(position));
                    intent.putExtra("rich_from", "2");
                    startActivityForResult(intent, 10201);
                    enterWithAnim();
                } else if (data.get(position).type.equals("2")) {
                    // 图片
                    isEdited = "1";
                    // When imagePicker is null nothing opens, but editPosition is still updated
                    // below.
                    if (imagePicker != null) {
                        try {
                            // An image row with no name picks a new picture from the grid. A row
                            // with a name downloads that picture and goes straight to cropping.
                            // Names containing "http" are used as they are; others are prefixed
                            // with ApiConfig.emptyDefault.
                            if (CommonUtils.isBlank(data.get(position).name)) {
                                Intent intent = new Intent(activity, ImageGrid3Activity.class);
                                startActivityForResult(intent, 100);
                                enterWithAnim();
                                editPosition = position;
                            } else {
                                // 已有图片时下载后进入裁剪
                                CommonElementListEntity listEntity = data.get(position);
                                // Names without "http" are treated as paths relative to
                                // ApiConfig.emptyDefault. The downloaded file goes to crop, and
                                // the crop result comes back under request 100.
                                if (listEntity.name.contains("http")) {
                                    downloadAndCrop(activity, listEntity.name);
                                } else {
                                    downloadAndCrop(activity, ApiConfig.emptyDefault + listEntity.name);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // 文本
                    Intent intent = new Intent(CreationFormPartyActivity.this, EditOtherTextFormActivity.class);
                    // The current isEdited value is passed to the editor. The editor's 20202
                    // result copies its isEdit extra back into isEdited.
                    intent.putExtra("commonElementListEntity", data.get(position));
                    intent.putExtra("isNew", isNew);
                    intent.putExtra("isEdit", isEdited);
                    startActivityForResult(intent, 10201);
                    enterWithAnim();
                }
                // 记录第几个被编辑
                editPosition = position;
            }
        });
    }

    /**
     * Rows after the removed one are rebound so their position-based callbacks stay current.
     * Example: with five rows, removing index 2 leaves four, and rows 2 and 3 are refreshed.
     * Removing the last row skips this step because position equals the new size.
     */
    public void removeElement(int position) {
        adapter.removeItem(position);
        adapter.notifyItemRemoved(position);
        isEdited = "1";
        if (position != elementList.size()) {
            adapter.notifyItemRangeChanged(position, elementList.size() - position);
        }
    }

    /**
     * 弹出添加元素的Dialog
     *
     * @param offSet           向下偏移量
     * @param arrow            箭头位置
     * @param position         当前位置
     * @param inNeedInsertItem "1" -> 在当前位置之后插入新的条目, 其它 -> 插入到第一个位置
     */
    public void showAddElementDialog(int offSet, String arrow, final int position, final String inNeedInsertItem) {
        DialogUtil2.showElementPopup(activity, arrow, offSet, formPopEntity, new ElementTypeAdapter.OnTypeSelectListener() {
            @Override
            public void onTypeSelected(View view, int type, List<CommonElementListEntity> data) {
                // type is the index of the chosen entry in the popup's list. The element type code
                // is read from that entry.
                String nameFlag = data.get(type).type;
                if (nameFlag.equals("1")) {
                    // 富文本
                    Intent intent = new Intent(activity, EditRichTextFormActivity.class);
                    // A new rich text element starts empty. rich_from "1" makes the 10202 result
                    // insert a row at editPosition.
                    intent.putExtra("commonElementListEntity", new CommonElementListEntity("1", "", "", "1", "1"));
                    intent.putExtra("rich_from", "1");
                    startActivityForResult(intent, 10201);
                    if (inNeedInsertItem.equals("1")) {
                        editPosition = position + 1;
                    } else {
                        editPosition = 0;
                    }
                } else if (nameFlag.equals("2")) {
                    // 图片
                    Intent intent = new Intent(activity, ImageGrid3Activity.class);
                    // With mode "1", position 3 gives editPosition 4, the slot right after the
                    // tapped row. In the other mode the new image goes to index 0.
                    startActivityForResult(intent, 100);
                    enterWithAnim();
                    if (inNeedInsertItem.equals("1")) {
                        editPosition = position + 1;
                    } else {
                        editPosition = 0;
                    }
                } else {
                    // 其它类型
                    String itemHint = "";
                    // Type "8" gets a fixed hint. Every other type uses the placeholder the server
                    // sent with that element type.
                    if (data.get(type).type.equals("8")) {
                        itemHint = "\u8bf7\u8f93\u5165\u5185\u5bb9";
                    } else {
                        itemHint = data.get(type).placeholder;
                    }
                    if (inNeedInsertItem.equals("1")) {
                        // Inserts after the tapped row and moves the marker from the tapped row to
                        // the new one.
                        adapter.addItem(data.get(type).name, data.get(type).type, itemHint, "1", position + 1, data.get(type).isEdit, data.get(type).optionList);
                        elementList.get(position).isShow = "0";
                        elementList.get(position + 1).isShow = "1";
                    } else {
                        // The top insertion from the add button adds the row unmarked, at index 0.
                        adapter.addItem(data.get(type).name, data.get(type).type, itemHint, "0", 0, data.get(type).isEdit, data.get(type).optionList);
                    }
                    // 刷新适配器
                    adapter.notifyDataSetChanged();
                }
                // 滚动屏幕
                if (position == elementList.size() - 2) {
                    // Example: four rows, position 3, insert at 4 → five rows, and 3 == 5 - 2, so
                    // the list scrolls to the new last row. For rich text and image no row is
                    // added yet, so this compares against the old size.
                    formRecyclerView.setFocusable(true);
                    formRecyclerView.scrollToPosition(elementList.size() - 1);
                }
                // Any choice in the popup counts as an edit, so Back will ask whether to save.
                isEdited = "1";
            }
        });
    }

    /**
     * The RESULT_CODE_ITEMS branch also needs request code 100. Results from the two text editors
     * are taken from any request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode. RESULT_CODE_ITEMS comes from the image grid or
        // crop, 10202 from the rich text editor, and 20202 from the plain text editor. Both text
        // editors are started with request code 10201.
        switch (resultCode) {
            case ImagePicker.RESULT_CODE_ITEMS:
                // 图片选择或裁剪结果
                if (data == null) {
                    break;
                }
                // Both the grid picker and the crop screen are started with request 100, so both
                // come through here.
                if (requestCode == 100) {
                    // Loading stays visible until compressImage or uploadImage dismisses it on
                    // success or failure.
                    showLoading(false);
                    ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    String pic_from = "";

                    // pic_from is optional. When it is missing or blank, the choice between insert
                    // and replace falls to editPosition below.
                    if (data.hasExtra("pic_from")) {
                        pic_from = data.getStringExtra("pic_from");
                    }

                    // pic_from "1" always replaces a row's name (type "2"). Any other non-blank
                    // pic_from value leaves the result unused.
                    if (CommonUtils.isNotBlank(pic_from)) {
                        if ("1".equals(pic_from)) {
                            compressImage("2", imageItems);
                        }
                    } else {
                        // 添加, 修改图片
                        if (editPosition >= elementList.size() || CommonUtils.isNotBlank(elementList.get(editPosition).name)) {
                            // editPosition past the end, or a row that already has a name, uses
                            // type "1", which inserts a new image row at editPosition. A row with
                            // a blank name uses type "2", which writes the uploaded path into that
                            // row.
                            compressImage("1", imageItems);
                        } else {
                            compressImage("2", imageItems);
                        }
                    }

                    // 删除下载目录
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/hudongba/download");
                    // Runs as soon as compressImage has been called. compressImage saves its JPEG
                    // later, inside the Glide callback.
                    FileUtil.deleteFile(file);
                }
                break;
            case 10202:
                // 文本编辑器结果
                if (data == null) {
                    break;
                }
                try {
                    // The editor sends back the whole element, not just changed fields.
                    CommonElementListEntity listEntity = data.getParcelableExtra("commonElementListEntity");
                    if (data.hasExtra("rich_from")) {
                        // "1" means the row came from the add popup and is inserted at
                        // editPosition. Other values replace that row. Without a rich_from extra
                        // the list is only refreshed.
                        if (data.getStringExtra("rich_from").equals("1")) {
                            // 来自添加
                            ArrayList<OptionEntity> optionChoiceList = new ArrayList<>();
                            adapter.addItem(listEntity.name, listEntity.type, "", "1", editPosition, "1", optionChoiceList);
                            // 防止在添加框出现多个
                            for (int i = 0; i < elementList.size(); i++) {
                                if (elementList.get(i).isShow.equals("1")) {
                                    elementList.get(i).isShow = "0";
                                }
                            }
                            // The inserted row becomes the only one marked "1".
                            elementList.get(editPosition).isShow = "1";
                        } else {
                            // 来自编辑
                            elementList.set(editPosition, listEntity);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // editPosition goes back to 0 after each handled result, so a later stray
                    // result targets the first row.
                    editPosition = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 20202:
                // 文本编辑器结果
                if (data == null) {
                    break;
                }
                try {
                    // isEdited takes whatever the editor reports, so it can move back to unedited
                    // after text editing.
                    isEdited = data.getStringExtra("isEdit");
                    CommonElementListEntity listEntity = data.getParcelableExtra("commonElementListEntity");
                    // Replaces the row in place. The new row keeps the position the editor was
                    // opened from.
                    elementList.set(editPosition, listEntity);
                    adapter.notifyDataSetChanged();
                    editPosition = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void uploadImage(final String type, final ArrayList<ImageItem> imageItems) {
        // Only the first picked item is used, both here and in the upload below.
        String fileName = FileUtil.toFileName(imageItems.get(0).path);

        // The file at the item's path, which compressImage has just pointed at the saved JPEG, is
        // sent Base64-encoded along with that path.
        new ImageUploadService().upload(imageItems.get(0).path, FileBase64Util.encodeFileToBase64(imageItems.get(0).path), new GenericCallback<UpLoadImageEntity>() {
            @Override
            public void onSuccess(UpLoadImageEntity upLoadImageEntity) {
                dismissLoading();
                // A blank returned path changes nothing: loading is already dismissed and
                // editPosition is not reset.
                if (CommonUtils.isNotBlank(upLoadImageEntity.path)) {
                    // 类型1: 添加图片, 2:修改图片
                    if (type.equals("1")) {
                        // Type "1" inserts a new image row at editPosition and makes it the only
                        // marked row.
                        ArrayList<OptionEntity> optionChoiceList = new ArrayList<>();
                        adapter.addItem(upLoadImageEntity.path, "2", "", "1", editPosition, "1", optionChoiceList);
                        // 防止在添加框出现多个
                        for (int i = 0; i < elementList.size(); i++) {
                            if (elementList.get(i).isShow.equals("1")) {
                                elementList.get(i).isShow = "0";
                            }
                        }
                        elementList.get(editPosition).isShow = "1";
                    } else {
                        // Type "2" keeps the row and replaces only its image name.
                        elementList.get(editPosition).name = upLoadImageEntity.path;
                    }

                    // Width and height are copied from the ImageItem as strings in both cases,
                    // after the row at editPosition is set.
                    elementList.get(editPosition).width = String.valueOf(imageItems.get(0).width);
                    elementList.get(editPosition).height = String.valueOf(imageItems.get(0).height);

                    adapter.notifyDataSetChanged();
                    editPosition = 0;
                }
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                dismissLoading();
                showError(resultErrorEntity);
            }

            @Override
            public void onMessage(String s) {
                dismissLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initImagePicker() {
        // The settings go on the instance returned by getInstance. The grid and crop screens
        // started from this class read their options from it.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());    //设置图片加载器
        // Single selection, no camera, crop turned on.
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSelectLimit(5);
        imagePicker.setSaveRectangle(false);
        // 裁剪框的形状
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        // Crop frame and output are both 500 × 500 px, in rectangle style.
        imagePicker.setFocusWidth(500);
        imagePicker.setFocusHeight(500);
        imagePicker.setOutPutX(500);
        imagePicker.setOutPutY(500);
    }

    @Override
    public void onClick(View view) {
        // Taps that CommonUtils.isFastClick rejects (within 500 ms of the last accepted tap) are
        // ignored, so one tap cannot submit twice.
        if (CommonUtils.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            // Publish or save. needShare "1" makes saveForm's success open settings, or for type
            // "2" return to MainActivity.
            case R.id.btn_title_bar_skip:
                // 发布(保存)
                isPreview = "0";
                needShare = "1";
                submitForm();
                break;
            case R.id.layout_title_bar_back:
                // 返回
                // 表单编辑返回统计
                StatisticsUtils.trackEvent("activity_return");
                // New forms close without asking. Existing ones go through handleBack, which may
                // offer to save.
                if (isNew.equals("1")) {
                    finishWithAnim();
                } else {
                    handleBack();
                }
                break;
            // Preview goes through the same submit path. isPreview "1" is sent to the server, and
            // on success the returned URL opens.
            case R.id.preview:
                // 预览
                isPreview = "1";
                needShare = "1";
                submitForm();
                break;
            case R.id.add_iv:
                // 添加一个item
                Rect offsetViewBounds = new Rect();
                // The popup opens 20 px below the add icon's top, with its arrow at "1", and
                // inserts at index 0 because the mode is "2".
                addImageView.getGlobalVisibleRect(offsetViewBounds);
                showAddElementDialog(offsetViewBounds.top + 20, "1", 0, "2");
                break;
        }
    }

    public void submitForm() {
        // Checked before any other validation, so an empty list never reaches the server.
        if (elementList.size() <= 0) {
            ToastUtils.showToast(activity, "\u81f3\u5c11\u6709\u4e00\u4e2a\u8868\u5355\u9879");
            return;
        }

        // For types "1" and "5" the promotionId extra is a template id, so it goes to templateId
        // and promotionId36 is sent empty.
        if (formType.equals("1") || formType.equals("5")) {
            formEntity.templateId = this.promotionId;
            formEntity.promotionId36 = "";
        }

        if (formType.equals("3")) {
            formEntity.promotionId36 = "";
        }

        formEntity.formElementList.clear();

        // The title is read here but only used by the template-mode and type "6" checks below.
        String title = titleEdit.getText().toString();

        formEntity.formElementList.clear();
        // By default every current row is submitted. The template checks below may drop the first
        // one.
        formEntity.formElementList.addAll(elementList);

        // Template mode with type "4" arises after a type "6" form is previewed, because saveForm
        // then sets formType to "4".
        if (formType.equals("4") && isTemplateMode.equals("1")) {
            // 表单名称对应模板主题
            if (CommonUtils.isNotBlank(title)) {
                // A blank title stops submission with a toast before anything is sent.
                formEntity.title = title;
            } else {
                ToastUtils.showToast(activity, "\u8868\u5355\u4e3b\u9898\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }

            // The first row is the image row added by addTemplateElements. Example: rows [image
            // "", type 13, type 15, type 12] → three rows sent.
            if (CommonUtils.isNotBlank(elementList.get(0).name)) {
                formEntity.formElementList.clear();
                formEntity.formElementList.addAll(elementList);
            } else {
                // A copy is used so the blank first row stays in the editor while being left out
                // of the request.
                List<CommonElementListEntity> dataList = new ArrayList<>();
                dataList.addAll(elementList);
                // 第一个item为空则不提交
                dataList.remove(0);

                formEntity.formElementList.clear();
                formEntity.formElementList.addAll(dataList);
            }
        }

        // 定制表单文字输入主题
        if (formType.equals("6")) {
            // 需要表单主题内容
            if (CommonUtils.isNotBlank(title)) {
                formEntity.title = title;
            } else {
                ToastUtils.showToast(activity, "\u8868\u5355\u4e3b\u9898\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }

            if (CommonUtils.isNotBlank(elementList.get(0).name)) {
                formEntity.formElementList.clear();
                formEntity.formElementList.addAll(elementList);
            } else {
                List<CommonElementListEntity> dataList = new ArrayList<>();
                dataList.addAll(elementList);
                // 第一个item为空则不提交
                dataList.remove(0);

                formEntity.formElementList.clear();
                formEntity.formElementList.addAll(dataList);
            }
        }

        if (formType.equals("4")) {
            // Type "4" sends the current promotionId. After a preview this is the id the server
            // returned, so later submits update that form.
            formEntity.promotionId36 = this.promotionId;
        }

        formEntity.isPreview = isPreview;

        if (isNew.equals("1")) {
            // New forms need a non-empty title from titleInputEdit. Without it nothing is sent.
            if (CommonUtils.isBlank(titleInputEdit.getText().toString())) {
                ToastUtils.showToast(activity, "\u8868\u5355\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }
            // The four background fields are sent as typed, trimmed, with no format check.
            formEntity.templateTitle = titleInputEdit.getText().toString();

            // 背景颜色
            formEntity.bgColor = bgColorEdit.getText().toString().trim();
            // 背景2颜色
            formEntity.bg2Color = bg2ColorEdit.getText().toString().trim();
            // 背景2图片
            formEntity.bg2Image = bg2ImageEdit.getText().toString().trim();
            // 背景透明度
            formEntity.bgOpacity = bgOpacityEdit.getText().toString().trim();
            // New forms are saved as templates through SaveFormApi. All others go through
            // PublishFormApi in saveForm.
            saveTemplate();
        } else {
            saveForm();
        }
    }

    /**
     * 添加默认模板元素
     */
    private void addTemplateElements() {
        // Seeds four rows at indices 0 to 3: an image with no name, a type "13" field with a hint,
        // a type "15" field with two options, and a type "12" row. Only the type "12" row has
        // isEdit "1".
        List<OptionEntity> sexType = new ArrayList<>();
        ArrayList<OptionEntity> optionItem = new ArrayList<>();

        // Each option is built from three strings. The second differs between the two options ("0"
        // and "1").
        sexType.add(new OptionEntity("\u7537", "0", "0"));
        sexType.add(new OptionEntity("\u5973", "1", "0"));

        // Every seeded row has isShow "0", so no row is marked when the form first shows.
        adapter.addItem("", "2", "", "0", 0, "0", optionItem);
        adapter.addItem("\u59d3\u540d", "13", "\u8bf7\u586b\u5199\u59d3\u540d", "0", 1, "0", optionItem);
        adapter.addItem("\u6027\u522b", "15", "", "0", 2, "0", sexType);
        // The type "12" row here counts toward the delete minimum in onDeleteClick.
        adapter.addItem("\u63d0\u4ea4", "12", "", "0", 3, "1", optionItem);

        // One full refresh after all four inserts.
        adapter.notifyDataSetChanged();
    }

    public void loadElementTypes() {
        // On error or message nothing changes: formPopEntity stays empty, and the popup shows no
        // types.
        new FormPopApi().request(new GenericCallback<FormPopEntity>() {
            @Override
            public void onSuccess(FormPopEntity popEntity) {
                // New forms get an extra type "12" entry added to the server list before it is
                // stored.
                if (isNew.equals("1")) {
                    popEntity.elementTypeList.add(new CommonElementListEntity("12", "\u63d0\u4ea4", "", "0", "1"));
                }
                // The stored entity is the one the add popup passes to
                // DialogUtil2.showElementPopup.
                formPopEntity = popEntity;
                // 加载字段类型
                List<CommonElementListEntity> dataList = new ArrayList<>();
                // The grid gets its own list copy, so later changes to the popup entity's list do
                // not show in the grid.
                dataList.addAll(popEntity.elementTypeList);
                ElementTypeAdapter adapter = new ElementTypeAdapter(activity, dataList);
                fieldGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {

            }

            @Override
            public void onMessage(String s) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 保存
     */
    public void saveTemplate() {
        // Sends formEntity as filled by submitForm. On success the activity closes with no further
        // screen.
        new SaveFormApi().request(formEntity, new GenericCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Loading is dismissed in onSuccess, onError and onMessage, and shown from
                // onComplete.
                dismissLoading();
                finishWithAnim();
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                dismissLoading();
                ToastUtils.showToast(activity, resultErrorEntity.errorContext);
            }

            @Override
            public void onMessage(String s) {
                dismissLoading();
            }

            @Override
            public void onComplete() {
                showLoading(false);
            }
        });
    }

    /**
     * 保存并发布或修改
     */
    public void saveForm() {
        // The request takes formType, so the same call publishes new forms and updates existing
        // ones.
        new PublishFormApi().request(formType, formEntity, new GenericCallback<ShareSettingEntity>() {
            @Override
            public void onSuccess(ShareSettingEntity shareSettingEntity) {
                dismissLoading();
                // needShare "2" (from the back dialog) skips publish and preview handling and goes
                // to the saved-toast branch.
                if (needShare.equals("1")) {
                    // Non-edit types go to settings when publishing (isPreview "0") or to a web
                    // preview. Type "2" returns to the marketing tab.
                    if (!formType.equals("2")) {
                        // Publishing opens MoreSettingsActivity with the returned id. This
                        // activity is not finished here.
                        if (isPreview.equals("0")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("promotionId36", shareSettingEntity.promotionId36);
                            bundle.putString("type", "2");
                            bundle.putString("jump_marketing", "4");
                            IntentUtils.startActivityWithBundle(activity, MoreSettingsActivity.class, bundle);
                            ToastUtils.showToast(activity, "\u53d1\u5e03\u6210\u529f");
                        } else {
                            // 预览
                            isEdited = "0";
                            // After a preview the form counts as saved: isEdited returns to "0",
                            // type "4" and the returned id make the next submit update this form.
                            formType = "4";
                            promotionId = shareSettingEntity.promotionId36;
                            CommonUtils.openWebView(activity, shareSettingEntity.promotionUrl, "9");
                        }
                    } else {
                        // Both branches that end here set AppConfig.marketingTab to "4" before
                        // starting MainActivity with the marketing tab and finishing.
                        ToastUtils.showToast(activity, "\u4fee\u6539\u6210\u529f");
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("tab", "marketing_tab");
                        AppConfig.marketingTab = "4";
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtils.showToast(activity, "\u4fdd\u5b58\u6210\u529f");
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("tab", "marketing_tab");
                    AppConfig.marketingTab = "4";
                    startActivity(intent);
                    finish();
                }

                // Sent after every success whatever the branch, with isLogin "4".
                Intent loginIntent = new Intent("isLogin.action");
                loginIntent.putExtra("isLogin", "4");
                sendBroadcast(loginIntent);
                enterWithAnim();
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                dismissLoading();
                ToastUtils.showToast(activity, resultErrorEntity.errorContext);
            }

            @Override
            public void onMessage(String s) {
                dismissLoading();
            }

            @Override
            public void onComplete() {
                showLoading(false);
            }
        });
    }

    /**
     * 加载表单详情
     */
    public void loadFormDetail() {
        // moduleCode was chosen in initViews from formType. promotionId is the form or template id
        // from the intent.
        new FormDetailApi(moduleCode).request(promotionId, new GenericCallback<CreationFormEntity>() {
            @Override
            public void onSuccess(CreationFormEntity creationFormEntity) {
                // Status codes come from LoadingLayout: success sets 0 here and onComplete sets 4.
                loadingLayout.setStatus(0);
                formEntity = creationFormEntity;
                // Loaded rows are appended, not swapped in, so any rows already in elementList
                // stay at the front.
                elementList.addAll(formEntity.formElementList);
                adapter.notifyDataSetChanged();

                // Only type "5" copies the background fields into their inputs. Other types only
                // use bgColor for the preview background below.
                if ("5".equals(formType)) {
                    //标题输入框内容
                    titleInputEdit.setText("" + creationFormEntity.templateTitle);
                    //背景颜色
                    bgColorEdit.setText("" + creationFormEntity.bgColor);
                    //背景2颜色
                    bg2ColorEdit.setText("" + creationFormEntity.bg2Color);
                    //背景2图片
                    bg2ImageEdit.setText("" + creationFormEntity.bg2Image);
                    //背景透明度
                    bgOpacityEdit.setText("" + creationFormEntity.bgOpacity);
                }

                // 设置背景颜色
                if (CommonUtils.isNotBlank(formEntity.bgColor)) {
                    try {
                        // An unparsable colour string throws IllegalArgumentException, which is
                        // caught, so the background keeps its layout default.
                        backgroundLayout.setBackgroundColor(Color.parseColor(formEntity.bgColor));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onComplete() {
                // Runs after onSuccess has already set 0.
                loadingLayout.setStatus(4);
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                ToastUtils.showToast(activity, resultErrorEntity.errorContext);
                // Errors show the server text and set status 3, which is the same status onMessage
                // sets.
                loadingLayout.setStatus(3);
            }

            @Override
            public void onMessage(String s) {
                loadingLayout.setStatus(3);
            }
        });
    }

    public void compressImage(final String imageSelectedType, final ArrayList<ImageItem> imageItems) {
        // Without external storage nothing is loaded, and the user sees a toast.
        if (FileUtil.isSdCardAvailable()) {
            try {
                String loadImagePath = "";
                if (!imageItems.get(0).path.startsWith("http://") && !imageItems.get(0).path.startsWith("https://")) {
                    loadImagePath = "file://" + imageItems.get(0).path;
                } else {
                    loadImagePath = imageItems.get(0).path;
                }

                // The rest runs asynchronously in the Glide callback, so uploadImage is started
                // from there and not from this method.
                ImageLoader.loadBitmap(activity, loadImagePath, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The output name comes from the original path plus ".jpg", under
                        // AppStore.hudongbaDir + "/download".
                        String fileName = FileUtil.toFileName(imageItems.get(0).path);
                        File outFile = new File(AppStore.hudongbaDir + "/download", fileName + ".jpg");
                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

                        boolean isSuccess = false;

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Encodes at quality 100 in memory only to measure the size. len is in KB.
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        int len = baos.toByteArray().length / 1024;
                        // Example: 1200 KB > 800, so the file is saved at quality 80. A 500 KB
                        // image is saved at 100.
                        if (len > 800) {
                            isSuccess = BitmapUtils.saveBitmap(resource, format, 80, outFile);
                        } else {
                            isSuccess = BitmapUtils.saveBitmap(resource, format, 100, outFile);
                        }
                        // The result of the save decides the flow: a written file is uploaded, and
                        // a failed save ends with a toast.
                        if (isSuccess) {
                            savedImagePath = outFile.getAbsolutePath();
                            // The item's path is switched to the saved JPEG, so uploadImage reads
                            // and sends that file.
                            imageItems.get(0).path = savedImagePath;
                            uploadImage(imageSelectedType, imageItems);
                        } else {
                            // A failed save dismisses loading here, because uploadImage never
                            // runs.
                            dismissLoading();
                            ToastUtils.showToast(activity, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Load failures show the same toast as a failed save.
                        ToastUtils.showToast(activity, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        dismissLoading();
                    }
                });
            } catch (Exception error) {
                dismissLoading();
                error.printStackTrace();
            }
        } else {
            dismissLoading();
            ToastUtils.showToast(activity, "\u8bfb\u53d6\u56fe\u7247\u5931\u8d25, \u8bf7\u68c0\u67e5\u5b58\u50a8\u5361");
        }
    }

    // 下载并跳转到裁剪画面, 裁剪完成后进行压缩
    public void downloadAndCrop(final Context context, final String imagePath) {
        // Checks the network before touching storage. With no connection it stops with a toast.
        if (!CommonUtils.isNetworkAvailable(context)) {
            dismissLoading();
            ToastUtils.showToast(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            return;
        }
        // Loading stays on until the file is ready or a step fails.
        if (FileUtil.isSdCardAvailable()) {
            showLoading(false);
            try {
                String loadImagePath = "";
                // Same prefix rule as compressImage: non-http paths are treated as local files.
                if (!imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
                    loadImagePath = "file://" + imagePath;
                } else {
                    loadImagePath = imagePath;
                }

                // The callback saves (or reuses) a local copy and then starts the crop screen.
                ImageLoader.loadBitmap(context, loadImagePath, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The file name comes from the image path, so the same image maps to the
                        // same file under the download folder.
                        String fileName = FileUtil.toFileName(imagePath);
                        File outFile = new File(AppStore.hudongbaDir + "/download", fileName + ".jpg");

                        // A file already at that path is reused as it is, and the freshly loaded
                        // bitmap is not written.
                        if (FileUtil.exists(outFile.getAbsolutePath())) {
                            dismissLoading();
                            savedImagePath = outFile.getAbsolutePath();
                            // The picker's selection is cleared first, so the crop screen receives
                            // only this one file.
                            imagePicker.clearSelectedImages();
                            ImageItem imageItem = new ImageItem();
                            imageItem.path = savedImagePath;
                            // The single local file is passed as selected item 0. The crop result
                            // is handled by onActivityResult only under request 100 with result
                            // RESULT_CODE_ITEMS.
                            imagePicker.addSelectedImageItem(0, imageItem, true);
                            Intent intent = new Intent(activity, ImageCrop3Activity.class);
                            startActivityForResult(intent, 100);
                        } else {
                            // A new file is written at quality 100. If writing fails, crop is not
                            // started and a toast is shown.
                            if (BitmapUtils.saveBitmap(resource, Bitmap.CompressFormat.JPEG, 100, outFile)) {
                                dismissLoading();
                                savedImagePath = outFile.getAbsolutePath();
                                LogUtils.log("\u56fe\u7247", "\u4e0b\u8f7d\u6210\u529f\u4e86" + savedImagePath);
                                imagePicker.clearSelectedImages();
                                ImageItem imageItem = new ImageItem();
                                imageItem.path = savedImagePath;
                                imagePicker.addSelectedImageItem(0, imageItem, true);

                                Intent intent = new Intent(activity, ImageCrop3Activity.class);
                                startActivityForResult(intent, 100);
                            } else {
                                dismissLoading();
                                ToastUtils.showToast(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        ToastUtils.showToast(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        dismissLoading();
                    }
                });
            } catch (Exception error) {
                dismissLoading();
                error.printStackTrace();
            }
        } else {
            dismissLoading();
            ToastUtils.showToast(context, "\u8bfb\u53d6\u56fe\u7247\u5931\u8d25, \u8bf7\u68c0\u67e5\u5b58\u50a8\u5361");
        }
    }

    // 是否编辑结束, 是否保存表单
    @Override
    public void onBackPressed() {
        // 表单编辑返回统计
        StatisticsUtils.trackEvent("activity_return");
        // super is not called. The activity closes only through finishWithAnim, directly or from
        // handleBack.
        if (isNew.equals("1")) {
            finishWithAnim();
        } else {
            handleBack();
        }
    }

    /**
     * Used by both the title bar back button and the system Back key for forms that are not new.
     */
    public void handleBack() {
        // Saving from the dialog submits type "2" as a publish and every other type as a preview.
        // needShare "2" then sends both to MainActivity.
        if (formType.equals("2")) {
            isPreview = "0";
        } else {
            isPreview = "1";
        }

        // 主题有改动也算编辑过
        String title = titleEdit.getText().toString();
        // Only template mode compares the title with formEntity.title. Other modes rely on
        // isEdited alone.
        if (!formEntity.title.equals(title) && isTemplateMode.equals("1")) {
            isEdited = "1";
        }

        // Nothing was edited, so the activity closes without a dialog.
        if (isEdited.equals("1")) {
            DialogUtil2.showDefineDialogWithClose(activity, "\u63d0\u793a", "\u662f\u5426\u4fdd\u5b58\u66f4\u6539\u540e\u7684\u5185\u5bb9\uff1f", "\u4e0d\u4fdd\u5b58", "\u4fdd\u5b58", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsUtils.trackEvent("activity_return_preserve");
                    // Saving from this dialog sets needShare "2" before submitForm. If validation
                    // fails, the dialog is dismissed and the user stays on the page.
                    needShare = "2";
                    submitForm();
                    DialogUtil2.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtil2.dismissDialog();
                    StatisticsUtils.trackEvent("activity_return_close");
                    finishWithAnim();
                }
            });
        } else {
            finishWithAnim();
        }
    }
}
