/*
 * Shows the signed-in user's mail as a paged list of 20 records per request, with load-more,
 * delete and open-detail actions. Work follows one pattern: a UI event posts a background message,
 * handleBackgroundMessage calls UserManager, and its callbacks post a UI message that
 * handleUiMessage applies to the adapter, the footer or the loading, list and result views.
 * currentPage holds the last page requested and is rolled back when a request fails or returns
 * nothing. A receiver registered in onCreate and removed in onDestroy takes read notices from
 * MessageDetailActivity, and a RESULT_OK from that screen removes the row it names.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.ui.MessageAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.callback.ListCallback;
import com.zaltatro.game.sdk.callback.NoticeCallback;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.MessageRecord;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * 邮件列表
 * 
 * 
 */
public class MessageListActivity extends BaseCommonTitleFragmentActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, MessageAdapter.OnMessageDeleteListener,
		MessageAdapter.OnMessageItemClickListener {

	private Context context;

	private LoadingView loadingView;
	private ListView listView;
	private View emailLayout;
	private ImageView resultImage;
	private TextView resultText;
	private View emptyView;
	private Button retryButton;
	private View resultLayout;
	private MessageAdapter messageAdapter;
	private View footerView;
	private ProgressDialog progressDialog;
	private EmailReadReceiver emailReceiver;

	/**
	 * Matched in onActivityResult to recognise results coming back from MessageDetailActivity.
	 */
	private final int detailRequestCode = 101;

	/**
	 * Zero means nothing has loaded yet; background case 0 pre-increments it, so the first request
	 * asks for page 1.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layoutId = ResourceIds.getLayoutId(this, "kg_activity_message_list");
		setContentView(layoutId);
		setTitleText(ResourceIds.getStringId(this, "kg_kugou_mail_message_activity"));

		setRightVisibility(View.VISIBLE);
		setRightImageResource(ResourceIds.getDrawableId(this, "kg_img_delete"));
		// Toggles the adapter's delete mode and swaps the icon between delete and close;
		// notifyDataSetChanged redraws the rows in the new mode.
		setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageAdapter.isDeleteMode()) {
					setRightImageResource(ResourceIds.getDrawableId(context, "kg_img_delete"));
					messageAdapter.setDeleteMode(false);
				} else {
					setRightImageResource(ResourceIds.getDrawableId(context, "kg_img_close"));
					messageAdapter.setDeleteMode(true);
				}
				messageAdapter.notifyDataSetChanged();
			}
		});
		initViews();
		sendEmptyBackgroundMessage(0);
		registerEmailReceiver();
		// 消息进入
		StatTasks.reportItemStatDefault(context, 3);
	}

	private void registerEmailReceiver() {
		emailReceiver = new EmailReadReceiver();

		IntentFilter filter = new IntentFilter("com.zaltatro.game.sdk.action_read_one_email");
		filter.addAction("com.zaltatro.game.sdk.action_delete_one_unread_email");
		registerReceiver(emailReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerEmailReceiver in onCreate; without it the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(emailReceiver);
	}

	private void initViews() {
		resultLayout = findViewById(ResourceIds.getIdId(this, "kg_layout_result"));
		retryButton = (Button) findViewById(ResourceIds.getIdId(this, "kg_btn_again"));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry restarts paging from scratch: the counter goes back to 0 and the adapter
				// is emptied before page 1 is requested again.
				currentPage = 0;
				messageAdapter.clear();
				sendEmptyBackgroundMessage(0);
			}
		});

		emailLayout = findViewById(ResourceIds.getIdId(context, "kg_layout_email"));
		listView = (ListView) findViewById(ResourceIds.getIdId(this, "kg_listView"));
		listView.setOnScrollListener(this);
		loadingView = (LoadingView) findViewById(ResourceIds.getIdId(this, "kg_loadingView"));

		resultImage = (ImageView) findViewById(ResourceIds.getIdId(this, "kg_img_result_flag"));
		resultText = (TextView) findViewById(ResourceIds.getIdId(this, "kg_tv_result"));

		emptyView = findViewById(ResourceIds.getIdId(this, "kg_layout_empty"));
		// ListView shows this view in place of the list whenever the adapter has no rows.
		listView.setEmptyView(emptyView);
		// The footer is the cached view from getFooterView, so later remove and re-add calls act
		// on the same instance.
		listView.addFooterView(getFooterView());

		messageAdapter = new MessageAdapter(this, new ArrayList<MessageRecord>());
		messageAdapter.setOnMessageDeleteListener(this);
		messageAdapter.setOnMessageItemClickListener(this);
		listView.setAdapter(messageAdapter);

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载");
		// Not cancelable, so the user waits until a delete callback dismisses it.
		progressDialog.setCancelable(false);

	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// 加载下一页消息
			sendEmptyUiMessage(3);
			UserManager userManager = UserManager.getInstance();
			User user = userManager.getCurrentUser();
			// With no signed-in user nothing is loaded: the failure page asks to log in first.
			if (user == null) {
				Message failed = new Message();
				failed.what = 2;
				failed.obj = "请先登录";
				sendUiMessage(failed);
				break;
			}
			String Username = user.getNickName();
			int gameid = SdkCore.getGameId();
			final Message message = new Message();
			// Example: after page 2 has loaded currentPage is 2, this request asks for page 3, and
			// a failure puts the counter back to 2.
			UserManager.getInstance().loadMessageList(Username, ++currentPage, 20, gameid, new ListCallback() {

				@Override
				public void onListLoaded(ArrayList<MessageRecord> messages) {
					message.what = 1;
					message.obj = messages;
					sendUiMessage(message);
				}

				@Override
				public void onListFailed(String prompt) {
					message.what = 2;
					message.obj = prompt;
					sendUiMessage(message);
					if (currentPage > 0) {
						currentPage--;
					}
				}
			});
			break;

		case 4:
			// 删除消息
			sendEmptyUiMessage(7);
			final User user2 = UserManager.getInstance().getCurrentUser();
			if (user2 != null) {
				long appId = SdkCore.getAppId();
				String accesstoken = null;
				int source;
				// Same choice as the detail screen: an empty password sends the stored token with
				// source 1, otherwise the password with source 0.
				if (TextUtils.isEmpty(user2.getPassword())) {
					accesstoken = user2.getKugouToken();
					source = 1;
				} else {
					accesstoken = user2.getPassword();
					source = 0;
				}

				MessageRecord myMessage = (MessageRecord) msg.obj;

				// The record's own page index goes with the request, with a page size of 20.
				UserManager.getInstance().editMessage(appId, user2.getNickName(), accesstoken, "delmessage",

				String.valueOf(((MessageRecord) msg.obj).getMessageId()), source, user2.getKugouTokenAppId(),
						myMessage.getPageIndex(), 20,

						new NoticeCallback() {

							@Override
							public void onShow() {

								Message message = new Message();
								message.what = 5;
								// arg1 carries the adapter position from onDelete so UI case 5 can
								// remove that row.
								message.arg1 = msg.arg1;
								message.obj = msg.obj;
								sendUiMessage(message);
							}

							@Override
							public void onNotice(String errorMsg) {

								Message message = new Message();
								message.what = 6;
								message.obj = errorMsg;
								sendUiMessage(message);
							}
						});
			}

			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {

		switch (msg.what) {
		case 1:
			// 加载消息列表成功
			hideFooterLoading();
			showList();
			ArrayList<MessageRecord> messages = (ArrayList<MessageRecord>) msg.obj;
			if (messages != null) {
				// A page shorter than 20 means the last page has been reached, so the load-more
				// footer is taken off.
				if (messages.size() < 20) {
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footerView);
					}
				}
				if (messages.size() > 0) {
					messageAdapter.addMessages(messages);
					messageAdapter.notifyDataSetChanged();
				}else{
					if (currentPage > 0) {
						currentPage--;
					}
				}

			}

			break;
		case 2:
			// 加载消息列表失败
			String errorMsg = (String) msg.obj;
			hideFooterLoading();
			// The failure page replaces the screen only when nothing is listed; with rows already
			// shown a toast is enough.
			if (messageAdapter.getCount() <= 0) {
				showResult();
				resultText.setText(errorMsg);
			} else {
				showToast("数据加载失败");
			}
			break;

		case 3:
			// Re-adds the footer if an earlier short page removed it, so loading can show progress
			// again.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(getFooterView());
			}
			// 加载更多
			showFooterLoading();

			// The full-screen loading view is used only for the first load, while the adapter is
			// still empty.
			if (messageAdapter.getCount() == 0) {
				showLoading();
			}
			break;

		case 7:
			// 开始删除
			progressDialog.show();
			break;
		case 6:
			progressDialog.dismiss();
			showToast(msg.obj.toString());
			break;
		case 5:
			progressDialog.dismiss();
			// Removes by the position captured when the row's delete was tapped, not by message
			// id.
			messageAdapter.getMessages().remove(msg.arg1);
			messageAdapter.notifyDataSetChanged();
			MessageRecord myMessage = (MessageRecord) msg.obj;
			// Deleting an unread message broadcasts the delete-unread action with its id.
			if (myMessage.getIsRead() == 0) {
				Intent intent = new Intent("com.zaltatro.game.sdk.action_delete_one_unread_email");
				intent.putExtra("msg_id", myMessage.getMessageId());
				sendBroadcast(intent);
			}
			break;
		}
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		emailLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}

	private void showList() {
		loadingView.setVisibility(View.GONE);
		emailLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}

	private void showResult() {
		loadingView.setVisibility(View.GONE);
		emailLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载更多
	 */
	private View getFooterView() {
		// Inflated once and cached, so addFooterView and removeFooterView always get the same
		// view.
		if (footerView != null) {
			return footerView;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(ResourceIds.getLayoutId(this, "kg_layout_footer_loading"), null);
		TextView loadInfo = (TextView) footerView.findViewById(ResourceIds.getIdId(this, "kg_loading_tips"));
		loadInfo.setText("加载更多");
		footerView.findViewById(ResourceIds.getIdId(this, "kg_loading_progress_bar")).setVisibility(View.GONE);
		loadInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// findViewById searches the activity's tree, which includes the footer while it is
				// attached; a visible progress bar means a load is running, so the tap is ignored.
				if (findViewById(ResourceIds.getIdId(context, "kg_loading_progress_bar")).getVisibility() != View.VISIBLE) {
					sendEmptyBackgroundMessage(0);
				}

			}
		});
		return footerView;
	}

	private void showFooterLoading() {
		((TextView) footerView.findViewById(ResourceIds.getIdId(context, "kg_loading_tips"))).setText("正在加载...");
		footerView.findViewById(ResourceIds.getIdId(context, "kg_loading_progress_bar")).setVisibility(View.VISIBLE);

	}

	private void hideFooterLoading() {
		((TextView) footerView.findViewById(ResourceIds.getIdId(context, "kg_loading_tips"))).setText("加载更多");
		footerView.findViewById(ResourceIds.getIdId(context, "kg_loading_progress_bar")).setVisibility(View.GONE);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// If no view with that id is in the activity's tree, scrolling never triggers a load.
		View layoutLoading = findViewById(ResourceIds.getIdId(this, "kg_loading_layout"));
		if (layoutLoading == null) {
			return;
		}

		// 滚动到了底部 ，开始加载刷新
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				&& (view.getLastVisiblePosition() >= view.getCount() - 1)
				&& findViewById(ResourceIds.getIdId(context, "kg_loading_progress_bar")).getVisibility() != View.VISIBLE) {
			sendEmptyBackgroundMessage(0);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDelete(int position, MessageRecord myMessage) {

		// Deletion runs in background case 4, with the position in arg1 and the record in obj.
		Message msg = new Message();
		msg.what = 4;
		msg.arg1 = position;
		msg.obj = myMessage;
		sendBackgroundMessage(msg);

	}

	/**
	 * 点击邮件
	 */
	@Override
	public void onMessageItemClick(int position, MessageRecord myMessage) {

		Intent intent = new Intent(context, MessageDetailActivity.class);
		// The id is read through the adapter position, while the read flag and page index come
		// from the clicked record; the detail screen uses isread to decide whether to mark the
		// message read.
		intent.putExtra("msg_id", messageAdapter.getMessage(position).getMessageId());
		intent.putExtra("msg_position", position);
		intent.putExtra("isread", myMessage.getIsRead());
		intent.putExtra("pageIndex", myMessage.getPageIndex());
		startActivityForResult(intent, detailRequestCode);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results for the detail request code remove a row; -1 means the result
		// carried no position.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case detailRequestCode:
				int position = intent.getIntExtra("msg_position", -1);
				if (position != -1) {
					messageAdapter.getMessages().remove(position);
					messageAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	class EmailReadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Only the read action changes state here: the row at the broadcast position is marked
			// read if that position is still within the adapter's list.
			if (action != null) {
				if ("com.zaltatro.game.sdk.action_read_one_email".equals(action)) {
					int position = intent.getIntExtra("msg_position", -1);
					if (position >= 0 && position < messageAdapter.getMessages().size()) {
						messageAdapter.getMessage(position).setIsRead(1);
						messageAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
