/*
 * Downloads a URL over HTTP into external storage, or into the dialog context's cache folder when
 * no storage is mounted. The file is named after the URL's last path segment, and byte counts feed
 * the ProgressDialog. The call blocks until the whole body is written.
 */
package com.renvovel.gamespirit.util.versionupdate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ProgressDialog;
import android.os.Environment;

/**
 * 下载新版本安装包，进度显示在进度框中
 */
public class DownLoadManager {

	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("下载失败：" + conn.getResponseCode());
		}
		int length = conn.getContentLength();
		// Without a Content-Length header the length is -1 and the dialog's maximum stays as it
		// was.
		if (length > 0) {
			pd.setMax(length);
		}
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : pd.getContext().getCacheDir();
		// E.g. a path ending /files/app.apk names the file app.apk; a URL with an empty path falls
		// back to update.apk.
		String name = new File(url.getPath()).getName();
		File file = new File(dir, name.length() > 0 ? name : "update.apk");
		InputStream is = new BufferedInputStream(conn.getInputStream());
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int total = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// Progress counts bytes written so far, in the same unit as the maximum set above.
				pd.setProgress(total);
			}
		} finally {
			// Streams and connection close whether the loop ends or throws; a partly written file
			// is left in place.
			fos.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
