/*
 * Downloads a URL into a local file on the calling thread, reporting start, progress, finish and
 * error to one shared listener. getInstance lazily creates the single instance, so every caller
 * shares the same timeout and listener. downloadFile prepares the target file and its parent
 * folders, then startDownload streams the response body into it. A listener must be set first,
 * since downloadFile always passes isSlient as false and each event calls the listener directly.
 */
package com.belnevex.pro.hudongba.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 使用说明：
 * DownloadManager.getInstance().downloadFile(url, path);
 */
public class DownloadManager {
	private static DownloadManager instance;
	private int timeout = 10 * 1000; // 读取超时，默认10秒

	private DownloadListener listener;

	private DownloadManager() {
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 设置读取超时，单位毫秒
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 读取超时，单位毫秒
	 */
	private int getTimeout() {
		return this.timeout;
	}

	public void downloadFile(String url, String paths) {
		try {
			File f = new File(paths);
			if (!f.exists()) {
				// Missing parent folders are created up to the canonical path's last separator,
				// and then an empty file is created.
				String fileP = f.getCanonicalPath();
				if (fileP.lastIndexOf(File.separator) >= 0) {
					String filePPath = fileP.substring(0, fileP.lastIndexOf(File.separator));
					File fPath = new File(filePPath);
					if (!fPath.exists()) {
						fPath.mkdirs();
					}
				}
				f.createNewFile();
			}
			startDownload(url, f.getAbsolutePath(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startDownload(String url, String filePath, boolean isSlient) {
		if (!isSlient) {
			listener.onStart();
		}
		DataInputStream in = null;
		DataOutputStream out = null;
		HttpURLConnection connection = null;
		try {
			URL urlInfo = new URL(url);
			connection = (HttpURLConnection) urlInfo.openConnection();
			// Applies the configured read timeout, which is 10000 ms unless setTimeout changed it.
			connection.setReadTimeout(getTimeout());
			int code = connection.getResponseCode();
			// A non-200 response reports onError and returns; finally still disconnects.
			if (code != HttpURLConnection.HTTP_OK) {
				if (!isSlient) {
					listener.onError("HTTP " + code);
				}
				return;
			}
			in = new DataInputStream(connection.getInputStream()); //输入流
			out = new DataOutputStream(new FileOutputStream(filePath)); //输出流
			byte[] buffer = new byte[1024];
			int count = 0;
			int length = 0;
			// getContentLength returns -1 when the server sends no length, so total can be -1 in
			// onProgress.
			long total = connection.getContentLength();

			long progress = 0;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
				progress += length;
				if (!isSlient) {
					// Progress fires on every 20th read rather than per byte count; with 50 reads
					// it fires after reads 20 and 40, and onFinish then reports the final byte
					// count.
					if (++count % 20 == 0) {
						listener.onProgress(total, progress);
					}
				}
				out.flush();
			}
			if (!isSlient) {
				listener.onFinish(code, progress, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!isSlient) {
				listener.onError(e.getMessage());
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public interface DownloadListener {
		public void onStart();
		public void onProgress(long total, long progress);
		public void onFinish(long statusCode, long total, String result);
		public void onError(String error);
	}
}
