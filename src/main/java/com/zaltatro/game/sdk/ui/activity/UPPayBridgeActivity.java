/*
 * Bridges a card recharge to the UnionPay plugin: it asks the server for a transaction number,
 * hands the number to the plugin, and returns the plugin's outcome to its own caller. onCreate
 * posts background message 1 after 200 ms. The worker shows the progress dialog through UI message
 * 2, makes the blocking recharge request, and posts the response as UI message 3, which either
 * starts payment or finishes with a failure. The plugin's reply arrives in onActivityResult and
 * leaves through finishWithResult as the pay_result and result_description extras.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.framework.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.sdk.entity.CardChargeInfo;
import com.zaltatro.game.sdk.api.RechargeApi;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 银联支付手机版
 */
public class UPPayBridgeActivity extends BaseWorkerFragmentActivity
{
	/**
	 * Recharge request taken from the request_params extra; when it is null, the background step
	 * posts nothing.
	 */
	private CardChargeInfo requestParams;
	private ProgressDialog progressDialog;
	/**
	 * The same object as this, used as the Activity argument to the UnionPay start call.
	 */
	private Activity hostActivity;

	/**
	 * Codes placed in the pay_result extra: 1 success, 2 failure, 3 cancel.
	 */
	private final int resultSuccess = 1;
	private final int resultFail = 2;
	private final int resultCancel = 3;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hostActivity = this;
		requestParams = (CardChargeInfo)getIntent().getSerializableExtra("request_params");
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// setFinishOnTouchOutside exists only from Honeycomb on, so older versions skip the call.
		if (SdkCommonUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
		{
			setFinishOnTouchOutside(false);
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中……");
		sendEmptyBackgroundMessageDelayed(1, 200);
	}

	@Override
	public void handleUiMessage(Message msg)
	{
		super.handleUiMessage(msg);
		// Skips dialog and payment work once the activity is finishing, for example when a UI
		// message arrives after finishWithResult.
		if (isFinishing())
		{
			return;
		}
		switch (msg.what)
		{
			case 2:
				if (progressDialog != null)
				{
					progressDialog.show();
				}
				break;
			case 3:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				// Payment starts only for a non-null RechargeResponse that is ok, reports success
				// and carries a non-empty tn. An ok but unsuccessful response finishes with its
				// own prompt, and anything else finishes with a network-error text.
				if (msg.obj != null && msg.obj instanceof RechargeApi.RechargeResponse
					&& ((RechargeApi.RechargeResponse)msg.obj).isOk())
				{
					RechargeApi.RechargeResponse response = (RechargeApi.RechargeResponse)msg.obj;
					if (response.isSuccess() && !TextUtils.isEmpty(response.getTn()))
					{
						String tn = response.getTn();
						// Hands the transaction number to the UnionPay plugin activity; this
						// activity is not finished here and waits for onActivityResult.
						UPPayAssistEx.startPayByJAR(hostActivity, PayActivity.class, null, null, tn, "00");
					}
					else
					{
						finishWithResult(resultFail, response.getPrompt());
					}
				}
				else
				{
					finishWithResult(resultFail, "网络异常");
				}
				break;
		}
	}

	@Override
	public void handleBackgroundMessage(Message msg)
	{
		super.handleBackgroundMessage(msg);
		switch (msg.what)
		{
			case 1:
				if (requestParams != null)
				{
					sendEmptyUiMessage(2);
					RechargeApi task = new RechargeApi();
					// Runs on the worker thread and blocks until requestRecharge returns.
					RechargeApi.RechargeResponse response = task.requestRecharge(requestParams);
					Message message = new Message();
					message.what = 3;
					message.obj = response;
					sendUiMessage(message);
				}
				break;
		}
	}

	private void finishWithResult(int resultCode, String resultDescription)
	{
		Intent intent = new Intent();
		intent.putExtra("pay_result", resultCode);
		intent.putExtra("result_description", resultDescription);
		// The activity result is always RESULT_OK, so the caller must read pay_result to learn the
		// real outcome.
		setResult(RESULT_OK, intent);
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Without data nothing is finished, and a pay_result other than success, fail or cancel
		// (compared ignoring case) also leaves the activity open.
		if (data == null)
		{
			return;
		}
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success"))
		{
			finishWithResult(resultSuccess, "支付成功！");
		}
		else if (str.equalsIgnoreCase("fail"))
		{
			finishWithResult(resultFail, "支付失败！");
		}
		else if (str.equalsIgnoreCase("cancel"))
		{
			finishWithResult(resultCancel, "用户取消了支付！");
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses and drops the dialog so it is not left attached to the destroyed window.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
