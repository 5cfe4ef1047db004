package com.zaltatro.framework.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of the SDK's activities: toasts that may be shown from any thread, and hiding the soft
 * keyboard.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The application context keeps the toast from holding this activity, which may be
				// finishing by the time the runnable runs.
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Hides the soft keyboard of the activity's focused view, if any.
	 */
	public void hideSoftInput(Activity activity) {
		// The activity may be another than this one; without a focused view there is no window
		// token and nothing is hidden.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
