/*
 * Shows a gift code with a copy button. The views are built in onCreate, which runs when the
 * dialog is first created, so the code passed to the constructor is held until then. The copy
 * button puts the displayed code on the clipboard and shows a toast. Tapping the bottom text
 * closes the dialog, while an outside touch does not.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.game.sdk.utils.ResourceIds;

@SuppressLint("NewApi")
public class GiftCodeDialog extends Dialog {
	TextView codeText;
	TextView bottomText;
	Button copyButton;
	String code;
	public GiftCodeDialog(Context context,String code) {
		super(context, ResourceIds.getStyleId(context,"kg_KYTheme_Widget_Dialog"));
		this.code = code;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		int layoutId = ResourceIds.getLayoutId(getContext(),"kg_layout_gift_message_dialog");
		setContentView(layoutId);
		codeText = (TextView) findViewById(ResourceIds.getIdId(getContext(),"kg_gift_dialog_tv_code"));
		bottomText = (TextView) findViewById(ResourceIds.getIdId(getContext(),"kg_gift_dialog_bottom_tv"));
		copyButton = (Button) findViewById(ResourceIds.getIdId(getContext(),"kg_gift_dialog_button_copy"));
		
		// A null or empty code leaves the layout's default text in place, and that text is then
		// what the copy button copies.
		if(!TextUtils.isEmpty(code)){
			codeText.setText(code);
		}
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyToClipboard(codeText.getText().toString(),getContext());
				Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
			}
		});
		
		bottomText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void copyToClipboard(String content,Context context){
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing whitespace is trimmed before the text is placed on the clipboard.
		cmb.setText(content.trim());
	}
}
