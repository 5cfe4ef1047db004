/*
 * Binds a fixed set of views from whatever layout is set as content and offers setters for their
 * text, visibility and size. Views are found by resource name in onContentChanged, so content must
 * be set before any setter. Most views are required and their absence throws; the fourth text and
 * its scroll view are optional, and their setters check for null. The action image and cancel
 * button close the dialog, while the caller supplies the activate button's click behavior.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 领取活动优惠对话框
 */
public class ActivityDialog extends Dialog {
	protected Context context;

	protected TextView titleView;

	protected ImageView actionImage;

	protected TextView textOne;

	protected TextView textTwo;
	
	protected TextView textThree;
	
	protected TextView textFour;
	
	protected ScrollView textFourScroll;

	protected Button activateButton;

	protected Button changeAccountButton;

	protected Button cancelButton;
	
	protected LinearLayout buttonBar;
	
	protected LinearLayout userCenterLayout;

	public ActivityDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// requestWindowFeature must run before content is added, which the constructor guarantees.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		titleView = (TextView) findViewById(ResourceIds.getIdId(context,
				"kg_common_dialog_title"));
		// Each required view missing from the layout throws a RuntimeException naming the expected
		// id, so a wrong layout fails as soon as it is set.
		if (titleView == null) {
			throw new RuntimeException(
					"Your content must have a ImageView whose id attribute is "
							+ "'R.id.kg_common_dialog_title'");
		}

		actionImage = (ImageView) findViewById(ResourceIds.getIdId(context,
				"kg_common_dialog_button"));
		if (actionImage == null) {
			throw new RuntimeException(
					"Your content must have a ImageView whose id attribute is "
							+ "'R.id.kg_common_dialog_button'");
		}
		actionImage.setOnClickListener(dismissListener);

		textOne = (TextView) findViewById(ResourceIds.getIdId(context,
				"kg_get_activity_txt_one"));
		if (textOne == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is "
							+ "'R.id.kg_get_activity_txt_one'");
		}
		
		textTwo = (TextView) findViewById(ResourceIds.getIdId(context,
				"kg_get_activity_txt_two"));
		if (textTwo == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is "
							+ "'R.id.kg_get_activity_txt_two'");
		}
		
		textThree = (TextView) findViewById(ResourceIds.getIdId(context,
				"kg_get_activity_txt_three"));
		if (textThree == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is "
							+ "'R.id.kg_get_activity_txt_three'");
		}

		// textFour and textFourScroll may be absent; nothing is thrown and their setters then do
		// nothing.
		textFour = (TextView) findViewById(ResourceIds.getIdId(context,
				"kg_get_activity_txt_four"));
		textFourScroll = (ScrollView) findViewById(ResourceIds.getIdId(context,
				"kg_get_activity_txt_four_scrollview"));

		userCenterLayout = (LinearLayout) findViewById(ResourceIds.getIdId(context,
				"kg_user_center_linearlayout"));
		if (userCenterLayout == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is "
							+ "'R.id.kg_user_center_linearlayout'");
		}
		
		activateButton = (Button) findViewById(ResourceIds.getIdId(context,
				"kg_get_activate_account_button"));
		if (activateButton == null) {
			throw new RuntimeException(
					"Your content must have a Button whose id attribute is "
							+ "'R.id.kg_get_activate_account_button'");
		}
		

		changeAccountButton = (Button) findViewById(ResourceIds.getIdId(
				context, "kg_changer_account_button"));
		if (changeAccountButton == null) {
			throw new RuntimeException(
					"Your content must have a Button whose id attribute is "
							+ "'R.id.kg_changer_account_button'");
		}
		
		cancelButton = (Button) findViewById(ResourceIds.getIdId(
				context, "kg_canle_button"));
		
		if (cancelButton == null) {
			throw new RuntimeException(
					"Your content must have a Button whose id attribute is "
							+ "'R.id.kg_canle_button'");
		}
		cancelButton.setOnClickListener(dismissListener);
		
		
		buttonBar = (LinearLayout) findViewById(ResourceIds.getIdId(
				context, "kg_user_center_button_all"));
		if (buttonBar == null) {
			throw new RuntimeException(
					"Your content must have a LinearLayout whose id attribute is "
							+ "'R.id.kg_user_center_button_all'");
		}
		
		
	}
	
	/**
	 * Like the other setters without a null check, this needs the content set first, or
	 * activateButton is still null.
	 */
	public void setActivateListener(View.OnClickListener listener){
		activateButton.setOnClickListener(listener);
	}
	
	public void setTextFour(String str){
		if(textFour!=null){
			textFour.setText(str);
		}
	}
	
	/**
	 * true uses GONE, so the view also gives up its layout space; false shows it again.
	 */
	public void setTextTwoHidden(boolean boo){
		if(boo){
			textTwo.setVisibility(View.GONE);
		}else{
			textTwo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing when the layout has no scroll view.
	 */
	public void setScrollHidden(boolean boo){
		if(textFourScroll!=null){
			if(boo){
				textFourScroll.setVisibility(View.GONE);
			}else{
				textFourScroll.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	public void setChangeAccountHidden(boolean boo){
		if(boo){
			changeAccountButton.setVisibility(View.GONE);
		}else{
			changeAccountButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setCancelHidden(boolean boo){
		if(boo){
			cancelButton.setVisibility(View.GONE);
		}else{
			cancelButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setActivateText(String txt){
		activateButton.setText(txt);
	}
	
	
	/**
	 * Field initializers run at construction, so this listener exists before onContentChanged
	 * attaches it.
	 */
	private View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public void setScrollSize(int width,int height){
		if(textFourScroll != null){
			// The new params replace any old ones, margins and weight included; width and height
			// are pixels or the MATCH_PARENT and WRAP_CONTENT constants, and they act as intended
			// only inside a LinearLayout parent.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);  
			textFourScroll.setLayoutParams(params);
			
		}
		
	}
}
