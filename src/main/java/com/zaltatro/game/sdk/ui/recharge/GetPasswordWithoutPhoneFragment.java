/*
 * Shows account-recovery help for users without a bound phone: three text views get HTML-formatted
 * resource strings, and tapping the phone or QQ contact opens a confirmation dialog. Both dialogs
 * are built once in initViews, before the click listener is attached, and are reused on every tap.
 * The QQ dialog copies a number from resources to the clipboard, and the phone dialog opens the
 * dialer with the service number filled in.
 */
package com.zaltatro.game.sdk.ui.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.sdk.base.ContentFragment;
import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.ToastHelper;

public class GetPasswordWithoutPhoneFragment extends ContentFragment {
	private Activity activity;
	private TextView phoneServiceText;
	private TextView qqServiceText;
	private TextView accountHintText;

	private ConfirmDialog qqDialog;
	private ConfirmDialog phoneDialog;

	/**
	 * Shared by both contact views; it compares the clicked view's id with ids looked up by name
	 * at click time, and relies on initViews having built both dialogs.
	 */
	private View.OnClickListener contactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResourceIds.getIdId(activity, "kg_tv_custom_server_qq")) {
				qqDialog.show();
			} else if (id == ResourceIds.getIdId(activity, "kg_tv_custom_server_phone")) {
				phoneDialog.show();
			}
		}
	};

	public static GetPasswordWithoutPhoneFragment newInstance() {
		GetPasswordWithoutPhoneFragment fragment = new GetPasswordWithoutPhoneFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because the click listener and both dialog builders use it later.
		activity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = ResourceIds.getLayoutId(getActivity(), "kg_fragment_get_password_without_phone");
		return inflater.inflate(layoutId, null);
	}

	private void initViews() {
		accountHintText = (TextView) findChildView(ResourceIds.getIdId(activity, "kg_tv_account_hint"));
		phoneServiceText = (TextView) findChildView(ResourceIds.getIdId(activity, "kg_tv_custom_server_phone"));
		qqServiceText = (TextView) findChildView(ResourceIds.getIdId(activity, "kg_tv_custom_server_qq"));

		accountHintText.setText(Html.fromHtml(getString(ResourceIds.getStringId(activity, "kg_get_password_tips"))));
		phoneServiceText.setText(Html.fromHtml(getString(ResourceIds.getStringId(activity, "kg_custom_server_phone"))));
		qqServiceText.setText(Html.fromHtml(getString(ResourceIds.getStringId(activity, "kg_custom_server_qq"))));

		qqDialog = buildQqDialog();
		phoneDialog = buildPhoneDialog();

		phoneServiceText.setOnClickListener(contactClickListener);
		qqServiceText.setOnClickListener(contactClickListener);
	}

	private ConfirmDialog buildQqDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitleText("提示");
		dialog.setMessage(getString(ResourceIds.getStringId(activity, "kg_custom_service_qq")));
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setOkText("复制QQ号");
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Uses the older android.text.ClipboardManager, whose setText puts plain text on
				// the clipboard.
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(getString(ResourceIds.getStringId(activity, "kg_custom_service_qqnum")));
				ToastHelper.showToast("QQ号已复制");
			}
		});
		return dialog;
	}

	private ConfirmDialog buildPhoneDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		// Read once when the dialog is built, so the message and the tel: URI show the same
		// number.
		final String servicePhone = activity.getResources().getString(
				ResourceIds.getStringId(activity, "kg_custom_service_phone"));
		dialog.setTitleText("提示");
		dialog.setMessage("7x24小时客服热线电话：" + servicePhone);
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setOkText("拨打");
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + servicePhone);
				intent.setData(data);
				activity.startActivity(intent);
			}
		});
		return dialog;
	}
}
