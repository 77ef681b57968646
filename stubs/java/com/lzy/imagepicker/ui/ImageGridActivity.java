// Stand-in for the lzy image picker's ImageGridActivity (com.lzy.imagepicker, not on Maven Central): lists the pictures MediaStore holds (and a camera cell), returns the chosen ones as result 1004 / "extra_result_items".
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageGridActivity extends ImageBaseActivity implements View.OnClickListener {

    public static final int REQUEST_PERMISSION_STORAGE = 0x01;
    public static final int REQUEST_PERMISSION_CAMERA = 0x02;
    /** true: open the camera at once */
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    /** ArrayList<ImageItem> selected from the start */
    public static final String EXTRAS_IMAGES = "IMAGES";

    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};

    private ImagePicker imagePicker;
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private GridAdapter adapter;
    private Button btnOk;
    private boolean directPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_grid);

        imagePicker = ImagePicker.getInstance();
        imagePicker.clearSelectedImages();
        Intent data = getIntent();
        directPhoto = data.getBooleanExtra(EXTRAS_TAKE_PICKERS, false);
        ArrayList<ImageItem> preset = (ArrayList<ImageItem>) data.getSerializableExtra(EXTRAS_IMAGES);
        if (preset != null) {
            imagePicker.getSelectedImages().addAll(preset);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_des)).setText("图片");
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnOk.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        GridView gridView = findViewById(R.id.gridview);
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });
        updateOk();

        if (directPhoto) {
            takePicture();
        }
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    private void takePicture() {
        if (checkPermission(Manifest.permission.CAMERA)) {
            imagePicker.takePicture(this, ImagePicker.REQUEST_CODE_TAKE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        }
    }

    /** every picture MediaStore knows, newest first */
    private void loadImages() {
        // This stub runs the MediaStore query on the main thread and keeps one flat list. The
        // library loads through a LoaderManager in the background and groups the pictures into
        // folders.
        images.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.name = cursor.getString(0);
                    item.path = cursor.getString(1);
                    if (item.path == null || !new File(item.path).exists()) continue;
                    item.size = cursor.getLong(2);
                    item.width = cursor.getInt(3);
                    item.height = cursor.getInt(4);
                    item.mimeType = cursor.getString(5);
                    item.addTime = cursor.getLong(6);
                    images.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onCellClick(int position) {
        if (imagePicker.isShowCamera()) {
            if (position == 0) {
                takePicture();
                return;
            }
            position--;
        }
        ImageItem item = images.get(position);
        // Here a tap on a picture in multi mode toggles its selection. The library instead opens
        // its preview screen and toggles selection only through the cell's check box.
        if (imagePicker.isMultiMode()) {
            if (imagePicker.isSelect(item)) {
                imagePicker.addSelectedImageItem(position, item, false);
            } else if (imagePicker.getSelectImageCount() >= imagePicker.getSelectLimit()) {
                showToast("最多选择" + imagePicker.getSelectLimit() + "张图片");
            } else {
                imagePicker.addSelectedImageItem(position, item, true);
            }
            adapter.notifyDataSetChanged();
            updateOk();
        } else {
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(position, item, true);
            cropOrReturn();
        }
    }

    private void cropOrReturn() {
        if (imagePicker.isCrop()) {
            startActivityForResult(new Intent(this, ImageCropActivity.class), ImagePicker.REQUEST_CODE_CROP);
        } else {
            Intent intent = new Intent();
            intent.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, imagePicker.getSelectedImages());
            setResult(ImagePicker.RESULT_CODE_ITEMS, intent);
            finish();
        }
    }

    private void updateOk() {
        int count = imagePicker.getSelectImageCount();
        btnOk.setEnabled(count > 0);
        btnOk.setText(count > 0 ? "完成(" + count + "/" + imagePicker.getSelectLimit() + ")" : "完成");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            Intent intent = new Intent();
            intent.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, imagePicker.getSelectedImages());
            setResult(ImagePicker.RESULT_CODE_ITEMS, intent);
            finish();
        } else if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (granted) {
                loadImages();
            } else {
                showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (granted) {
                imagePicker.takePicture(this, ImagePicker.REQUEST_CODE_TAKE);
            } else {
                showToast("权限被禁止，无法打开相机");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImagePicker.REQUEST_CODE_TAKE) {
            File file = imagePicker.getTakeImageFile();
            if (resultCode == RESULT_OK && file != null && file.exists()) {
                ImagePicker.galleryAddPic(this, file);
                // The library builds the camera item from its path alone. This stub also fills
                // name, size and time, sets a fixed image/jpeg type and reads the pixel size from
                // the file.
                ImageItem item = new ImageItem();
                item.name = file.getName();
                item.path = file.getAbsolutePath();
                item.size = file.length();
                item.mimeType = "image/jpeg";
                item.addTime = file.lastModified() / 1000;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(item.path, options);
                item.width = options.outWidth;
                item.height = options.outHeight;
                imagePicker.clearSelectedImages();
                imagePicker.addSelectedImageItem(0, item, true);
                cropOrReturn();
            } else if (directPhoto) {
                finish();
            }
        } else if (requestCode == ImagePicker.REQUEST_CODE_CROP) {
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                finish();
            }
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (imagePicker.isShowCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.imagepicker_grid_item, parent, false);
            }
            int size = parent.getWidth() / 3;
            if (size > 0) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            }
            ImageView thumb = convertView.findViewById(R.id.iv_thumb);
            TextView camera = convertView.findViewById(R.id.tv_camera);
            TextView check = convertView.findViewById(R.id.tv_check);
            boolean cameraCell = imagePicker.isShowCamera() && position == 0;
            camera.setVisibility(cameraCell ? View.VISIBLE : View.GONE);
            thumb.setVisibility(cameraCell ? View.GONE : View.VISIBLE);
            check.setVisibility(View.GONE);
            if (!cameraCell) {
                ImageItem item = images.get(imagePicker.isShowCamera() ? position - 1 : position);
                displayImage(item.path, thumb, Math.max(size, 1), Math.max(size, 1), false);
                check.setVisibility(imagePicker.isMultiMode() && imagePicker.isSelect(item) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
