/*
 * Reads a whole file into memory and returns its bytes as Base64 using Android's DEFAULT flags,
 * which wrap lines and end the output with a newline. A missing file returns null, while a read
 * error keeps the bytes read so far and encodes them.
 */
package com.belnevex.pro.hudongba.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>
 * Description:文件的base64编码器
 */

public class FileBase64Util {

	public static String encodeFileToBase64(String fileName){
	String base64=null;
	FileInputStream in = null;
	try {
		in = new FileInputStream(fileName);
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		// Null here, not "", tells callers the file could not be opened.
		return base64;
	}
	ByteArrayOutputStream bos=new ByteArrayOutputStream();
	byte[] buffer = new byte[1024];
	int len = -1;
		try {
			// Copies the file in 1 KB chunks until read returns -1 at end of file.
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closed in finally, so the stream is released even after a read error.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		return base64;
	}
}
