/*
 * Shows toasts from any thread by posting the text to a handler on the main looper, which builds
 * each toast with the SDK application context.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.zaltatro.game.sdk.core.SdkCore;

/**
 * 包装了Android原有的Toast功能，以提供Toast务必在UI线程调用的功能
 */
public class ToastHelper {

	/**
	 * Case 1 places the toast 15 dp above the bottom and case 2 places it 5 dp above; showToast
	 * only sends case 1.
	 */
	private static Handler toastHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			final Context context = SdkCore.getAppContext();

			switch (msg.what) {
			case 1:
				String text1 = (String) msg.obj;
				Toast toast1 = Toast.makeText(context, text1,
						Toast.LENGTH_SHORT);
				toast1.setGravity(Gravity.BOTTOM, 0,
						SdkCommonUtils.dpToPx(context, 15.0F));
				toast1.show();
				break;


			case 2:
				String text2 = (String) msg.obj;

				Toast toast2 = Toast.makeText(context, text2,
						Toast.LENGTH_SHORT);
				toast2.setGravity(Gravity.BOTTOM, 0,
						SdkCommonUtils.dpToPx(context, 5.0F));
				toast2.show();

				break;
			}

		}
	};

	/**
	 * 在UI线程中显示Toast
	 * 
	 * @param msg
	 */
	public static void showToast(String msg) {
		// The text goes in obj of a what=1 message and is cast back to String in the handler.
		toastHandler.obtainMessage(1, msg).sendToTarget();

	}
}
