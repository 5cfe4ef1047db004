/*
 * Base list adapter that keeps its rows in an ArrayList, appended by addItems and emptied by
 * clearItems, and receives asynchronous bitmaps from its own ImageLoader. onImageLoaded finds the
 * target ImageView under parent by a tag equal to the image link, then sets the bitmap and fades
 * it in.
 */
package com.zaltatro.game.sdk.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.game.sdk.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 列表适配器的基类
 * 
 */
public abstract class BaseListAdapter<T> extends FadeInAdapter implements ImageLoader.ImageLoadListener {

	protected LayoutInflater inflater;
	protected ViewGroup parent;
	protected Context context;
	protected ImageLoader imageLoader;
	protected ArrayList<T> items = new ArrayList<T>();

	public BaseListAdapter(Context context, ViewGroup parent) {
		super(context);
		this.context = context;
		this.parent = parent;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader();
	}

	public void addItems(ArrayList<T> list) {
		// Null or empty lists are ignored. Unlike clearItems, this does not call
		// notifyDataSetChanged.
		if (list != null && list.size() > 0) {
			items.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions such as -1 or getCount() return null instead of throwing.
		return (0 <= position && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	// 异步加载图片的回调
	@Override
	public void onImageLoaded(Bitmap bitmap, String imageLink) {
		View view = null;
		// If no view under parent still carries this link as its tag, the result is dropped; a
		// null bitmap is dropped too.
		if (parent != null && (view = parent.findViewWithTag(imageLink)) != null) {
			if (view instanceof ImageView) {
				ImageView iv = (ImageView) view;
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					fadeIn(iv);
				}
			}
		}
	}

	public void clearItems() {
		if (items != null) {
			items.clear();
		}
		notifyDataSetChanged();
	}
}
