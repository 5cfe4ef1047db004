/*
 * Shows one mail message fetched by its id and marks it read on the server when it was unread.
 * onCreate takes the id, list position, read flag and page index from the launching intent and
 * posts background message 0. handleBackgroundMessage runs the UserManager calls and hands a
 * Message to handleUiMessage, which switches between the loading view, the detail layout and the
 * retry layout. When the loaded message was unread, the UI side broadcasts the read action for the
 * list screen and posts background message 7, which sends the read mark to the server.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.InfoCallback;
import com.zaltatro.game.sdk.callback.NoticeCallback;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.MessageRecord;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

/**
 * 邮件详情界面
 * 
 * 
 */
public class MessageDetailActivity extends BaseCommonTitleFragmentActivity {

	/**
	 * Extras default to 0 when absent, so a missing isread makes the message count as unread and
	 * triggers the read mark.
	 */
	private int msgId;
	private int msgPosition;
	private int isRead;
	/**
	 * Copied onto the loaded record in UI case 2, so the read request carries the page the message
	 * was listed on.
	 */
	private int pageIndex;

	private TextView titleText;
	private TextView timeText;
	private TextView contentText;

	private LoadingView loadingView;

	private Button retryButton;
	private LinearLayout listLayout;
	private View resultLayout;

	private boolean isLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResourceIds.getLayoutId(this, "kg_activity_message_detail");
		setContentView(layoutId);
		setTitleText(ResourceIds.getStringId(this, "kg_kugou_mail_message_activity"));
		initViews();
		msgId = getIntent().getIntExtra("msg_id", 0);
		msgPosition = getIntent().getIntExtra("msg_position", 0);
		isRead = getIntent().getIntExtra("isread", 0);
		pageIndex = getIntent().getIntExtra("pageIndex", 0);
		sendEmptyBackgroundMessage(0);
	}

	private void initViews() {

		listLayout = (LinearLayout) findViewById(ResourceIds.getIdId(this, "kg_message_detail_layout"));
		titleText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_msg_title"));
		timeText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_msg_time"));
		contentText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_msg_text"));

		resultLayout = findViewById(ResourceIds.getIdId(this, "kg_layout_result"));
		retryButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_btn_again"));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reruns the same load, which first switches back to the loading view.
				sendEmptyBackgroundMessage(0);
			}
		});

		loadingView = (LoadingView) findViewById(ResourceIds.getIdId(this, "kg_loadingView"));

	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		UserManager userManager = UserManager.getInstance();
		User user = userManager.getCurrentUser();
		// Without a current user nothing is posted to the UI, so the screen stays as it was.
		if (user == null) {
			showToast("CurrentUser == null");
			return;
		}
		// Shared by both callback branches and posted after the switch; the callbacks only fill in
		// what and obj, so the UI side gets whatever they have set when sendUiMessage runs.
		final Message message = new Message();
		switch (msg.what) {
		case 0:
			// 加载消息详情
			sendEmptyUiMessage(1);
			UserManager.getInstance().loadMessageInfo(user.getNickName(), msgId, new InfoCallback() {

				@Override
				public void onInfoLoaded(MessageRecord myMsg) {
					message.what = 2;
					message.obj = myMsg;
				}

				@Override
				public void onInfoFailed(String errorMsg) {
					message.what = 3;
					message.obj = errorMsg;
				}
			});
			break;

		case 7:
			// 标记消息为已读
			final long appId = SdkCore.getAppId();
			String accesstoken = null;
			final int source;
			// An empty password means the stored token is sent with source 1; otherwise the
			// password is sent with source 0.
			if (TextUtils.isEmpty(user.getPassword())) {
				accesstoken = user.getKugouToken();
				source = 1;
			} else {
				accesstoken = user.getPassword();
				source = 0;
			}
			
			if(msg.obj!=null&&msg.obj instanceof MessageRecord)
			{
				final MessageRecord myMsg=(MessageRecord) msg.obj;
				// The request passes the record's page index and a page size of 20; success and
				// failure are only logged, so the screen does not change.
				UserManager.getInstance().editMessage(appId, user.getNickName(),
						accesstoken, "readmessage", myMsg.getMessageId() + "",
						source, user.getKugouTokenAppId(),
						myMsg.getPageIndex(), 20, new NoticeCallback() {
							
							@Override
							public void onShow() {
								
								LogUtil.d("成功");
							}
							
							@Override
							public void onNotice(String errorMsg) {
								LogUtil.d("失败");
							}
						});
			}
			
			break;
		}
		// For case 7 the message still has what 0, and handleUiMessage has no branch for that, so
		// nothing changes on screen.
		sendUiMessage(message);
	}

	@Override
	public void handleUiMessage(Message msg) {

		switch (msg.what) {
		case 1:
			// 开始加载
			loadingView.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);

			resultLayout.setVisibility(View.GONE);
			break;

		case 2:
			// 加载成功
			loadingView.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);

			resultLayout.setVisibility(View.GONE);
			MessageRecord myMsg = (MessageRecord) msg.obj;
			myMsg.setPageIndex(pageIndex);
			showMessage(myMsg);
			// Only an unread message notifies the list: the broadcast carries the list position so
			// the list can flag that row as read, then background case 7 tells the server.
			if (isRead == 0) {
				Intent intent = new Intent("com.zaltatro.game.sdk.action_read_one_email");
				intent.putExtra("msg_id", myMsg.getMessageId());
				intent.putExtra("msg_position", msgPosition);
				sendBroadcast(intent);
				Message _msg = new Message();
				_msg.what = 7;
				_msg.obj = myMsg;
				sendBackgroundMessage(_msg);
			}
			break;
		case 3:
			// 加载失败
			loadingView.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			String errorMsg = (String) msg.obj;
			showToast(errorMsg);
			break;
		case 5: {
			// 删除成功
			Intent intent = new Intent();
			intent.putExtra("msg_id", msgId);
			intent.putExtra("msg_position", msgPosition);

			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		case 6:
			// 删除失败
			loadingView.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			String error = (String) msg.obj;
			showToast(error);
			break;
		}
	}

	/**
	 * 显示一条消息
	 * 
	 * @param myMsg
	 */
	private void showMessage(MessageRecord myMsg) {

		if (myMsg != null) {
			titleText.setText(myMsg.getTitle());
			timeText.setText(myMsg.getInsertTime());
			String content=myMsg.getContent();
			if(!TextUtils.isEmpty(content))
				{
				// Content is rendered as HTML; an empty or null body is shown as an empty string
				// and is not passed to Html.fromHtml.
				contentText.setText(Html.fromHtml(myMsg.getContent()));
				}
			else
				{
				contentText.setText("");
				}
		} else {
			showToast("没有消息内容");
		}
	}

}
