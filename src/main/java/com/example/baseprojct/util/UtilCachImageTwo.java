/*
 * Loads network images into ImageViews. Each call records which image the view last asked for.
 * When the cache is allowed and holds the image, the call shows it at once. Otherwise a new thread
 * downloads and decodes the image, optionally crops it to a circle and caches it, then posts to
 * the main thread, where the image is shown only if the view has not asked for another since.
 */
package com.example.baseprojct.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载：子线程下载，可选内存缓存与圆形裁剪，主线程显示
 */
public class UtilCachImageTwo {
	private String mStrBaseUrl;
	/**
	 * Written by download threads and read on the calling thread, so every access locks on the
	 * map.
	 */
	private Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	/** 每个 ImageView 最后请求的图片，旧的结果不再显示 */
	private Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private UtilCachImageTwo(String baseUrl) {
		this.mStrBaseUrl = baseUrl;
	}

	public static UtilCachImageTwo newInstance(String baseUrl) {
		return new UtilCachImageTwo(baseUrl);
	}

	/**
	 * @param path 相对 baseUrl 的路径，或 http 开头的完整地址
	 * @param isUseCach 使用内存缓存
	 * @param isCircle 裁成圆形
	 */
	public void loadImgaview(String path, final ImageView imageView, final boolean isUseCach, final boolean isCircle) {
		final String url = (path.startsWith("http://") || path.startsWith("https://")) ? path : mStrBaseUrl + path;
		// The round and square versions of one address are cached under different keys.
		final String key = url + (isCircle ? "#circle" : "");
		mRequests.put(imageView, key);
		if (isUseCach) {
			Bitmap bitmap;
			synchronized (mCache) {
				bitmap = mCache.get(key);
			}
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					// A failed download is only logged; the view keeps what it already shows.
					UtilLog.log("loadImg", url + " " + e);
				}
				if (bitmap == null) {
					return;
				}
				if (isCircle) {
					bitmap = toCircle(bitmap);
				}
				if (isUseCach) {
					synchronized (mCache) {
						mCache.put(key, bitmap);
					}
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(mRequests.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap toCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// Example: a 300x200 bitmap gives size 200 and a centred 200x200 crop starting at x 50, y
		// 0; the circle of radius 100 is painted with it, and the corners of the ARGB_8888 output
		// stay transparent.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
