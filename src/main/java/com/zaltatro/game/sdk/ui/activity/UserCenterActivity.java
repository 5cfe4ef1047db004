/*
 * Shows the current user's profile and sends the player on to the screens that change it. onCreate
 * binds the views, wires each row to its screen and builds the photo dialog. For a registered user
 * it then posts MSG_LOAD_USER_INFO to the background handler. handleBackgroundMessage asks
 * UserManager for fresh data, and the callback posts MSG_SHOW_USER_INFO or MSG_SHOW_ERROR to
 * handleUiMessage, which draws the profile or shows a toast. A picked photo changes only the
 * picture on screen.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.UserInfoCallback;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.ui.dialog.ActivityDialog;
import com.zaltatro.game.sdk.ui.dialog.PhotoModifyDialog;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 用户中心: the current account's profile, loaded from the server, and the way to the screens
 * that change it (password, phone binding) or list its data (charge history, messages). A guest
 * account is first offered to activate (register) or change account.
 */
public class UserCenterActivity extends BaseCommonTitleFragmentActivity {

	/**
	 * MSG_LOAD_USER_INFO is handled only in handleBackgroundMessage; the other two are handled
	 * only in handleUiMessage.
	 */
	private static final int MSG_LOAD_USER_INFO = 1;
	private static final int MSG_SHOW_USER_INFO = 2;
	private static final int MSG_SHOW_ERROR = 3;

	/**
	 * Told apart in onActivityResult, because the camera and the gallery return the picture in
	 * different places.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_ALBUM = 2;

	/**
	 * Both actions are registered in setupActions, and handleBroadcast does not check which one
	 * arrived, so each one lowers the count the same way.
	 */
	private static final String ACTION_READ_ONE_EMAIL = "com.zaltatro.game.sdk.action_read_one_email";
	private static final String ACTION_DELETE_ONE_UNREAD_EMAIL = "com.zaltatro.game.sdk.action_delete_one_unread_email";

	private ImageView photoImage;
	private TextView accountText;
	private TextView sexText;
	private TextView birthdayText;
	private TextView regionText;
	private TextView signatureText;
	private TextView phoneText;
	private TextView unreadText;

