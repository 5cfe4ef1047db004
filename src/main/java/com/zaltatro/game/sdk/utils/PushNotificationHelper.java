/*
 * Turns JSON push messages into status-bar notifications. postMessage wraps the raw string in a
 * Message for a handler on the main looper, so the parsing, install checks and notification work
 * run on the main thread, whichever thread posted. The handler parses the JSON into a MessageInfo,
 * then uses the type and the installed packages to decide whether to show it. showNotification
 * builds a custom-layout notification, routes its click through a broadcast to
 * PushMessageReceiver, posts it, posts it again once the remote image arrives, and reports a
 * display statistic.
 */
package com.zaltatro.game.sdk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.zaltatro.game.sdk.entity.MessageInfo;
import com.zaltatro.game.sdk.receiver.PushMessageReceiver;
import com.zaltatro.game.sdk.stat.StatTasks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要实现创建、弹出通知的功能
 */
public class PushNotificationHelper {

	/**
	 * Created by the first getInstance call; later calls ignore their context argument.
	 */
	private static PushNotificationHelper instance = null;

	private Context context;

	private Handler handler;

	private Message pendingMessage;

	private NotificationManager notificationManager = null;

	private PushNotificationHelper(Context context) {
		this.context = context;
		handler = new PushMessageHandler(this.context.getMainLooper(), this);
	}

