/*
 * Edits the text and image layers of a list of pages that arrive as a JSON array in "data". Each
 * page's picture is shown in a ViewPager, and the current page's layers appear either as a text
 * list or as a three-column image grid. The JSON is parsed twice: editList takes the edits, and
 * originalList is compared against it on back to decide whether to offer saving. Changing page
 * rebuilds textLayers and imageLayers from that page through loadPageLayers. Tapping an image
 * layer sets the ImagePicker crop to that layer's size and opens the picker with request 100, and
 * the picked file is base64-encoded and uploaded so the returned path becomes that layer's data.
 * Saving serializes editList back to JSON and returns it with code 101.
 */
package com.belnevex.pro.hudongba.activity.mymarketing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.config.ApiConfig;
import app.api.service.adapter.ImageLayerAdapter;
import app.api.service.adapter.TextLayerAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.ImageUploadService;
import app.api.service.entity.FastEditBean;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.UpLoadImageEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil2;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.view.image.ImageLoader;
import com.belnevex.pro.hudongba.view.imagepicker.GlideImageLoader;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGrid2Activity;
import com.lzy.imagepicker.view.CropImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 修改图片或者文字
 */
public class ChangeImgOrTextActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = ChangeImgOrTextActivity.class.getSimpleName();

    /**
     * A separate parse of the same JSON that is never edited. It is compared with editList through
     * CommonUtils.isSameElements when the user goes back.
     */
    private List<FastEditBean> originalList;
    private List<FastEditBean> editList;
    /**
     * Layers of the current page whose type is neither "img" nor "map". They are rebuilt on every
     * page change.
     */
    private List<FastEditBean.LayersBean> textLayers;
    private List<FastEditBean.LayersBean> imageLayers;

    private String dataJson; //数据
    private boolean showImageMode = false;//是否显示图片列表
    /**
     * Position in imageLayers of the image layer tapped last. uploadImage reads it to choose the
     * layer to update.
     */
    private int selectedImageIndex = 0;
    /**
     * Kept in step with the ViewPager by onPageSelected. The arrow buttons move relative to it.
     */
    private int currentPage = 0;//当前page
    /**
     * Stays false until the first page change. While it is false, saveAndFinish copies the current
     * layer data onto page 0 itself.
     */
    private boolean dataSynced = false;//数据是否同步

    private ImageView backView;//返回按钮
    private TextView saveView;//保存按钮
    private ImageView leftArrow; //左箭头
    private ImageView rightArrow;//右箭头
    private ViewPager viewPager; //图片的viewPager
    /**
     * One ImageView per page, created up front. The pager adapter adds and removes these same
     * views instead of making new ones.
     */
    private ImageView[] pageImages; //用于加载的所有图片
    private RecyclerView imageRecycler;
    private RecyclerView textRecycler;
    private LinearLayout emptyView;
    private ImageLayerAdapter imageAdapter;
    private TextLayerAdapter textAdapter;
    private ImagePicker imagePicker;//单例类型

    private String uploadedPath; //上传图片后拿到的 path

    //标签
    private LinearLayout changeTextLayout;
    private LinearLayout changeImageLayout;
    private TextView changeTextView;
    private TextView changeImageView;
    private TextView changeTextLine;
    private TextView changeImageLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.theme_color_15), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_change_img_or_text);
        initMonitoring();
    }

    private void initMonitoring() {

        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        saveView = (TextView) findViewById(R.id.save);
        saveView.setOnClickListener(this);
        leftArrow = (ImageView) findViewById(R.id.left);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) findViewById(R.id.right);
        rightArrow.setOnClickListener(this);
        // The screen opens on page 0, so there is no previous page to go to.
        leftArrow.setVisibility(View.INVISIBLE);

        //拿到上一个页面传来的数据
        dataJson = getIntent().getStringExtra("data");

        Gson gson = new Gson();
        // The "data" extra must hold a JSON array with at least one page, because size() and
        // loadPageLayers(0) use the parsed list directly.
        editList = gson.fromJson(dataJson, new TypeToken<List<FastEditBean>>() {
        }.getType());
        originalList = gson.fromJson(dataJson, new TypeToken<List<FastEditBean>>() {
        }.getType());
        if (editList.size() <= 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        textLayers = new ArrayList<>();
        imageLayers = new ArrayList<>();

        pageImages = new ImageView[editList.size()];
        for (int i = 0; i < pageImages.length; i++) {
            ImageView imageView = new ImageView(this);
            pageImages[i] = imageView;
            // The image URL is ApiConfig.emptyDefault followed by the page's img value.
            ImageLoader.loadUrlWithPlaceholder(this, ApiConfig.emptyDefault + editList.get(i).getImg(), R.drawable.face_default_ad, imageView);
        }

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter()); //预览图片
        viewPager.setOnPageChangeListener(this);

        imageRecycler = findViewById(R.id.recycler_image);
        emptyView = findViewById(R.id.emptyPage);
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecycler.setNestedScrollingEnabled(false);

        textRecycler = findViewById(R.id.recycler_text);
        textRecycler.setLayoutManager(new LinearLayoutManager(this));
        textRecycler.setNestedScrollingEnabled(false);

        // Page 0 is loaded here because onPageSelected does not fire for the first page shown.
        loadPageLayers(0); //加载第一页

        changeTextLayout = (LinearLayout) findViewById(R.id.linearLayout_change_text);
        changeTextLayout.setOnClickListener(this);
        changeImageLayout = (LinearLayout) findViewById(R.id.linearLayout_change_image);
        changeImageLayout.setOnClickListener(this);
        changeTextView = (TextView) findViewById(R.id.change_text);
        changeImageView = (TextView) findViewById(R.id.change_image);
        changeTextLine = (TextView) findViewById(R.id.change_text_line);
        changeImageLine = (TextView) findViewById(R.id.change_image_line);
    }

    //加载某一页的布局
    private void loadPageLayers(int position) {
        // Both lists are refilled and both adapters created again, so the image click listener
        // always works on the page now shown.
        textLayers.clear();
        imageLayers.clear();
        for (int i = 0; i < editList.get(position).getLayers().size(); i++) {
            // For example, layers typed "img", "map" and "title" go to the image list, nowhere and
            // the text list. Any type other than "img" or "map" counts as text.
            if (!editList.get(position).getLayers().get(i).getType().equals("img")) {
                if (!editList.get(position).getLayers().get(i).getType().equals("map")) { //地图
                    textLayers.add(editList.get(position).getLayers().get(i));
                }
            } else {
                imageLayers.add(editList.get(position).getLayers().get(i));
            }
        }
        // The current mode is used again so the empty placeholder matches the newly loaded page.
        updateEmptyView(showImageMode); //图片显示重置
        imageAdapter = new ImageLayerAdapter(imageLayers, this);
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setImageListener(new ImageLayerAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int i, RecyclerView.ViewHolder vh) {
                selectedImageIndex = i;
                //设置裁剪大小
                setCropSize(imageLayers.get(i).getWidth(), imageLayers.get(i).getHeight());

                //相册选择
                Intent intent = new Intent(ChangeImgOrTextActivity.this, ImageGrid2Activity.class);
                startActivityForResult(intent, 100);

            }

        });

        textAdapter = new TextLayerAdapter(textLayers, this);
        textRecycler.setAdapter(textAdapter);
    }

    /**
     * The parameter hides the field of the same name. The placeholder appears only in image mode
     * on a page that has no image layers.
     */
    private void updateEmptyView(boolean showImageMode) {
        if (showImageMode) {
            if (imageLayers.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else { //如果只显示文字就隐藏
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: // 回退页面
                // If nothing differs from the first parse, the screen closes without a dialog.
                // Otherwise one dialog button saves and returns the data, and the other closes
                // without a result.
                if (CommonUtils.isSameElements(originalList, editList)) {
                    finishWithAnim();
                } else {
                    DialogUtil2.showDefineDialogWithClose(this, "提示",
                            "是否保存更改后的内容？", "不保存", "保存", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil2.dismissDialog();
                                    saveAndFinish();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil2.dismissDialog();
                                    finishWithAnim();
                                }
                            });
                }
                break;
            case R.id.linearLayout_change_image:
                showImageMode = true;
                updateEmptyView(showImageMode);
                changeTextView.setTextColor(getResources().getColor(R.color.white));
                changeImageView.setTextColor(getResources().getColor(R.color.theme_color_3));
                changeTextLine.setVisibility(View.INVISIBLE);
                changeImageLine.setVisibility(View.VISIBLE);
                textRecycler.setVisibility(View.INVISIBLE);
                imageRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.linearLayout_change_text:
                showImageMode = false;
                updateEmptyView(showImageMode);
                changeTextView.setTextColor(getResources().getColor(R.color.theme_color_3));
                changeImageView.setTextColor(getResources().getColor(R.color.white));
                changeTextLine.setVisibility(View.VISIBLE);
                changeImageLine.setVisibility(View.INVISIBLE);
                textRecycler.setVisibility(View.VISIBLE);
                imageRecycler.setVisibility(View.INVISIBLE);
                break;
            case R.id.save: // 保存
                saveAndFinish();
                break;
            case R.id.left:
                // The arrow for each end is hidden there, so these moves stay within the pages.
                // onPageSelected then updates currentPage.
                viewPager.setCurrentItem(currentPage - 1, true);
                break;
            case R.id.right:
                viewPager.setCurrentItem(currentPage + 1, true);
                break;
        }
    }

    //退出并保存
    private void saveAndFinish() {
        // Each current layer's data is copied to the page 0 layer that has the same getIndex. For
        // example, an image layer with index 3 writes its data into the page 0 layer with index 3.
        // After any page change this copy is skipped, because onPageSelected has already done it.
        if (!dataSynced) {
            List<FastEditBean.LayersBean> firstPageLayers = editList.get(0).getLayers();
            for (int i = 0; i < imageLayers.size(); i++) {
                for (int j = 0; j < firstPageLayers.size(); j++) {
                    if (firstPageLayers.get(j).getIndex() == imageLayers.get(i).getIndex()) {
                        firstPageLayers.get(j).setData(imageLayers.get(i).getData());
                    }
                }
            }
            for (int i = 0; i < textLayers.size(); i++) {
                for (int j = 0; j < firstPageLayers.size(); j++) {
                    if (firstPageLayers.get(j).getIndex() == textLayers.get(i).getIndex()) {
                        firstPageLayers.get(j).setData(textLayers.get(i).getData());
                    }
                }
            }
        }
        Intent intent = new Intent();
        // All pages are returned, edited or not, as one JSON string under "data" with result code
        // 101.
        intent.putExtra("data", new Gson().toJson(editList));
        setResult(101, intent);
        finishWithAnim();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (currentPage == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        // The last page has no next page, so the right arrow is hidden there.
        if (currentPage == editList.size() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
        // The lists are rebuilt from the selected page before the copy below, so the copy matches
        // layers of that same page by getIndex. dataSynced is always true here, so the block
        // always runs and saveAndFinish skips its own copy from now on.
        loadPageLayers(position);
        dataSynced = true;
        //读取编辑数据
        if (dataSynced) {
            List<FastEditBean.LayersBean> firstPageLayers = editList.get(position).getLayers();
            for (int i = 0; i < imageLayers.size(); i++) {
                for (int j = 0; j < firstPageLayers.size(); j++) {
                    if (firstPageLayers.get(j).getIndex() == imageLayers.get(i).getIndex()) {
                        firstPageLayers.get(j).setData(imageLayers.get(i).getData());
                    }
                }
            }
            for (int i = 0; i < textLayers.size(); i++) {
                for (int j = 0; j < firstPageLayers.size(); j++) {
                    if (firstPageLayers.get(j).getIndex() == textLayers.get(i).getIndex()) {
                        firstPageLayers.get(j).setData(textLayers.get(i).getData());
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Each position maps to the prebuilt ImageView at the same index in pageImages. A page is
     * recognised by identity in isViewFromObject.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageImages[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageImages[position], 0);
            return pageImages[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {

        super.onActivityResult(requestCode, resultCode, datas);
        // Only result code RESULT_CODE_ITEMS from request 100 is handled, and only the first picked
        // image is uploaded.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (datas != null && requestCode == 100) {
                // The picker must return at least one item, because the first item is read without
                // a size check.
                ArrayList<ImageItem> imgs = (ArrayList<ImageItem>) datas.getSerializableExtra("extra_result_items");
                //上传图片到服务器
                uploadImage(imgs.get(0).path);
            }
        }
    }

    public void uploadImage(String finalPath) {
        // The whole file is read into a base64 string before upload, and both the path and that
        // string are sent.
        String fileByte = FileBase64Util.encodeFileToBase64(finalPath);
        final FastEditBean.LayersBean targetLayer = imageLayers.get(selectedImageIndex);
        //上传图片
        ImageUploadService imageUploadService = new ImageUploadService();
        imageUploadService.upload(finalPath, fileByte, new GenericCallback<UpLoadImageEntity>() {
            @Override
            public void onError(ResultErrorEntity error) {
                // On failure the layer keeps its old data and only a message is shown.
                ToastUtils.showToast(ChangeImgOrTextActivity.this, "上传图片失败，请稍后再试");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(UpLoadImageEntity entity) {

                LogUtils.log(TAG, entity.path + "--" + entity.url);
                // A blank path from the server leaves the layer unchanged. A non-blank one
                // replaces the data of the layer that was at selectedImageIndex when the upload
                // started and refreshes the grid.
                if (CommonUtils.isNotBlank(entity.path)) {
                    uploadedPath = entity.path;
                    targetLayer.setData(uploadedPath);
                    imageAdapter.notifyDataSetChanged();
                } else {
                    uploadedPath = "";
                }
            }

            @Override
            public void onMessage(String msg) {

            }
        });
    }

    //按图层尺寸配置图片选择器的裁剪参数
    private void setCropSize(int cw, int ch) {
        // Layer sizes are treated as dp and turned into pixels. For example, at density 2.0 a 300
        // by 200 layer becomes 600 by 400 pixels.
        int width2 = CommonUtils.dipToPixel((Context) this, (float) cw);
        int height2 = CommonUtils.dipToPixel((Context) this, (float) ch);
        // The picker from ImagePicker.getInstance() is configured again on every image tap. Its crop size therefore
        // always follows the most recently tapped layer.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSelectLimit(5);
        imagePicker.setSaveRectangle(false);

        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        // The focus frame and the output size are both set to the layer's pixel size, so the
        // cropped result has the layer's exact dimensions.
        imagePicker.setFocusWidth(width2);
        imagePicker.setFocusHeight(height2);
        imagePicker.setOutPutX(width2);
        imagePicker.setOutPutY(height2);
    }

}
