/*
 * Adapter base that fades image views in once per image URL. It reads the URL from the view's tag
 * and remembers recent URLs in an insertion-ordered set capped at maxCacheSize.
 */
package com.zaltatro.game.sdk.base;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.HashSet;
import java.util.LinkedHashSet;

public abstract class FadeInAdapter extends BaseAdapter {

	protected Context context;

	public FadeInAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 图片加载队列
	 */
	private int maxCacheSize = 10;
	/**
	 * The view tag holds the image URL, and this set records URLs that have already faded in, the
	 * oldest first.
	 */
	private HashSet<String> loadedUrls = new LinkedHashSet<String>();

	protected void fadeIn(View view) {
		// Starts the animation after a 300 ms delay; the fade itself lasts 600 ms.
		fadeInWithDelay(view, 300);
	}

	protected void fadeInWithDelay(View view, long delayMillis) {
		String imageUrl = (String) view.getTag();
		// A URL already in the set returns at once, so a rebound row with a recently faded image
		// shows without fading again. The tag must be a String, or the cast throws.
		if (loadedUrls.contains(imageUrl)) {
			return;
		}

		loadedUrls.add(imageUrl);
		final Animation fade_in = AnimationUtils.loadAnimation(context, ResourceIds.getAnimId(context, "kg_anim_fade_in"));
		fade_in.setDuration(600);
		fade_in.setStartOffset(delayMillis);
		fade_in.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(fade_in);

		// The cap is checked after adding. With 10 URLs recorded, an 11th makes the size 11, so
		// the oldest is dropped and would fade again if shown later.
		if (isCacheFull()) {
			loadedUrls.remove(loadedUrls.iterator().next());
		}
	}

	private boolean isCacheFull() {
		return loadedUrls.size() > maxCacheSize;
	}
}
