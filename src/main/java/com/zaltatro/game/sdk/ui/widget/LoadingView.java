/*
 * Vertical, centered loading indicator: an image above a text line, with the image animated only
 * while the view is visible.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class LoadingView extends LinearLayout {
	private ImageView mImage;
	private TextView mText;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		mImage = new ImageView(context);
		mText = new TextView(context);
		initDrawable(context);
		// Both children share one LayoutParams object, so each gets the same wrapped size and a
		// 10-pixel top margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 10;
		addView(mImage, lp);
		addView(mText, lp);
	}

	private void initDrawable(Context context) {
		int drawableId = ResourceIds.getDrawableId(context, "kg_loading");
		mImage.setImageResource(drawableId);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			int id = ResourceIds.getAnimId(getContext(), "kg_login_loading");
			// A zero id means the animation resource was not found, so the image stays still. Any
			// non-visible state clears the animation so it stops while hidden.
			if (id != 0) {
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(getContext(), id);
				mImage.startAnimation(hyperspaceJumpAnimation);
			}
		} else {
			mImage.clearAnimation();
		}
	}

	public void setText(String text) {
		mText.setText(text);
	}

}
