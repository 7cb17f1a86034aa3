/*
 * Decodes an image from a file or content Uri at reduced size. A bounds-only pass reads the
 * dimensions, sampleSize picks a power-of-two step from them, and a second pass decodes with that
 * step.
 */
package com.example.baseprojct.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按显示大小缩小解码图片
 */
public class UtilImage {

	public static Bitmap CompressionImage(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public static Bitmap CompressionImage(Uri uri, ContentResolver resolver, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		in = resolver.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/** 缩小后仍不小于 width x height 的最大 2 的幂 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		// Example: 4000x3000 for 500x400 goes 1, 2, 4, then stops because 3000/8 is 375, under
		// 400; a width or height of zero or less keeps full size.
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		return sample;
	}
}
