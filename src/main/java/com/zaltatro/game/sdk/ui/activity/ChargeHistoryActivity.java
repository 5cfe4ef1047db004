/*
 * Shows the current user's payment records as a list. onCreate builds the views and posts
 * MSG_LOAD_RECORDS, and handleBackgroundMessage then posts MSG_SHOW_LOADING and asks UserManager
 * for the records. The callback posts either MSG_SHOW_RECORDS with the list or MSG_SHOW_ERROR with
 * a message, and handleUiMessage switches the layout to match. The retry button posts the same
 * load message, so a retry takes the same path as the first load.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.ui.PayRecordAdapter;
import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.callback.OrderListCallback;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.core.SdkCore;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.entity.PayRecord;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.widget.LoadingView;
import com.zaltatro.game.sdk.utils.ResourceIds;
import com.zaltatro.game.sdk.utils.SdkCommonUtils;

import java.util.ArrayList;

public class ChargeHistoryActivity extends BaseCommonTitleFragmentActivity
		implements View.OnClickListener {

	private Context context;

	private View contentLayout;

	private View resultLayout;
	private ListView recordListView;

	private LoadingView loadingView;

	private Button retryButton;

	private ImageView resultFlagImage;

	private TextView resultText;
	
	private View emptyLayout;

	/**
	 * Ids 1 to 4: the first is handled in handleBackgroundMessage, the rest in handleUiMessage.
	 */
	private final int MSG_LOAD_RECORDS = 0x01;

	private final int MSG_SHOW_LOADING = MSG_LOAD_RECORDS + 1;

	private final int MSG_SHOW_RECORDS = MSG_LOAD_RECORDS + 2;

	private final int MSG_SHOW_ERROR = MSG_LOAD_RECORDS + 3;

	/**
	 * Starts with an empty list, and its records are replaced by each successful load.
	 */
	private PayRecordAdapter recordAdapter;

	public ChargeHistoryActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;

		int activityLayoutId = ResourceIds.getLayoutId(
				ChargeHistoryActivity.this, "kg_activity_charge_history");

		setContentView(activityLayoutId);

		setTitleText(ResourceIds.getStringId(context, "kg_kugou_game_charge_history"));
		
		initViews();

		// Posted after initViews, because the loading case it triggers changes views that must
		// already be found.
		sendEmptyBackgroundMessage(MSG_LOAD_RECORDS);
		
		StatTasks.reportItemStatDefault(context, 4);
	}

	private void initViews() {
		contentLayout = findViewById(ResourceIds.getIdId(context,
				"kg_layout_charge_history"));

		resultLayout = findViewById(ResourceIds.getIdId(context,
				"kg_layout_result"));

		loadingView = ((LoadingView) findViewById(ResourceIds.getIdId(context,
				"kg_loadingView")));

		recordListView = (ListView) findViewById(ResourceIds.getIdId(context,
				"kg_listView"));

		retryButton = (Button) findViewById(ResourceIds.getIdId(context,
				"kg_btn_request_again"));

		resultFlagImage = ((ImageView) findViewById(ResourceIds.getIdId(
				context, "kg_img_result_flag")));

		resultText = (TextView) findViewById(ResourceIds.getIdId(context,
				"kg_tv_result"));
		
		emptyLayout = findViewById(ResourceIds.getIdId(context,
				"kg_layout_empty"));
		
		recordAdapter = new PayRecordAdapter(context, new ArrayList<PayRecord>());
		
		// A 10dp blank header adds space above the first record; addHeaderView comes before
		// setAdapter, which older Android versions require.
		View v = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SdkCommonUtils.dpToPx(this, 10.0F));
		
		v.setLayoutParams(params);
		
		recordListView.addHeaderView(v);
		recordListView.setAdapter(recordAdapter);
		// When the adapter has no records, the list shows emptyLayout inside the content area
		// instead of the error layout.
		recordListView.setEmptyView(emptyLayout);
		
		retryButton.setOnClickListener(this);
	}

	private void showLoadingLayout() {
		loadingView.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}

	private void showRecordsLayout() {
		loadingView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}

	private void showErrorLayout() {
		loadingView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case MSG_LOAD_RECORDS:
			sendEmptyUiMessage(MSG_SHOW_LOADING);
			requestPayRecords();
			break;
		default:
			break;
		}
	}

	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_LOADING:
			showLoadingLayout();
			break;
		case MSG_SHOW_RECORDS:
			showRecordsLayout();
			// A null list switches to the content area but leaves the previous records in place.
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				ArrayList<PayRecord> records = (ArrayList<PayRecord>) msg.obj;
				recordAdapter.setRecords(records);
				recordAdapter.notifyDataSetChanged();
			}
			break;
		case MSG_SHOW_ERROR:
			showErrorLayout();
			// A null or empty message keeps whatever text the result view already holds.
			if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
				resultText.setText(msg.obj.toString());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the current user's nickname; the records or the error come back through
	 * recordsCallback.
	 */
	private void requestPayRecords() {

		int merchantId = SdkCore.getMerchantId();
		long appId = SdkCore.getAppId();
		String appKey = SdkCore.getAppKey();

		User user = UserManager.getInstance().getCurrentUser();
		String uname = user.getNickName();
		
		UserManager.getInstance().loadPayRecords(merchantId, appId, uname, appKey, recordsCallback);
	}
	
	OrderListCallback recordsCallback = new OrderListCallback() {
		
		@Override
		public void onOrderListLoaded(ArrayList<PayRecord> list) {
			Message msg = new Message();
			msg.what = MSG_SHOW_RECORDS;
			msg.obj = list;
			sendUiMessage(msg);
		}
		
		@Override
		public void onOrderListFailed(String pErrorMsg) {
			Message msg = new Message();
			msg.what = MSG_SHOW_ERROR;
			msg.obj = pErrorMsg;
			sendUiMessage(msg);
		}
	};

	/**
	 * A retry repeats the whole load, loading screen included.
	 */
	public void onClick(View view) {
		if (view == retryButton) {
			sendEmptyBackgroundMessage(MSG_LOAD_RECORDS);
		}
	}
}
