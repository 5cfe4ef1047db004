package com.zaltatro.game.sdk.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads an image from a URL in the background and hands it, as a BitmapDrawable, to the
 * callback on the main thread; null when it fails.
 */
public class AsyncImageLoader {
	/**
	 * Static, so it is shared by all loaders and guarded by synchronizing on it. Soft references
	 * let the GC drop images, so a later lookup can miss and download again.
	 */
	private static final HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable drawable, String imageUrl);
	}

	/**
	 * @return the drawable when it is cached, also handed to the callback at once; else null,
	 *         and the callback gets it later
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		Drawable cached;
		synchronized (cache) {
			SoftReference<Drawable> ref = cache.get(imageUrl);
			cached = ref == null ? null : ref.get();
		}
		if (cached != null) {
			// On a hit the callback runs on the calling thread, before this method returns.
			callback.imageLoaded(cached, imageUrl);
			return cached;
		}
		// Each miss starts its own thread. Two requests for the same URL both download.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = load(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable load(String imageUrl) {
		try {
			InputStream in = new URL(imageUrl).openStream();
			try {
				Drawable drawable = Drawable.createFromStream(in, "src");
				// A failed decode is not cached, so the next call tries again.
				if (drawable != null) {
					synchronized (cache) {
						cache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				return drawable;
			} finally {
				// The stream is closed even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
