/*
 * Static helpers for upload images: turn a picked Uri into a file path, build a .jpg path under
 * external storage, and write a Bitmap as JPEG.
 */
package com.renvovel.gamespirit.util.image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class UploadUtils {

	/**
	 * 由相册返回的Uri取得图片文件路径，取不到时返回null
	 */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri carries its path directly; any other Uri is looked up in the content
		// resolver's DATA column, giving null when the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 生成上传图片的文件名 <SD卡>/gamespirit/temp/<name>.jpg，目录不存在时创建
	 */
	public static String buildFileName(String name) {
		String basePath = Environment.getExternalStorageDirectory() + "/gamespirit/temp/";
		// mkdirs also creates missing parent folders and changes nothing when the folder already
		// exists.
		new File(basePath).mkdirs();
		return basePath + name + ".jpg";
	}

	/**
	 * 以JPEG存储图片
	 */
	public static void saveFile(Bitmap bm, File file) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// 100 is the highest JPEG quality setting.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
