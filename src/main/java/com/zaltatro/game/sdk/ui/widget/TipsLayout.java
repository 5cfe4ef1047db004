/*
 * Stacks a centred loading view, a centred error text and an optional full-size custom view in one
 * frame; show(mode) sets the visibility of the layout and of each child so that at most one child
 * is visible.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows one state over the content it covers: mode 0 hides it, 1 shows the loading view, 2 the
 * load-error text and 3 the custom view set with setCustomView.
 */
public class TipsLayout extends FrameLayout {
	private LoadingView loadingView;
	private TextView errorText;
	private View customView;

	public TipsLayout(Context context) {
		this(context, null);
	}

	public TipsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		loadingView = new LoadingView(context);
		loadingView.setText("正在加载，请稍候...");
		addView(loadingView, center);
		errorText = new TextView(context);
		errorText.setText("加载失败，点击重试");
		// Each child gets its own copy of the centred params.
		addView(errorText, new LayoutParams(center));
		show(0);
	}

	public void setLoadingText(String text) {
		loadingView.setText(text);
	}

	public void setLoadingViewBackground(int resId) {
		loadingView.setBackgroundResource(resId);
	}

	/**
	 * Replaces the view shown in mode 3.
	 */
	public void setCustomView(View view) {
		if (customView != null) {
			removeView(customView);
		}
		// A view can have only one parent, so it is detached before addView.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		customView = view;
		// The new view starts hidden whatever the current mode, so call show(3) after setting it.
		view.setVisibility(View.GONE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void show(int mode) {
		// A mode outside 0 to 3, such as 4, leaves the layout visible with every child gone.
		setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
		loadingView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		errorText.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
		if (customView != null) {
			customView.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
		}
	}
}
