/*
 * A LinearLayout that gives its own pressed feedback. focusView turns the tagged title and content
 * texts white, swaps the tagged icons and sets a pressed background drawable. resumeView turns the
 * texts black and restores the common background colour. onTouchEvent drives both for
 * single-pointer gestures and fires performClick on release. dispatchTouchEvent forwards every
 * event to the default dispatch.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class TouchToChangeLinearLayout extends LinearLayout {

	public TouchToChangeLinearLayout(Context context) {
		super(context);
	}

	public TouchToChangeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Children are found by tag on every call, and absent tags are skipped by the null checks. A
	 * tagged view must be of the cast type, or a ClassCastException is thrown.
	 */
	public void focusView() {
		TextView tvTitle = (TextView) findViewWithTag("title");
		TextView tvContent = (TextView) findViewWithTag("content");
		ImageView ivIconMore = (ImageView) findViewWithTag("more");
		ImageView ivEditIconMore = (ImageView) findViewWithTag("editmore");

		if (tvTitle != null) {
			tvTitle.setTextColor(getResources().getColor(
					android.R.color.white));
		}
		if (tvContent != null) {
			tvContent.setTextColor(getResources().getColor(
					android.R.color.white));
		}
		if (ivIconMore != null) {
			ivIconMore.setImageResource(ResourceIds.getDrawableId(getContext(),
					"kg_common_button_photo"));
		}
		if (ivEditIconMore != null) {
			ivEditIconMore.setImageResource(ResourceIds.getDrawableId(
					getContext(), "kg_common_button_photo"));
		}

		setBackgroundDrawable(getResources().getDrawable(
				ResourceIds.getDrawableId(getContext(),
						"kg_common_button_background_pressed")));
	}

	public void resumeView(int action) {
		TextView tvTitle = (TextView) findViewWithTag("title");
		TextView tvContent = (TextView) findViewWithTag("content");
		ImageView ivIconMore = (ImageView) findViewWithTag("more");
		ImageView ivEditIconMore = (ImageView) findViewWithTag("editmore");

		if (tvTitle != null) {
			tvTitle.setTextColor(getResources().getColor(
					android.R.color.black));
		}
		if (tvContent != null) {
			tvContent.setTextColor(getResources().getColor(
					android.R.color.black));
		}
		if (ivIconMore != null) {
			ivIconMore.setImageResource(ResourceIds.getDrawableId(getContext(),
					"kg_common_button_photo_pressed"));
		}
		if (ivEditIconMore != null) {
			ivEditIconMore.setImageResource(ResourceIds.getDrawableId(
					getContext(), "kg_common_button_photo_pressed"));
		}
		setBackgroundResource(ResourceIds.getColorId(getContext(),
				"kg_common_background"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only single-pointer events are consumed; with two or more pointers this returns false
		// and no styling changes.
		int pointCount = ev.getPointerCount();
		boolean handled = false;
		if (pointCount == 1) {
			handled = true;
			// With one pointer, the raw action carries no pointer-index bits, so it equals the
			// plain ACTION constants.
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Focus is reapplied on every move, wherever the pointer is, so the view stays
				// highlighted until UP or CANCEL.
				focusView();
				break;
			case MotionEvent.ACTION_UP:
				resumeView(MotionEvent.ACTION_UP);
				// The look is restored before performClick, so the click listener runs while the
				// view shows its normal state.
				performClick();
				break;
			case MotionEvent.ACTION_CANCEL:
				resumeView(MotionEvent.ACTION_CANCEL);
				break;
			}
		}
		return handled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// The switch changes nothing, so every event reaches the default dispatch unchanged.
		return super.dispatchTouchEvent(ev);
	}
}
