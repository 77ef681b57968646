package com.lzy.imagepicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.publish.CreationLotteryPartyActivity;
import com.belnevex.pro.hudongba.activity.publish.CreationLotteryPartyActivityTest;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ImageGridActivityTest {

    /** The device's picture library: MediaStore's images table, as many rows as pictures were added. */
    public static class Pictures extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void addPicture(String name) throws Exception {
        String path = CreationLotteryPartyActivityTest.picture(name).getAbsolutePath();
        Pictures.ROWS.add(0, new Object[]{name, path, 100L, 40, 30, "image/png", System.currentTimeMillis() / 1000});
    }

    @Test
    public void picksTwoPostersThenPreviewsAndDeletesOne() throws Exception {
        Screens.login("13950000201");
        Pictures.ROWS.clear();
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        addPicture("a.png");
        addPicture("b.png");
        addPicture("c.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CreationLotteryPartyActivity.class).putExtra("type", "1").putExtra("promotionId36", "");
        CreationLotteryPartyActivity lottery = Robolectric.buildActivity(CreationLotteryPartyActivity.class, open).setup().get();
        lottery.findViewById(com.belnevex.pro.hudongba.R.id.add_image).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(com.belnevex.pro.hudongba.R.id.lv_select_dialog)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(lottery).getNextStartedActivityForResult().intent;

        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.gridview);
        // the camera cell, then the pictures newest first
        assertEquals(4, cells.getAdapter().getCount());
        cells.performItemClick(null, 1, 1);
        cells.performItemClick(null, 3, 3);
        assertEquals("完成(2/5)", ((TextView) grid.findViewById(R.id.btn_ok)).getText().toString());
        grid.findViewById(R.id.btn_ok).performClick();
        assertEquals(1004, shadowOf(grid).getResultCode());
        ArrayList<ImageItem> picked = (ArrayList<ImageItem>) shadowOf(grid).getResultIntent().getSerializableExtra("extra_result_items");
        assertEquals(2, picked.size());
        assertEquals("c.png", picked.get(0).name);
        assertEquals("a.png", picked.get(1).name);

        shadowOf(lottery).receiveResult(pick, 1004, Screens.parceled(shadowOf(grid).getResultIntent()));
        Screens.waitFor(() -> false);

        // preview the posters: both were uploaded, each has its own server address; delete the first
        lottery.onImageClick(null, 0);
        Intent preview = Screens.parceled(shadowOf(lottery).getNextStartedActivityForResult().intent);
        ArrayList<ImageItem> posters = (ArrayList<ImageItem>) preview.getSerializableExtra("extra_image_items");
        assertNotNull(posters.get(0).url);
        assertNotNull(posters.get(1).url);
        assertEquals(false, posters.get(0).url.equals(posters.get(1).url));
        ImagePreviewDelActivity del = Robolectric.buildActivity(ImagePreviewDelActivity.class, preview).setup().get();
        assertEquals("1/2", ((TextView) del.findViewById(R.id.tv_des)).getText().toString());
        del.findViewById(R.id.btn_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> ((TextView) del.findViewById(R.id.tv_des)).getText().toString().equals("1/1"));
        assertEquals("1/1", ((TextView) del.findViewById(R.id.tv_des)).getText().toString());
        del.findViewById(R.id.btn_back).performClick();
        assertEquals(1005, shadowOf(del).getResultCode());
        shadowOf(lottery).receiveResult(preview, 1005, Screens.parceled(shadowOf(del).getResultIntent()));
        lottery.onImageClick(null, 0);
        ArrayList<ImageItem> left = (ArrayList<ImageItem>) shadowOf(lottery).getNextStartedActivityForResult().intent.getSerializableExtra("extra_image_items");
        assertEquals(1, left.size());
        assertEquals("a.png", left.get(0).name);
    }
}