	/**
	 * Lazy singleton with no synchronization; the first caller's context is kept from then on and
	 * decides which main looper the handler uses.
	 */
	public static PushNotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PushNotificationHelper(context);
		}
		return instance;
	}

	/**
	 * 接收到游戏消息后调用该方法以处理
	 * 
	 * @param msg
	 */
	public synchronized void postMessage(String msg) {
		// Message.obtain(handler) sets the target, so sendToTarget queues the string on the main
		// looper; messages are then handled one at a time in posting order.
		pendingMessage = Message.obtain(handler);
		pendingMessage.obj = msg;
		pendingMessage.sendToTarget();
	}

	static class PushMessageHandler extends Handler {

		private WeakReference<PushNotificationHelper> helperRef;

		public PushMessageHandler(Looper looper, PushNotificationHelper helper) {
			super(looper);
			helperRef = new WeakReference<PushNotificationHelper>(helper);
		}

		@Override
		public void handleMessage(Message msg) {

			PushNotificationHelper helper = helperRef.get();

			String jstr = (String) msg.obj;

			// parseMessage returns null for malformed input, and the message is then ignored.
			MessageInfo info = helper.parseMessage(jstr);

			if (info != null) {
				// Type "1" is shown only when the target package is not installed; its click opens
				// the download URL.
				if (info.getType().equals("1")) {

					if (!helper.isPackageInstalled(info.getPackagename())) {
						helper.showNotification(info);
					}
				} else if (info.getType().equals("2")) {

					// Type "2" is shown only when the package is installed; its click launches
					// that package.
					if (helper.isPackageInstalled(info.getPackagename())) {
						helper.showNotification(info);
					}

				} else if (info.getType().equals("3")) {

					// Type "3" needs the target to be missing and at least one package from the
					// extend1 list to be installed; the first match shows the notification and
					// returns, so it is shown at most once.
					if (!helper.isPackageInstalled(info.getPackagename())) {

						List<String> list = info.getImages();
						if (list != null && list.size() > 0) {

							for (String packagename : list) {
								if (helper.isPackageInstalled(packagename)) {
									helper.showNotification(info);
									return;
								}
							}
						}

					}
				} else if (info.getType().equals("4")) {
					// Type "4" is always shown; its click opens the web address from extend1. Any
					// other type is dropped.
					helper.showNotification(info);
				}
			}

		}
	}

	/**
	 * 解析推送消息的JSON，type为3时extend1为包名数组，type为4时extend1为网页地址
	 */
	private MessageInfo parseMessage(String msgjstr)  {

		// Any JSONException, including a missing required key, or a type that is not a plain
		// integer makes this return null, and the handler then drops the message.
		MessageInfo info = null;
		try {
			info = new MessageInfo();
			JSONObject itemObj = new JSONObject(msgjstr);

			info.setContent(itemObj.getString("content"));
			info.setDownloadUrl(itemObj.getString("downloadurl"));
			info.setImageUrl(itemObj.getString("imageurl"));
			info.setMessageId(itemObj.getString("messageid"));
			info.setPackagename(itemObj.getString("packagename"));
			info.setTitle(itemObj.getString("title"));
			info.setType(itemObj.getString("type"));
			// The type is compared as a number here but as a string in the handler, so for example
			// "03" collects the extend1 list here yet matches none of the handler's cases.
			int type = Integer.parseInt(info.getType());
			if (type == 3) {
				ArrayList<String> list = new ArrayList<String>();
				JSONArray array = itemObj.getJSONArray("extend1");
				for (int i = 0; i < array.length(); i++) {

					// Each extend1 element must be an object with a packagename key, e.g.
					// [{"packagename":"a.b"}] gives the list ["a.b"].
					list.add(array.getJSONObject(i).getString("packagename"));
				}
				info.setImages(list);
			}else if(type == 4){
				info.setNote(itemObj.getString("extend1"));  //网页地址
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			info = null;
		}

		return info;

	}

	void showNotification(MessageInfo info) {
		// Kept in a field because the image callback below uses it to post again.
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Legacy constructor taking the icon, the ticker text (the title) and the timestamp.
		Notification notification = new Notification(
				ResourceIds.getDrawableId(context, "kg_pushmsg_icon"),
				info.getTitle(), System.currentTimeMillis());
		// Plain assignment clears any other flags; the notification is removed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		final RemoteViews contentView = new RemoteViews(
				context.getPackageName(),
				ResourceIds.getLayoutId(context, "kg_message_notify_layout"));
		contentView
				.setTextViewText(
						ResourceIds.getIdId(context, "kg_message_tv_title"),
						info.getTitle());
		contentView
				.setTextViewText(
						ResourceIds.getIdId(context, "kg_message_tv_content"),
						info.getContent());

		notification.contentView = contentView;

		// If no click intent can be built, for example type 2 with no launchable activity, nothing
		// is shown and no statistic is sent.
		Intent intent = buildClickIntent(info);

		if (intent != null) {
			// messageid must be a decimal integer. It serves as both the notification id and the
			// PendingIntent request code, so a later message with the same id replaces this
			// notification and updates the pending extras.
			int messageid = Integer.parseInt(info.getMessageId());
			// 点击通知时先交给PushMessageReceiver处理，再由其打开目标intent
			Intent jumpIntent = new Intent(context, PushMessageReceiver.class);
			jumpIntent.setAction("com.zaltatro.game.sdk.receive.notification_click");
			jumpIntent.putExtra("com.zaltatro.game.sdk.receive.intentextra", intent);
			jumpIntent.putExtra("com.zaltatro.game.sdk.receive.extra.messageid", messageid);

			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(context,
							Integer.parseInt(info.getMessageId()), jumpIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;

			// The notification is first posted without the image. If loading succeeds, the
			// callback sets the bitmap, which must come from a BitmapDrawable, and posts again
			// under the same id, so the entry is replaced in place.
			new AsyncImageLoader().loadDrawable(info.getImageUrl(),
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable d,
								String url) {
							if (d != null) {
								contentView.setImageViewBitmap(
										ResourceIds.getIdId(context,
												"kg_message_iv"),
										((BitmapDrawable) d).getBitmap());

								notificationManager.notify(
										Integer.parseInt(info.getMessageId()),
										notification);
							}
						}

					});

			notificationManager.notify(Integer.parseInt(info.getMessageId()),
					notification);
			// 展现 接收消息统计

			StatTasks.reportItemStatAnonymous(context, 20, messageid);
		}

	}

	private Intent buildClickIntent(MessageInfo info) {
		Intent intent = null;
		// Types 1 and 3 open downloadUrl with ACTION_VIEW.
		if (info.getType().equals("1") || info.getType().equals("3")) {
			intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(info.getDownloadUrl());
			intent.setData(content_url);
		} else if (info.getType().equals("2")) {
			intent = new Intent();
			PackageManager packageManager = context.getPackageManager();
			try {
				// getLaunchIntentForPackage returns null for a package with no launcher activity,
				// and showNotification then skips the notification.
				intent = packageManager
						.getLaunchIntentForPackage(info.getPackagename());
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (info.getType().equals("4")) {   //热点消息跳转网页
			intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(info.getNote());
			intent.setData(content_url);
		}
		return intent;
	}

	/**
	 * Scans every installed package with a case-insensitive name match on each call, so a type 3
	 * message can trigger one full scan per listed package.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packagename))
				return true;
		}
		return false;
	}

}
