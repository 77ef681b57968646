/*
 * Renders a string as a QR code bitmap of the given size, optionally with a logo over its center.
 * The logo is scaled first, ZXing then builds the module matrix, and a single pass over the pixels
 * takes each color from the logo or from the matrix. Returns null for empty text or an encoding
 * failure.
 */
package com.belnevex.pro.hudongba.zxing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeEncoder {

	/**
	 * 生成一个中心可带logo的二维码
	 * 
	 * @param info
	 *            二维码保存的信息
	 * @param width
	 *            二维码宽度
	 * @param height
	 *            二维码高度
	 * @param logoBitmap
	 *            logo，可为null
	 */
	public static Bitmap encodeQrCode(String info, int width, int height, Bitmap logoBitmap) {

		if (TextUtils.isEmpty(info)) {
			return null;
		}

		// 二维码中心logo信息
		Bitmap logo = null;
		Bitmap bitmap = null;

		int logoWidth = 0, logoHeight = 0;
		int startX = 0;
		int startY = 0;
		if (logoBitmap != null) {

			Matrix matrix = new Matrix();
			// Using the smaller ratio keeps the logo's aspect and fits it within a fifth of each
			// side: a 500x500 code with a 200x100 logo gives ratios 0.5 and 1.0, so the logo
			// becomes 100x50.
			float fWidth = (width * 1.0f / 5) / logoBitmap.getWidth();
			float fHeight = (height * 1.0f / 5) / logoBitmap.getHeight();
			float fScale = Math.min(fWidth, fHeight);
			matrix.postScale(fScale, fScale);
			logo =  Bitmap.createBitmap(logoBitmap, 0, 0,
					logoBitmap.getWidth(), logoBitmap.getHeight(),
					matrix, true);
		}
		if (logo != null) {
			logoWidth = logo.getWidth();
			logoHeight = logo.getHeight();
			// Centers the logo: startX = (500-100)/2 = 200 and startY = (500-50)/2 = 225. With no
			// logo both sizes stay 0, so the logo branch below never matches.
			startX = (width - logoWidth) / 2;
			startY = (height - logoHeight) / 2;
		}

		Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
		// 设置编码字符集
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// 设置二维码容错率
		hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        hst.put(EncodeHintType.MARGIN, 1);

		// 生成二维码的矩阵信息
		BitMatrix matrix = null;
		try {
			matrix = new MultiFormatWriter().encode(info,
					BarcodeFormat.QR_CODE, width, height, hst);

			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (x >= startX && x < startX + logoWidth && y >= startY
							&& y < startY + logoHeight) {
						int pixel = logo.getPixel(x - startX, y - startY);
						// Only fully transparent pixels (value 0) fall back to the matrix color,
						// so the code shows through them. The level H error correction set above
						// keeps the covered center readable.
						if (pixel == 0) {
							if (matrix.get(x, y)) {
								pixel = 0xff000000;
							} else {
								pixel = 0xffffffff;
							}
						}
						pixels[y * width + x] = pixel;
					} else {
						// 设置画笔的颜色
						if (matrix.get(x, y)) {
							pixels[y * width + x] = 0xff000000;// 黑色
						} else {
							pixels[y * width + x] = 0xffffffff;// 白色
						}
					}
				}
			}

			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		} catch (WriterException e1) {
			System.out.print(e1);
			return null;
		}

		return bitmap;
	}

}
