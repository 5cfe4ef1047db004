/*
 * A RelativeLayout that gives its own pressed feedback. focusView turns the tagged title and
 * content texts white, sets the pressed icon on the tagged images and applies a pressed background
 * colour. resumeView turns the texts black, sets the same pressed icon and restores the common
 * background. onTouchEvent drives both for single-pointer gestures and fires performClick on
 * release. dispatchTouchEvent forwards every event to the default dispatch.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class TouchToChangeRelativeLayout extends RelativeLayout {

	public TouchToChangeRelativeLayout(Context context) {
		super(context);
	}

	public TouchToChangeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Children are found by tag on every call, and absent tags are skipped. A tagged view must be
	 * of the cast type, or a ClassCastException is thrown.
	 */
	public void focusView() {
		TextView tvTitle = (TextView) findViewWithTag("title");
		TextView tvContent = (TextView) findViewWithTag("content");
		ImageView ivIconMore = (ImageView) findViewWithTag("more");
		ImageView ivEditIconMore =  (ImageView) findViewWithTag("editmore");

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
					"kg_common_button_photo_pressed"));
		}
		if (ivEditIconMore != null) {
			ivEditIconMore.setImageResource(ResourceIds.getDrawableId(
					getContext(), "kg_common_button_photo_pressed"));
		}
		// The pressed colour is resolved to a colour value before setBackgroundColor, while
		// resumeView passes a colour resource id to setBackgroundResource.
		setBackgroundColor(getResources().getColor(ResourceIds.getColorId(getContext(),
						"kg_usercenter_item_pressed")));
	}

	public void resumeView(int action) {
		TextView tvTitle = (TextView) findViewWithTag("title");
		TextView tvContent = (TextView) findViewWithTag("content");
		ImageView ivIconMore = (ImageView) findViewWithTag("more");
		ImageView ivEditIconMore =  (ImageView) findViewWithTag("editmore");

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
		// Events with more than one pointer return false and leave the styling as it is.
		int pointCount = ev.getPointerCount();
		boolean handled = false;
		if (pointCount == 1) {
			handled = true;
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// DOWN and MOVE both apply focus, with no bounds check on the pointer position.
				focusView();
				break;
			case MotionEvent.ACTION_UP:
				resumeView(MotionEvent.ACTION_UP);
				// Returning true from the DOWN event keeps this view receiving the rest of the
				// gesture, so this UP branch is reached and the click listener fires.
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
		// The switch has no effect, so every event goes straight to the default dispatch.
		return super.dispatchTouchEvent(ev);
	}
}
