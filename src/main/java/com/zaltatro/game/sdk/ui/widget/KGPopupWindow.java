/*
 * show() runs the subclass hooks in a fixed order. It clears and refills the action-item list,
 * measures the content view at its natural size, and lets onMeasureAndLayout store x, y and above.
 * It then calls showArrow and prepareAnimationStyle, shows the window at those screen coordinates
 * and finally calls onShow. The dismiss listener set in the constructor passes every close on to
 * the subclass's onDismiss. A content view must be set before show or findViewById is called.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Popup placed next to an anchor view. show(anchor) asks the subclass for its position through
 * onMeasureAndLayout, which calls setWidgetSpecs and setWidgetSpecsX; a tap outside closes it.
 */
public abstract class KGPopupWindow extends PopupWindow {
	private Context context;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	/**
	 * Screen position written by the subclass during onMeasureAndLayout; a value not set there
	 * keeps what the previous show left, or 0 the first time.
	 */
	private int x;
	private int y;
	private boolean above;

	public KGPopupWindow(Context context) {
		super(context);
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				KGPopupWindow.this.onDismiss();
			}
		});
	}

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Vertical position on screen: the popup's top edge, or its bottom edge when above.
	 */
	protected void setWidgetSpecs(int y, boolean above) {
		this.y = y;
		this.above = above;
	}

	protected void setWidgetSpecsX(int x) {
		this.x = x;
	}

	public void show(View anchor) {
		actionItems.clear();
		populateActionItems(actionItems);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		View contentView = getContentView();
		// Measuring first gives the content a measured height, which the showAtLocation call needs
		// and onMeasureAndLayout can read.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		onMeasureAndLayout(anchorRect, contentView);
		showArrow();
		prepareAnimationStyle();
		// With above, y is the bottom edge, so the top is y minus the height: y 500 and height 120
		// place the top at 380.
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, above ? y - contentView.getMeasuredHeight() : y);
		onShow();
	}

	protected abstract void populateActionItems(ArrayList<ActionItem> actionItems);

	protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

	protected abstract void showArrow();

	protected abstract void prepareAnimationStyle();

	protected abstract void onShow();

	protected abstract void onDismiss();
}
