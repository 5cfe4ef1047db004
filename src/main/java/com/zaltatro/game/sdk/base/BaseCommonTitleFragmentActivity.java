/*
 * Gives SDK screens a common title bar with back, title, right and help images, bound from the
 * layout whenever the content view is set. onContentChanged looks the views up by resource name,
 * requires the back, title and right images, sends back clicks through onBackClicked to
 * onBackPressed, and builds the phone, QQ and recharge dialogs plus the help popup. A help-menu
 * click dismisses the popup; onHelpMenuItemClick then picks a dialog by position and calls
 * onDialogItemShow before showing it. Subclasses can override the menu type, the menu itself, the
 * item handling and the back behaviour.
 */
package com.zaltatro.game.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.sdk.ui.dialog.ConfirmDialog;
import com.zaltatro.game.sdk.ui.widget.HelpMenuPopupWindow;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.ToastHelper;

/**
 * 主要提供几个功能：<br>
 * 1、在子类Activity中有统一的TitleBar(带返回按钮的的)的功能<br>
 * 2、主标题字符串（setTitleText方法）<br>
 * 3、右侧功能图标，子Activity可以调用setRightClickListener方法来实现右侧功能<br>
 */
public class BaseCommonTitleFragmentActivity extends
		BaseSDKWorkerFragmentActivity {
	// 返回按钮
	private ImageView backImage;
	// 标题
	private TextView titleText;
	
	// 帮助按钮
	protected ImageView helpImage;

	protected ImageView rightImage;

	// Activity环境
	protected Context activityContext;
	
	// 各种Dialog对象
	private ConfirmDialog qqDialog;
	private ConfirmDialog phoneDialog;
	private ConfirmDialog rechargeDialog;
	
	// help菜单
	private HelpMenuPopupWindow helpMenu;

	/**
	 * Shared click handler for the back image; it goes through onBackClicked so subclasses can
	 * change back behaviour without touching the view.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackClicked();
		}
	};

	/**
	 * Android calls this after each setContentView, so the views are looked up in the layout just
	 * set. The ids are resolved at runtime by resource name through ResourceIds, not through R
	 * constants.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Must be set before the dialogs are built, because createPhoneDialog reads the service
		// phone number through activityContext.
		activityContext = this;

		// 返回按钮
		int backImgId = ResourceIds.getIdId(this, "kg_layer_back_image");
		backImage = (ImageView) findViewById(backImgId);

		// 标题
		int titleId = ResourceIds.getIdId(this, "kg_layer_title_text");
		titleText = (TextView) findViewById(titleId);

		int rightId = ResourceIds.getIdId(this, "kg_layer_right_image");
		rightImage = (ImageView) findViewById(rightId);

		int helpId = ResourceIds.getIdId(this, "kg_layer_help_image");
		helpImage = (ImageView) findViewById(helpId);
		// 检查标准容器是否全部对应ID
		
		if (backImage == null) {
			throw new IllegalArgumentException(
					"can not find R.id.kg_layer_back_image.");
		}
		
		if (titleText == null) {
			throw new IllegalArgumentException(
					"can not find R.id.kg_layer_title_text.");
		}

		if (rightImage == null) {
			throw new IllegalArgumentException(
					"can not find R.id.kg_layer_right_image.");
		}

		// 注册回调
		backImage.setOnClickListener(backClickListener);

		// Dialog
		phoneDialog = createPhoneDialog();
		qqDialog = createQqDialog();
		rechargeDialog = createRechargeDialog();
		
		// help菜单
		helpMenu = createHelpMenu(activityContext);
		
		helpImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helpMenu.show(v);
			}
		});
	}
	
	/**
	 * Single-button notice: the cancel button is hidden and OK gets the single-button rounded
	 * background. No message is set here, so any text has to come from onDialogItemShow.
	 */
	private ConfirmDialog createRechargeDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitleText("充值提示");
		dialog.setCancelVisibility(View.GONE);
		dialog.setOkText("知道了");
		dialog.setOkBackground(ResourceIds.getDrawableId(this, "kg_selector_bottom_single_filleted_corner_retangle"));
		dialog.setOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private ConfirmDialog createQqDialog(){
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitleText("提示");
		
		dialog.setMessage(getString(ResourceIds.getStringId(this, "kg_custom_service_qq")));
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setOkText("复制QQ号");
		dialog.setOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, then copies the string kg_custom_service_qqnum to the
				// clipboard. That resource is separate from the kg_custom_service_qq message shown
				// in the dialog.
				dialog.dismiss();
				ClipboardManager cmb = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(getString(ResourceIds.getStringId(BaseCommonTitleFragmentActivity.this, "kg_custom_service_qqnum")));
				ToastHelper.showToast("QQ号已复制");
			}
		});
		return dialog;
	}

	private ConfirmDialog createPhoneDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		// The number is read once, when the dialog is built, and reused for both the message and
		// the tel: URI.
		final String servicePhone = activityContext.getResources().getString(ResourceIds.getStringId(activityContext, "kg_custom_service_phone"));
		dialog.setTitleText("提示");
		dialog.setMessage("7x24小时客服热线电话：" + servicePhone);
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setOkText("拨打");
		dialog.setOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// ACTION_DIAL only opens the dialer with the number filled in. Any exception,
					// such as no app handling the intent, is caught and printed instead of
					// propagating from the click.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + servicePhone);
					intent.setData(data);
					activityContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return dialog;
	}
	
	/**
	 * Hook called just before a help-menu dialog is shown, with that dialog and the clicked
	 * position; it does nothing here.
	 */
	protected void onDialogItemShow(ConfirmDialog dialog,int which) {
		
	};
	
	/**
	 * 创建help菜单<br/>
	 * 子类可重写该方法自定义菜单
	 * @return HelpMenuPopupWindow
	 */
	protected HelpMenuPopupWindow createHelpMenu(Context context) {
        return new HelpMenuPopupWindow(context, getHelpMenuType(), new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the click is handed on, so an override of
                // onHelpMenuItemClick runs with the menu already closed.
                helpMenu.dismiss();
                onHelpMenuItemClick(parent, view, position, id);
            }
        });
    }
	
	/**
	 * 返回菜单类型<br/>
	 * 子类重写该方法指定菜单类型
	 * @return int 菜单类型指定
	 */
	protected int getHelpMenuType() {
		return HelpMenuPopupWindow.TWOITEMS;
	}
	
	/**
	 * help菜单项点击事件
	 */
	protected void onHelpMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 opens the phone dialog, 1 the QQ dialog, and any other position the recharge
		// dialog; for example, a third menu item at position 2 opens recharge.
		if (position == 0) {
			onDialogItemShow(phoneDialog, position);
			phoneDialog.show();
		} else if (position == 1) {
			onDialogItemShow(qqDialog, position);
			qqDialog.show();
		} else {
			onDialogItemShow(rechargeDialog, position);
			rechargeDialog.show();
		}
	}

	protected void setTitleText(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	protected void setTitleText(int strResId) {
		if (titleText != null) {
			titleText.setText(strResId);
		}
	}

	protected void onBackClicked() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The soft keyboard is hidden after the default back handling has run.
		hideSoftInput(this);
	}
	
	/**
	 * No null check here, so call this only after the content view is set; until then rightImage
	 * is null.
	 */
	public void setRightClickListener(View.OnClickListener clickListener) {
		rightImage.setOnClickListener(clickListener);
	}

	protected void setRightVisibility(int visibility) {
		rightImage.setVisibility(visibility);
	}

	protected void setRightImageResource(int resId) {
		rightImage.setImageResource(resId);
	}
	
	protected void setBackVisibility(int visibility) {
		backImage.setVisibility(visibility);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftInput(this);
	}
}
