/*
 * Tests the profile editing page in four cases: saving a shop name, uploading an avatar from the
 * album, the camera's permission request, and a head image whose file has vanished. The album test
 * fakes the device's picture store with the Album provider, whose static cursor is filled before
 * the provider is registered under the MediaStore authority. It then walks through the image
 * picker library's grid and hands the picker's result back to the profile page as an activity
 * result. The uploaded avatar is fetched back from the test backend and compared byte for byte
 * with the picked file.
 */
package com.belnevex.pro.hudongba.activity.personalcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;
import com.belnevex.pro.hudongba.AppTestRunner;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.Screens;
import com.belnevex.pro.hudongba.activity.TabMeActivity;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.lzy.imagepicker.ui.ImageGridActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class ChangeUserInfoTest {

    /** A picked head image whose file is gone: no crash, the upload is refused by the server as empty. */
    @Test
    public void aHeadImageWhoseFileIsGoneDoesNotCrash() throws Exception {
        Account.login("13920000699");
        ChangeUserInfoActivity info = Robolectric.buildActivity(ChangeUserInfoActivity.class).setup().get();
        // The path points into the cache directory at a file that was never written.
        info.uploadHeadImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());
        Screens.waitFor(() -> "请选择图片".equals(Account.toast()));
        assertEquals("请选择图片", Account.toast());
    }

    @Test
    public void savesANewShopNameThatTheMeTabThenShows() throws Exception {
        Account.login("13920000600");
        ChangeUserInfoActivity info = Robolectric.buildActivity(ChangeUserInfoActivity.class).setup().get();
        // A name of only spaces is refused as no name at all.
        Account.type(info, R.id.edit_name, "   ");
        info.findViewById(R.id.btn_title_bar_skip).performClick();
        assertEquals("请填写名字", Account.toast());
        Account.type(info, R.id.edit_name, "小红的花店");
        // The counter shows typed characters over the limit: the five characters of 小红的花店 give
        // 5/15.
        assertEquals("5/15", ((TextView) info.findViewById(R.id.name_num)).getText().toString());
        Screens.pause();
        info.findViewById(R.id.btn_title_bar_skip).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("修改成功", Account.toast());
        assertEquals("小红的花店", AppStore.getUserName());

        // With the stored name cleared, the Me tab cannot take the new name from local storage and
        // must get it elsewhere before the wait below succeeds.
        AppStore.saveUserName(info, "");
        TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
        TextView name = me.findViewById(R.id.login_tv);
        Screens.waitFor(() -> "小红的花店".equals(name.getText().toString()));
        assertEquals("小红的花店", name.getText().toString());
    }

    @Test
    public void uploadsAnAvatarPickedFromTheAlbum() throws Exception {
        Account.login("13920000601");
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/shop.png");
        picture.getParentFile().mkdirs();
        // The picture is a copy of the app's default head image, so its bytes are known for the
        // final comparison.
        Files.copy(new File("src/main/res/drawable/default_headpic.png").toPath(), picture.toPath());
        MatrixCursor album = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED});
        album.addRow(new Object[]{"shop.png", picture.getPath(), picture.length(), 48, 48, "image/png", 1L});
        // The cursor must be set before the provider is created and queried, because query hands
        // back whatever this static field holds at call time.
        Album.cursor = album;
        Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ChangeUserInfoActivity info = Robolectric.buildActivity(ChangeUserInfoActivity.class).setup().get();
        info.findViewById(R.id.linearLayout_pic).performClick();
        // Option 0 must start the picker for a result, which the next line reads.
        Account.pick(0);
        Intent toPicker = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), toPicker.getComponent().getClassName());

        ActivityController<ImageGridActivity> picker = Account.open(toPicker);
        GridView grid = picker.get().findViewById(com.lzy.imagepicker.R.id.gridview);
        // Position 1 must select shop.png, the album's only row, since the served bytes are later
        // compared with that file.
        grid.performItemClick(null, 1, 1);
        picker.get().findViewById(com.lzy.imagepicker.R.id.btn_ok).performClick();
        assertTrue(picker.get().isFinishing());
        // The picker's result code and data are delivered by hand, as the framework would deliver
        // them to the profile page.
        shadowOf(info).receiveResult(toPicker, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

        // The stored head address turns into an uploaded file on the backend once the upload has
        // finished.
        Screens.waitFor(() -> AppStore.getUserHead().contains("/files/upload-"));
        String head = AppStore.getUserHead();
        assertTrue(head, head.startsWith(AppTestRunner.backend().realm() + "/files/upload-"));
        assertEquals("修改成功", Account.toast());
        // Unlike saving a name, an avatar upload leaves the page open.
        assertFalse(info.isFinishing());
        File served = new File(app.getCacheDir(), "served.png");
        // Downloads the served file so its bytes can be compared with the original.
        try (InputStream in = new URL(head).openStream()) {
            Files.copy(in, served.toPath());
        }
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(served.toPath()));
    }

    @Test
    public void theCameraNeedsItsPermission() throws Exception {
        Account.login("13920000602");
        ChangeUserInfoActivity info = Robolectric.buildActivity(ChangeUserInfoActivity.class).setup().get();
        info.findViewById(R.id.linearLayout_pic).performClick();
        Account.pick(1);
        // Option 1 asks for the camera permission with request code 101.
        assertEquals(101, shadowOf(info).getLastRequestedPermission().requestCode);
        // The results are fed in directly: a denial shows a toast, and the grant then starts the
        // picker in camera mode, flagged by the TAKE extra.
        info.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被禁止，无法打开相机", Account.toast());
        info.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent toCamera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), toCamera.getComponent().getClassName());
        assertTrue(toCamera.getBooleanExtra("TAKE", false));
    }

    /** The device's picture store (MediaStore) holding the one picture of the album. */
    public static class Album extends ContentProvider {
        /**
         * Shared between the test and the provider instance Robolectric creates; query returns
         * this same object on every call.
         */
        static Cursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every argument is ignored, so any query on this authority sees the one-row album.
            return cursor;
        }

        /**
         * The remaining operations answer with null or with zero changed rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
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
}
