/*
 * Edits the shop section of a CreationPartyEntity received through the starting intent, then hands
 * it back with result code 100. onCreate builds the PhotoPicker and calls initViews, which wires
 * the views and listeners and then calls fillFromEntity to show saved values. The user picks an
 * address on a map screen, introduction images (at most 10) and a QR image; the QR image is
 * uploaded as soon as it is picked. On the title-bar action, onSkipAction validates the form and,
 * when the switch is on, uploads every image that has no url yet, one after another. It does this
 * through uploadImage's success callback, sharing imageItems, selectedIndexes, uploadIndex and
 * pendingUploadCount, and the last step of that chain calls finishWithResult.
 */
package com.belnevex.pro.hudongba.activity.publish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.config.ApiConfig;
import app.api.service.adapter.AddImageAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.ImageUploadService;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import app.api.service.entity.CreationPartyEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.UpLoadImageEntity;

import com.google.gson.Gson;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.gaogemap.GaodeMapActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.photopicker.PhotoPicker;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.uiview.SwitchButton;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initViews; the anonymous listeners and callbacks use it as their
     * Context.
     */
    private Activity context;
    private TextView shopNameCountView, addressView, introduceCountView, selectQrcodeView;
    private EditText shopNameEdit, shopPhoneEdit, wechatEdit, introduceEdit;
    private LinearLayout moreInfoLayout;
    // 是否填写内容
    private SwitchButton messageSwitch;
    private ImageView addIntroduceView;
    // 二维码图片
    private RoundedImageView qrcodeImageView;
    /**
     * url holds the value written to shopQrCode when the form is finished, and path holds what is
     * loaded into qrcodeImageView. It is filled either by a mode 1 upload or by fillFromEntity.
     */
    private UpLoadImageEntity qrcodeImage;
    /**
     * Expected in the starting intent under "CreationPartyEntity"; fillFromEntity, onSkipAction
     * and onActivityResult all write into it directly.
     */
    private CreationPartyEntity creationParty;
    private PhotoPicker imagePicker;
    /**
     * Backing list for imageAdapter and the source for uploads. An item with a blank url is a
     * local pick still to be sent, and an item with a url is already on the server.
     */
    private ArrayList<ImageItem> imageItems;
    private RecyclerView introduceRecycler;
    // 商家地址的经纬度
    private double latitude = 0, longitude = 0;
    private AddImageAdapter imageAdapter;
    /**
     * Camera output file given to the picker; it is rebuilt on every pickImages call, for both QR
     * and introduction picks.
     */
    private File qrcodeFile;
    /**
     * Local path of the latest QR pick, or the raw server value restored by fillFromEntity.
     */
    private String qrcodePath = "";
    /**
     * Cap used only to work out how many more images may be picked; the other checks compare
     * against the literal 10.
     */
    private int maxImages = 10;
    /**
     * Positions in imageItems that need uploading, rebuilt in each onSkipAction. uploadIndex
     * points into this list, not into imageItems.
     */
    private List<Integer> selectedIndexes;
    // 需要上传的图片数量
    private int pendingUploadCount = 0;
    /**
     * Number of queued images uploaded so far in the current run. uploadImage treats the run as
     * done when this equals pendingUploadCount.
     */
    private int uploadIndex = 0;
    // 是否显示商家信息
    private String showShopInfo = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        // Built before initViews because onActivityResult and onRequestPermissionsResult forward
        // to it.
        imagePicker = new PhotoPicker(this);
        initViews();
    }

    /**
     * fillFromEntity runs last because it writes into the views and the adapter bound above.
     */
    private void initViews() {
        context = this;
        imageItems = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            creationParty = (CreationPartyEntity) intent.getSerializableExtra("CreationPartyEntity");
        }
        // Starts empty, so onSkipAction reads a blank url when no QR image was picked or restored.
        qrcodeImage = new UpLoadImageEntity();
        initTitleBar("", "商家信息", "完成");
        shopNameEdit = (EditText) findViewById(R.id.shop_name);
        shopPhoneEdit = (EditText) findViewById(R.id.shop_iphone);
        wechatEdit = (EditText) findViewById(R.id.shop_wxnum);
        shopNameCountView = (TextView) findViewById(R.id.shop_name_num);
        addressView = (TextView) findViewById(R.id.shop_address);
        moreInfoLayout = (LinearLayout) findViewById(R.id.more_shopinfo_layout);
        LinearLayout addressLayout = (LinearLayout) findViewById(R.id.shop_address_layout);
        messageSwitch = (SwitchButton) findViewById(R.id.switch_message);
        introduceEdit = (EditText) findViewById(R.id.introduce_et);
        introduceCountView = (TextView) findViewById(R.id.introduce_tv_num);
        qrcodeImageView = (RoundedImageView) findViewById(R.id.shop_qrcode);
        selectQrcodeView = (TextView) findViewById(R.id.select_qrcode);
        addressLayout.setOnClickListener(this);
        addIntroduceView = (ImageView) findViewById(R.id.add_introduce_iv);
        addIntroduceView.setOnClickListener(this);
        View qrcodeView = findViewById(R.id.qrcode_layout);
        qrcodeView.setOnClickListener(this);
        introduceRecycler = (RecyclerView) findViewById(R.id.shop_introduce_recy);
        introduceRecycler.setLayoutManager(new LinearLayoutManager(this));
        imageAdapter = new AddImageAdapter(this, imageItems);
        introduceRecycler.setAdapter(imageAdapter);
        introduceRecycler.setNestedScrollingEnabled(false);
        imageAdapter.notifyDataSetChanged();
        // switch事件
        messageSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The flag set here is what onSkipAction copies into isShowShopInfo; "1" keeps the
                // extra fields and "0" clears them.
                if (isChecked) {
                    showShopInfo = "1";
                    moreInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    moreInfoLayout.setVisibility(View.GONE);
                    showShopInfo = "0";
                }
            }
        });
        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Only shows the length against 200 and does not enforce it; for example, 37
                    // characters shows "37/200".
                    introduceCountView.setText(s.length() + "/200");
                } catch (Exception e) {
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
                    // Same counter for the shop name against 15, for example "6/15".
                    shopNameCountView.setText(s.length() + "/15");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //点击事件
        imageAdapter.setListener(new AddImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens a preview that can delete images. Request code 103 is handled in
                // onActivityResult, which adopts the returned list only when it is shorter.
                Intent intent = new Intent(context, ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", imageItems);
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, 103);
            }
        });
        //删除照片
        imageAdapter.setOnItemDeleteListener(new AddImageAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(View view, int position) {

                imageAdapter.removeItem(position);
                // After any removal the count is below 10 again, so the add button is shown.
                addIntroduceView.setVisibility(View.VISIBLE);
                imageAdapter.notifyItemRemoved(position);
                // 被删除的不是最后一项时，刷新其后的条目
                if (position != imageItems.size()) {
                    // Rebinds the rows from position to the end so they show their new places; for
                    // example, with 4 items left and position 1, rows 1 to 3 are rebound.
                    imageAdapter.notifyItemRangeChanged(position, imageItems.size() - position);
                }

            }
        });
        // 填充界面
        fillFromEntity();
    }

    /**
     * The name is checked before anything is written. The phone is checked after shopName and
     * isShowShopInfo are set, so a failed phone check leaves those two fields updated on the
     * entity.
     */
    @Override
    protected void onSkipAction() {
        DialogUtil.hideSoftInput(context);
        String shopName = shopNameEdit.getText().toString().trim();
        if (CommonUtils.isBlank(shopName)) {
            showToastMessage("商家名称不能为空");
            return;
        }
        creationParty.shopName = shopName;
        creationParty.isShowShopInfo = showShopInfo;
        if (CommonUtils.isBlank(shopPhoneEdit.getText().toString().trim())) {
            showToastMessage(" 商家联系电话不能为空");
            return;
        }
        creationParty.shopMobile = shopPhoneEdit.getText().toString().trim();
        creationParty.shopWechat = wechatEdit.getText().toString().trim();
        creationParty.shopDesc = introduceEdit.getText().toString().trim();
        creationParty.shopQrCode = qrcodeImage.url;
        // 清空数据
        if (creationParty.isShowShopInfo.equals("0")) {
            creationParty.shopWechat = "";
            creationParty.shopDesc = "";
            creationParty.shopImages = "";
            creationParty.shopQrCode = "";
            creationParty.shopAddress = "";
            creationParty.shopLng = "";
            creationParty.shopLat = "";
            finishWithResult();
            return;
        }
        // 上传图片
        selectedIndexes = new ArrayList<>();
        for (int i = 0; i < imageItems.size(); i++) {
            // 如果没有URL，则代表是新增图片，那么上传
            if (CommonUtils.isBlank(imageItems.get(i).url)) {
                selectedIndexes.add(i);
                pendingUploadCount++;
            }
        }
        // 如果没有需要上传的图片，直接完成
        if (pendingUploadCount > 0) {
            // 上传
            if (imageItems.size() > 0) {
                uploadImage(imageItems.get(selectedIndexes.get(uploadIndex)).path, 2);
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * Mode 1 uploads the QR image once; mode 2 is one step of the introduction chain. In mode 2,
     * once uploadIndex reaches pendingUploadCount, nothing is uploaded and path is ignored (it is
     * passed as ""). Instead, the urls of all imageItems, old and new, are written in list order
     * as a JSON array.
     */
    public void uploadImage(String path, final int mode) {
        // 上传完成
        if (uploadIndex == pendingUploadCount && mode == 2) {
            dismissLoading();
            List<String> mImageList = new ArrayList<>();
            if (imageItems.size() > 0) {
                for (int i = 0; i < imageItems.size(); i++) {
                    mImageList.add(imageItems.get(i).url);
                }
                Gson gson = new Gson();
                // Produces a JSON array of strings such as ["a.jpg","b.jpg"], which is the format
                // fillFromEntity parses back with JSONArray.
                creationParty.shopImages = gson.toJson(mImageList);
            } else {
                creationParty.shopImages = "";
            }
            // 置0
            uploadIndex = 0;
            pendingUploadCount = 0;
            // 结束返回
            finishWithResult();
            return;
        }

        String imageType = FileUtil.toFileName(path);
        ImageUploadService uploadImageApi = new ImageUploadService();
        // Sends the path together with the file content encoded as Base64; the callbacks below
        // carry on the chain or finish it.
        uploadImageApi.upload(path, FileBase64Util.encodeFileToBase64(path), new GenericCallback<UpLoadImageEntity>() {
            @Override
            public void onComplete() {
                if (mode == 1) {
                    showLoading(false);
                } else {
                    String message = "正在上传(" + (uploadIndex + 1) + "/" + pendingUploadCount + ")";
                    showLoading(false);
                }
            }

            @Override
            public void onMessage(String msg) {
                dismissLoading();
                dismissLoading();
                showToastMessage(getString(R.string.send_error_later));
                // On failure the counters are reset so the next tap rebuilds the queue. Items that
                // already got a url in this run keep it and are not sent again.
                uploadIndex = 0;
                pendingUploadCount = 0;
            }

            @Override
            public void onError(ResultErrorEntity resultErrorEntity) {
                dismissLoading();
                showError(resultErrorEntity);
                dismissLoading();
                uploadIndex = 0;
                pendingUploadCount = 0;
            }

            @Override
            public void onSuccess(UpLoadImageEntity entity) {
                dismissLoading();
                dismissLoading();
                // For the QR image the server path goes into url, for saving, and the local path
                // is kept for display.
                if (mode == 1) {
                    // 二维码
                    qrcodeImage.url = entity.path;
                    qrcodeImage.path = qrcodePath;
                    qrcodeImageView.setVisibility(View.VISIBLE);
                    selectQrcodeView.setText("修改");
                    ImageLoader.loadUrl(context, qrcodePath, qrcodeImageView);
                } else {
                    // 保存当前已经上传完毕的URL
                    imageItems.get(selectedIndexes.get(uploadIndex)).url = entity.path;
                    uploadIndex++;
                    // 递归调用，实现上传
                    if (uploadIndex < pendingUploadCount) {
                        uploadImage(imageItems.get(selectedIndexes.get(uploadIndex)).path, 2);
                    } else {
                        uploadImage("", 2);
                    }
                }
            }
        });
    }

    // 回传数据
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("CreationPartyEntity", creationParty);
        setResult(100, intent);
        finishWithAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_address_layout:
                // 地图
                Intent intent = new Intent(context, GaodeMapActivity.class);
                intent.putExtra("eventFrom", "release_party");
                intent.putExtra("position", "");
                intent.putExtra("lat", latitude);
                intent.putExtra("lon", longitude);
                startActivityForResult(intent, 20210);
                enterWithAnim();
                break;
            case R.id.add_introduce_iv:
                // 相册获取图片
                if (imageItems.size() >= 10) {
                    ToastUtils.showToast(context, "商家介绍图片最多选10张");
                    return;
                }
                DialogUtil.hideSoftInput(context);
                // Allows at most 9 per pick, otherwise the free slots; with 3 items, 7 may be
                // picked, and with 0 items, 9. "3" routes the results to the introduction list.
                if (maxImages - imageItems.size() >= 9) {
                    pickImages(v, "3", 9, true);
                } else {
                    pickImages(v, "3", maxImages - imageItems.size(), true);
                }
                break;
            // 二维码
            case R.id.qrcode_layout:
                DialogUtil.hideSoftInput(context);
                // "2" routes the single, non-grid pick to the QR upload.
                pickImages(v, "2", 1, false);
                break;

        }
    }

    /**
     * 填充
     */
    public void fillFromEntity() {
        try {
            // 商家名称
            shopNameEdit.setText(creationParty.shopName);
            // 联系电话
            shopPhoneEdit.setText(creationParty.shopMobile);
            // 是否填写其他内容
            if (creationParty.isShowShopInfo.equals("0")) {
                messageSwitch.setChecked(false);
                moreInfoLayout.setVisibility(View.GONE);
            } else {
                messageSwitch.setChecked(true);
                moreInfoLayout.setVisibility(View.VISIBLE);
                // 地址
                if (CommonUtils.isNotBlank(creationParty.shopAddress)) {
                    addressView.setText(creationParty.shopAddress);
                    // Coordinates are read only when an address is present; otherwise they stay 0.
                    if (CommonUtils.isNotBlank(creationParty.shopLat)) {
                        latitude = Double.parseDouble(creationParty.shopLat);
                    }
                    if (CommonUtils.isNotBlank(creationParty.shopLng)) {
                        longitude = Double.parseDouble(creationParty.shopLng);
                    }
                }
                // 微信
                if (CommonUtils.isNotBlank(creationParty.shopWechat)) {
                    wechatEdit.setText(creationParty.shopWechat);
                }
                // 二维码
                if (CommonUtils.isNotBlank(creationParty.shopQrCode)) {
                    qrcodeImageView.setVisibility(View.VISIBLE);
                    qrcodePath = creationParty.shopQrCode;
                    qrcodeImage.url = qrcodePath;
                    // The display path gets the ApiConfig.emptyDefault prefix, while url keeps the
                    // raw value that is saved back when the form is finished.
                    qrcodeImage.path = ApiConfig.emptyDefault + qrcodePath;
                    selectQrcodeView.setText("修改");
                    ImageLoader.loadUrl(context, qrcodeImage.path, qrcodeImageView);
                }
                // 填充是否填写商家信息
                showShopInfo = creationParty.isShowShopInfo;
                // 商家介绍
                if (CommonUtils.isNotBlank(creationParty.shopDesc)) {
                    introduceEdit.setText(creationParty.shopDesc);
                }
                // 介绍图片
                if (CommonUtils.isNotBlank(creationParty.shopImages)) {
                    // shopImages is expected to be a JSON array of strings, as written by
                    // uploadImage.
                    JSONArray array = new JSONArray(creationParty.shopImages);
                    for (int i = 0; i < array.length(); i++) {
                        ImageItem item = new ImageItem();
                        // Restored images get a url, so onSkipAction treats them as already uploaded
                        // and only new picks are sent.
                        item.url = array.getString(i);
                        item.path = ApiConfig.emptyDefault + array.getString(i);
                        imageItems.add(item);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
                // 判断是否展示添加按钮
                if (imageItems.size() >= 10) {
                    addIntroduceView.setVisibility(View.GONE);
                } else {
                    addIntroduceView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker first; the map and preview results are handled after
        // that.
        imagePicker.onActivityResult(requestCode, resultCode, data);
        // 地图选址
        if (requestCode == 20210) {
            // Code 20023 resets only the local coordinates and the shown address; the entity's
            // saved address fields keep their values here.
            if (resultCode == 20023) {
                latitude = 0;
                longitude = 0;
                addressView.setText("");
                addressView.setHint("请选择商家地址");
            }
            if (resultCode == 20022) {
                if (data == null) {
                    return;
                }
                // A missing extra reads as 0.
                latitude = data.getDoubleExtra("lat", 0);
                longitude = data.getDoubleExtra("lon", 0);
                String province = data.getStringExtra("addressProvice");
                String city = data.getStringExtra("addressCity");
                String district = data.getStringExtra("addressDistrict");
                String fulladdressname = data.getStringExtra("addressName");
                String districtCode = data.getStringExtra("locationCode");
                creationParty.shopLat = String.valueOf(latitude);
                creationParty.shopLng = String.valueOf(longitude);
                creationParty.shopDistrictCode = districtCode;
                // 去掉详细地址前面重复的省、市、区
                if (fulladdressname.startsWith(province)) {
                    fulladdressname = fulladdressname.substring(province.length());
                }
                if (fulladdressname.startsWith(city)) {
                    fulladdressname = fulladdressname.substring(city.length());
                }
                if (fulladdressname.startsWith(district)) {
                    fulladdressname = fulladdressname.substring(district.length());
                }
                addressView.setText(joinAddress(province, city, district) + fulladdressname);
                // The address is taken from the shown text, so the saved value matches what the
                // user sees.
                creationParty.shopAddress = addressView.getText().toString();
            }
        }

        // This result code comes back from the preview screen opened with request code 103.
        if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data == null) {
                return;
            }
            ArrayList<ImageItem> mArrayList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            if (requestCode == 103 && mArrayList != null) {
                //返回删除之后的list
                if (mArrayList.size() < imageItems.size()) {
                    imageItems.clear();
                    imageItems.addAll(mArrayList);
                    if (imageItems.size() >= 10) {
                        addIntroduceView.setVisibility(View.GONE);
                    } else {
                        addIntroduceView.setVisibility(View.VISIBLE);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 城市组合
    public String joinAddress(String province, String city, String district) {
        if (province.equals(city)) {
            return city + " " + district;
        } else {
            return province + " " + city + " " + district;
        }
    }

    /**
     * Each call registers a new callback that captures vFlag, so results go to whichever target
     * was picked most recently.
     */
    private void pickImages(View v, final String vFlag, int maxCount, boolean isGrid) {
        // Every capture reuses the same file, qrcode.jpg, under DCIM/Camera.
        qrcodeFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera", "qrcode.jpg");
        imagePicker.show(v, qrcodeFile, maxCount, isGrid, true, null);
        imagePicker.setCallback(new PhotoPicker.PhotoPickerCallback() {

            @Override
            public void onStart() {
                // The result branches below hide this indicator, except on the QR path, where the
                // upload callbacks hide it.
                showLoading(false);
            }

            @Override
            public void onPhotoResult(String path, String errorMsg) {
                if (!CommonUtils.isBlank(path)) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = path;
                    // The QR image is uploaded at once in mode 1, while introduction images wait
                    // for onSkipAction.
                    if (vFlag.equals("2")) {
                        qrcodePath = path;
                        uploadImage(qrcodePath, 1);
                    } else if (vFlag.equals("3")) {
                        dismissLoading();
                        imageItems.add(imageItem);
                        imageAdapter.notifyItemInserted(imageItems.size() - 1);
                        if (imageItems.size() >= 10) {
                            addIntroduceView.setVisibility(View.GONE);
                        } else {
                            addIntroduceView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    dismissLoading();
                    showToast(errorMsg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onPhotosResult(ArrayList<String> photoList, String erroMsg) {
                if (photoList != null && photoList.size() > 0) {

                    // Only the first entry is checked; if it is blank, the whole batch is dropped.
                    String result = photoList.get(0);
                    if (result != null && !"".equals(result)) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.path = result;
                        //二维码
                        if (vFlag.equals("2")) {
                            qrcodePath = result;
                            // Only the first photo is used for the QR image.
                            uploadImage(qrcodePath, 1);
                        } else if (vFlag.equals("3")) {
                            // 介绍信息图
                            dismissLoading();
                            for (int i = 0; i < photoList.size(); i++) {
                                ImageItem item = new ImageItem();
                                item.path = photoList.get(i);
                                // A blank url marks the item for upload in onSkipAction.
                                item.url = "";
                                imageItems.add(item);
                            }
                            // i is the position of the first item in this batch. For example, with
                            // 2 existing items and 3 picked, the size becomes 5 and i is 2. Three
                            // inserts are announced from 2, then positions 2 to 4 are rebound.
                            int i = imageItems.size() - photoList.size();
                            imageAdapter.notifyItemRangeInserted(i, photoList.size());
                            if (i != imageItems.size()) {
                                imageAdapter.notifyItemRangeChanged(i, imageItems.size() - i);
                            }
                            if (imageItems.size() >= 10) {
                                addIntroduceView.setVisibility(View.GONE);
                            } else {
                                addIntroduceView.setVisibility(View.VISIBLE);
                            }
                            // Makes sure the list is visible once images have been added.
                            introduceRecycler.setVisibility(View.VISIBLE);
                        }
                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
                // The picker's message is shown even when some photos came back.
                if (!CommonUtils.isBlank(erroMsg)) {
                    showToast(erroMsg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(context, "权限被禁止，无法打开相机");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent1 = new Intent(context, ImageGridActivity.class);
                intent1.putExtra("TAKE", true);
                startActivityForResult(intent1, 100);
            }
        } else if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
