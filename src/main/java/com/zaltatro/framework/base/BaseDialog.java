package com.zaltatro.framework.base;

import android.app.Activity;
import android.app.Dialog;

/**
 * Base of the SDK's dialogs, shown over an activity with the given theme.
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Activity activity, int theme) {
		// theme is a style resource id, handed on to Dialog.
		super(activity, theme);
	}
}
