/*
 * Holds the cache directory paths on external storage and the file helpers built on them. They
 * make parent folders, copy a stream to a file with optional progress, and shrink a picture until
 * it fits the upload limit. The Uri version of getFile first copies the picked image into the
 * image cache and then runs the same size check.
 */
package com.example.baseprojct.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.example.baseprojct.widget.RoundProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件缓存目录、保存与上传图片的压缩
 */
public class UtilFile {
	/** 缓存根目录 */
	public static final String CACH_BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/QuickHelp/";
	/** 图片缓存目录 */
	public static final String CACH_IMG_PATH = CACH_BASE_PATH + "img/";
	/** 录音缓存目录 */
	public static final String CACH_ACC_PATH = CACH_BASE_PATH + "acc/";

	/** 上传文件的大小上限（字节） */
	private static long MAX_UPLOAD = 512000L;

	public static void setMaxUpLoad(long max) {
		MAX_UPLOAD = max;
	}

	/** 确保文件所在目录存在，返回文件是否已存在 */
	public static boolean checkIsExit(File file) {
		File parent = file.getParentFile();
		// Creates every missing parent level, so a later FileOutputStream has a folder to write
		// into.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return file.exists();
	}

	public static void saveFile(InputStream in, File file) throws IOException {
		saveFile(in, file, null);
	}

	/** 保存流到文件，progress 不为空时显示已写入的字节数 */
	public static void saveFile(InputStream in, File file, RoundProgress progress) throws IOException {
		// Both streams are closed when copying ends or fails, so the caller must not use its input
		// stream afterwards.
		checkIsExit(file);
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			int count = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (progress != null) {
					// The progress value is the running byte total, not a percentage.
					progress.setProgress(count);
				}
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/** 返回不超过上传限制的图片文件，超过时压缩成新的 jpg */
	public static File getFile(File file) throws IOException {
		// A file at or under the limit comes back unchanged, whether or not it is a picture.
		if (file.length() <= MAX_UPLOAD) {
			return file;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// 先缩到长边不超过 1600 再按质量压缩
		options.inSampleSize = 1;
		// Example: a 4000x3000 picture goes to inSampleSize 2 (long side 2000) and then 4 (1000),
		// so it decodes at 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + file);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		while (true) {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			if (out.size() <= MAX_UPLOAD) {
				break;
			}
			// Quality steps 90, 80 and so on down to 10; if 10 is still too big, the bitmap is
			// halved and quality starts again at 90, and once a side is 1 pixel the loop ends at
			// whatever size it reached.
			if (quality > 10) {
				quality -= 10;
			} else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
				quality = 90;
			} else {
				break;
			}
		}
		File upload = new File(CACH_IMG_PATH, System.currentTimeMillis() + ".jpg");
		checkIsExit(upload);
		FileOutputStream fileOut = new FileOutputStream(upload);
		out.writeTo(fileOut);
		fileOut.close();
		return upload;
	}

	/** 把相册的图片复制到缓存目录，再按上传限制处理 */
	public static File getFile(Uri uri, ContentResolver resolver) throws IOException {
		File file = new File(CACH_IMG_PATH, "select_" + System.currentTimeMillis() + ".jpg");
		saveFile(resolver.openInputStream(uri), file);
		return getFile(file);
	}
}
