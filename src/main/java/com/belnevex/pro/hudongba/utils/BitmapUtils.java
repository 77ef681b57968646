/*
 * Decodes image files into ARGB_8888 bitmaps and writes bitmaps back to files. Both decodeFile
 * variants run a bounds-only pass and then a full decode through decodeStream. Only the String
 * variant shrinks large files and turns the result upright from its EXIF orientation through
 * rotateBitmap. Decoding exceptions and OutOfMemoryError are swallowed, and the bitmap last
 * assigned is returned.
 */
package com.belnevex.pro.hudongba.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 解析图片文件
     */
    public static Bitmap decodeFile(String filePath) {
        Bitmap resultBitmap = null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decoder only fills the size fields of o and returns
        // null, so resultBitmap is still null if a later step fails before the second decode.
        o.inJustDecodeBounds = true;
        try {
            File file = new File(filePath);
            resultBitmap = decodeStream(file, o);
            o.inJustDecodeBounds = false;
            // The sample size grows by one per 512000 bytes of file size. A 1,600,000-byte file
            // gives 3, which the decoder rounds down to a power of two, so it decodes at half
            // width and height. Files under 512000 bytes give 0 and decode at full size.
            o.inSampleSize = (int) (file.length() / 512000);
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inPurgeable = true;
            o.inInputShareable = true;
            resultBitmap = decodeStream(file, o);
            // If reading EXIF data or building the rotated copy throws, the catch below returns
            // the unrotated bitmap from the previous line.
            resultBitmap = rotateBitmap(file.getAbsolutePath(), resultBitmap);
        } catch (Exception | OutOfMemoryError e) {
            // 失败时返回已解析的结果
        }
        return resultBitmap;
    }

    /**
     * 获取图片
     */
    public static Bitmap decodeFile(File file) {
        Bitmap resultBitmap = null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            resultBitmap = decodeStream(file, o);
            o.inJustDecodeBounds = false;
            // Values of 1 or less mean no subsampling, so this variant decodes at full size and
            // applies no EXIF rotation.
            o.inSampleSize = 0;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inPurgeable = true;
            o.inInputShareable = true;
            resultBitmap = decodeStream(file, o);
        } catch (Exception | OutOfMemoryError e) {
            // 失败时返回已解析的结果
        }
        return resultBitmap;
    }

    /**
     * Returns false for a null file, a null or recycled bitmap, or an I/O failure. The bitmap is not
     * recycled, since it may be the image loader's cached one.
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
        if (file == null) {
            return false;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        FileOutputStream out = null;
        boolean result = false;
        try {
            // The parent directories are created from the canonical path before the file itself.
            // mkdirs' result is ignored; if the directory still does not exist, createNewFile
            // throws an IOException, which is caught, and false is returned.
            if (!file.exists()) {
                String filePath = file.getCanonicalPath();
                if (filePath.lastIndexOf(File.separator) >= 0) {
                    String dirPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
                file.createNewFile();

            }
            if (file.exists()) {
                out = new FileOutputStream(file);
                result = bitmap.compress(format, quality, out);
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Each call opens and closes its own FileInputStream, so both decode passes read the file from
     * its start.
     */
    private static Bitmap decodeStream(File file, BitmapFactory.Options o) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }

    /**
     * 旋转图片至正常角度
     */
    private static Bitmap rotateBitmap(String path, Bitmap bitmap) throws IOException, OutOfMemoryError {
        ExifInterface ei = new ExifInterface(path);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        float degree = 0;
        // Only the three pure rotations set degree. Mirrored or transposed orientations and
        // unknown values keep 0, so no rotation is applied.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                break;
        }
        Matrix matrix = new Matrix();
        // The pivot only shifts the matrix's translation, because createBitmap positions the
        // result by its transformed bounds. For example, a 90 degree turn of a 400x300 bitmap
        // yields 300x400.
        matrix.setRotate(degree, bitmap.getWidth(), bitmap.getHeight());
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // With degree 0 the matrix is the identity, and createBitmap can return the source itself,
        // so the source is recycled only when a distinct copy was made.
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }
}
