/*
 * Builds the popup content for a HintPopup: a tinted RelativeLayout with a close image pinned to
 * the right and a scrolling text area to its left. It reads the owner's context and closeSize, and
 * it stores the new TextView back into owner.textView. HintPopup.show later fills that field with
 * text, and until getView runs the field stays null.
 */
package com.unionpay.mobile.android.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.unionpay.mobile.android.global.Dimens;
import com.unionpay.mobile.android.resource.ResourceLoader;

class ContentViewSupplier implements PopupDialog.ViewProvider {
	final int resourceId = 1000;
	private final HintPopup owner;

	ContentViewSupplier(HintPopup owner) {
		this.owner = owner;
	}

	@Override
	public View getView() {
		RelativeLayout layout = new RelativeLayout(owner.context);
		layout.setBackgroundColor(0xe1fbe9b8);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ResourceLoader loader = ResourceLoader.getInstance(owner.context);
		// If the loader returns no drawable for this id, the close image falls back to the
		// platform delete icon.
		Drawable closeD = loader.getDrawable(resourceId);

		ImageView closeIV = new ImageView(owner.context);
		// The image needs an id so that the scroll view can be placed LEFT_OF it.
		closeIV.setId(closeIV.hashCode());
		if (null != closeD) {
			closeIV.setBackgroundDrawable(closeD);
		} else {
			closeIV.setBackgroundResource(android.R.drawable.ic_delete);
		}
		closeIV.setOnClickListener(new CloseClickListener(owner));

		RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(
				owner.closeSize, owner.closeSize);
		rellp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rellp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(closeIV, rellp);
		// A new TextView replaces the owner's previous one each time getView builds the layout.
		owner.textView = owner.createTextView();
		ScrollView sv = new ScrollView(owner.context);
		sv.addView(owner.textView);

		RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tvlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		tvlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		tvlp.addRule(RelativeLayout.LEFT_OF, closeIV.getId());
		tvlp.leftMargin = Dimens.defaultMargin;
		layout.addView(sv, tvlp);
		return layout;
	}
}
