package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads list icons and banners: from memory or the saved file at once, else downloaded in the
 * background, saved, and handed to the listener on the main thread under the caller's key.
 */
public class ImageLoader {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Gets the bitmap of a load that didn't finish at once; null when it failed. Implement the
	 * one that suits: both are called.
	 */
	public interface ImageLoadListener {
		default void onImageLoaded(Bitmap bitmap, String key) {
		}

		default void onBitmapLoaded(Bitmap bitmap, String key) {
		}
	}

	/**
	 * @return the bitmap when it is in memory or saved at savePath; else null, and the listener
	 *         gets it later
	 */
	public Bitmap loadImage(Context context, final String key, final String url,
			final String savePath, final ImageLoadListener listener) {
		Bitmap bitmap = cache.get(savePath);
		if (bitmap == null && FileUtils.isFileExists(savePath)) {
			bitmap = BitmapFactory.decodeFile(savePath);
			if (bitmap != null) {
				cache.put(savePath, bitmap);
			}
		}
		if (bitmap != null || TextUtils.isEmpty(url)) {
			return bitmap;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap loaded = download(url, savePath);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoaded(loaded, key);
						listener.onBitmapLoaded(loaded, key);
					}
				});
			}
		}.start();
		return null;
	}

	public Bitmap loadBitmap(Context context, String key, String url, String savePath,
			ImageLoadListener listener) {
		return loadImage(context, key, url, savePath, listener);
	}

	private static Bitmap download(String url, String savePath) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			byte[] data = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				FileUtils.writeFileBytes(savePath, data);
				cache.put(savePath, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
	}
}