	private PhotoModifyDialog photoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.getLayoutId(this, "kg_user_center_activity"));
		setTitleText(ResourceIds.getStringId(this, "kg_user_center"));

		photoImage = (ImageView) findViewById(ResourceIds.getIdId(this, "kg_user_center_photo"));
		accountText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_user_center_account"));
		sexText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_user_center_sex"));
		birthdayText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_user_center_birthday"));
		regionText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_user_center_region"));
		signatureText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_user_center_signature"));
		phoneText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_user_center_phone"));
		unreadText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_user_center_unread"));

		// photoDialog is assigned by createPhotoDialog further down; this works because a click
		// can only run after onCreate has returned.
		setRowAction("kg_user_center_photo_row", new Runnable() {
			public void run() {
				photoDialog.show();
			}
		});
		setRowAction("kg_user_center_modify_password", new Runnable() {
			public void run() {
				Intent intent = new Intent(UserCenterActivity.this, ModifyPasswordActivity.class);
				User user = UserManager.getInstance().getCurrentUser();
				if (user != null) {
					// Passes the stored password on; with no current user, the screen opens
					// without this extra.
					intent.putExtra("password", user.getPassword());
				}
				startActivity(intent);
			}
		});
		setRowAction("kg_user_center_bind_phone", new Runnable() {
			public void run() {
				startActivity(new Intent(UserCenterActivity.this, BindPhoneActivity.class));
			}
		});
		setRowAction("kg_user_center_charge_history", new Runnable() {
			public void run() {
				startActivity(new Intent(UserCenterActivity.this, ChargeHistoryActivity.class));
			}
		});
		setRowAction("kg_user_center_messages", new Runnable() {
			public void run() {
				startActivity(new Intent(UserCenterActivity.this, MessageListActivity.class));
			}
		});
		createPhotoDialog();

		// With no current user nothing is loaded or offered, and onResume draws nothing either, so
		// the views keep what the layout gives them.
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			// A guest has neither password nor token to ask the server with.
			if (user.isRegistered()) {
				// The request is made in handleBackgroundMessage, off the UI thread.
				sendEmptyBackgroundMessage(MSG_LOAD_USER_INFO);
			} else {
				showGuestDialog();
			}
		}
	}

	/** Drawn each time the player comes back, e.g. from binding or unbinding a phone. */
	@Override
	protected void onResume() {
		// Also runs on first open, right after onCreate, so a registered user sees the cached
		// values until the server's answer replaces them through MSG_SHOW_USER_INFO.
		super.onResume();
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null) {
			showUser(user);
		}
	}

	/**
	 * Each row name must exist in the layout; otherwise findViewById returns null and setting the
	 * listener fails.
	 */
	private void setRowAction(String rowName, final Runnable action) {
		findViewById(ResourceIds.getIdId(this, rowName)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.run();
			}
		});
	}

	private void createPhotoDialog() {
		photoDialog = new PhotoModifyDialog(this);
		photoDialog.setOnTakePhotoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
				// Without an output Uri, the camera app returns a small bitmap in the result's
				// extras under "data", which onActivityResult reads.
				startForPhoto(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
			}
		});
		photoDialog.setOnAlbumListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startForPhoto(intent, REQUEST_ALBUM);
			}
		});
		photoDialog.setOnCancelModifyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
			}
		});
	}

	private void startForPhoto(Intent intent, int requestCode) {
		// Without a camera or gallery app the tap does nothing.
		try {
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves the current picture as it is.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_TAKE_PHOTO && data.getExtras() != null) {
			// Only the image view changes; nothing in this class stores or uploads the picture.
			photoImage.setImageBitmap((Bitmap) data.getExtras().get("data"));
		} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
			photoImage.setImageURI(data.getData());
		}
	}

	/**
	 * Guest accounts: activate opens registration, change account opens the login screen.
	 */
	private void showGuestDialog() {
		// The dialog is dismissed before the next screen opens, so it is gone when the player
		// comes back here.
		final ActivityDialog dialog = new ActivityDialog(this,
				ResourceIds.getStyleId(this, "kg_user_center_dialog_button"));
		dialog.setContentView(ResourceIds.getLayoutId(this, "kg_user_center_dialog"));
		dialog.setActivateListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SdkCore.openRegisterByPhone(UserCenterActivity.this);
			}
		});
		// Looked up only after setContentView, because before that the dialog has no such view and
		// findViewById would return null.
		dialog.findViewById(ResourceIds.getIdId(this, "kg_changer_account_button")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						SdkCore.openLogin(UserCenterActivity.this);
					}
				});
		dialog.show();
	}

	private void showUser(User user) {
		accountText.setText(user.getNickName());
		// Any value other than the two constants clears the label.
		if (User.MEN.equals(user.getSex())) {
			sexText.setText("男");
		} else if (User.WOMEN.equals(user.getSex())) {
			sexText.setText("女");
		} else {
			sexText.setText("");
		}
		birthdayText.setText(user.getBirthday());
		// E.g. province "Zhejiang" and city "Hangzhou" show as "Zhejiang Hangzhou".
		regionText.setText(user.getProvince() + " " + user.getCity());
		signatureText.setText(user.getSignature());
		// A null or empty number shows 未绑定 (not bound); otherwise the number itself is shown.
		phoneText.setText(TextUtils.isEmpty(user.getBindPhoneNum()) ? "未绑定" : user.getBindPhoneNum());
		showUnreadMails(user);
	}

	private void showUnreadMails(User user) {
		// E.g. 3 unread shows "3封未读", and 0 clears the label.
		unreadText.setText(user.getUnreadmails() > 0 ? user.getUnreadmails() + "封未读" : "");
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		if (msg.what == MSG_LOAD_USER_INFO) {
			// Relies on the current user still being set when this runs; it was non-null when
			// onCreate posted the message.
			User user = UserManager.getInstance().getCurrentUser();
			// A token login has no password: the token is sent with source 1.
			String pwdOrToken;
			int source;
			// Any non-empty password wins over a token and is sent with source 0.
			if (TextUtils.isEmpty(user.getPassword())) {
				pwdOrToken = user.getKugouToken();
				source = 1;
			} else {
				pwdOrToken = user.getPassword();
				source = 0;
			}
			// The callback doesn't touch the views itself; it hands the result to the UI handler
			// through sendUiMessage, and the drawing happens there.
			UserManager.getInstance().requestUserInfo(SdkCore.getMerchantId(), SdkCore.getAppId(),
					SdkCore.getAppKey(), user.getNickName(), pwdOrToken, source,
					user.getKugouTokenAppId(), SdkCore.getGameId(), new UserInfoCallback() {

						@Override
						public void onUserUpdated(User user) {
							sendUiMessage(Message.obtain(null, MSG_SHOW_USER_INFO, user));
						}

						@Override
						public void onUserError(String msg) {
							sendUiMessage(Message.obtain(null, MSG_SHOW_ERROR, msg));
						}
					});
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_USER_INFO:
			showUser((User) msg.obj);
			break;
		case MSG_SHOW_ERROR:
			// A null or empty error text shows no toast.
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				showToast(msg.obj.toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setupActions(ArrayList<String> actions) {
		actions.add(ACTION_READ_ONE_EMAIL);
		actions.add(ACTION_DELETE_ONE_UNREAD_EMAIL);
	}

	/**
	 * Reading or deleting an unread mail lowers the unread count.
	 */
	@Override
	public void handleBroadcast(Context context, Intent intent) {
		// The count never drops below 0, because at 0 a broadcast changes nothing. E.g. a count of
		// 1 becomes 0 and the label is cleared.
		super.handleBroadcast(context, intent);
		User user = UserManager.getInstance().getCurrentUser();
		if (user != null && user.getUnreadmails() > 0) {
			user.setUnreadmails(user.getUnreadmails() - 1);
			showUnreadMails(user);
		}
	}
}
