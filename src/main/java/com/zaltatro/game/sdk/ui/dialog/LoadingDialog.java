/*
 * Non-cancellable loading dialog made through the static create method, which builds a new
 * instance, stores it in a shared static field and returns it. Each later call to create replaces
 * that field. The focus callback and the setters act on the stored instance rather than on this,
 * so they target the most recently created dialog. The setters return that instance for chaining.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

public class LoadingDialog extends Dialog {
	private static LoadingDialog instance = null;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog create(Context context) {
		instance = new LoadingDialog(context, ResourceIds.getStyleId(context,
				"kg_CustomProgressDialog"));
		instance.setContentView(ResourceIds.getLayoutId(context,
				"kg_login_progress_dialog"));
		// Gravity is set directly on the attributes object and takes effect with the setAttributes
		// call below.
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		instance.setCancelable(false);
		instance.setCanceledOnTouchOutside(false);
		Window window = instance.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.6f; // 这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．
		window.setAttributes(wl);
		return instance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (instance != null) {
			ImageView imageView = (ImageView) instance
					.findViewById(ResourceIds.getIdId(getContext(),
							"kg_iv_loading"));
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					ResourceIds.getAnimId(getContext(), "kg_login_loading"));
			imageView.startAnimation(anim);
		}
	}

	public LoadingDialog setUsername(String strMessage) {
		TextView tvMsg = (TextView) instance.findViewById(ResourceIds.getIdId(
				getContext(), "kg_tv_username"));
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return instance;
	}

	public LoadingDialog setChangeAccountListener(
			final ChangeAccountListener listener) {
		TextView tvAccountChange = (TextView) instance
				.findViewById(ResourceIds.getIdId(getContext(),
						"kg_tv_change_account"));
		// The layout must contain this view, since the lookup result is used directly. A null
		// listener makes clicks do nothing.
		tvAccountChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickChangeAccount();
				}
			}
		});
		return instance;
	}

	public interface ChangeAccountListener {
		void clickChangeAccount();
	}
}
