/*
 * Drives the push-message service that the SDK's init asks to start. The first test queues a
 * message on the server and runs the service. It then checks the notification's texts, that
 * tapping opens the message's page in a browser, and the shown and tapped statistics. The second
 * test holds the poll's answer and sends ACTION_SCREEN_ON, checking that only one poll reaches the
 * server until the answer is released. runMessageService finds the start intent recorded at init
 * and runs the service with it. stat scans the recorded statistics requests.
 */
package com.zaltatro.game.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbelio.hundou.GamePlay;
import com.zaltatro.game.sdk.utils.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Push messages: the message service that init starts polls the server; a message comes to the
 * app's PushMessageReceiver and shows as a notification; a tap opens its target. The screen turning
 * on while a poll waits for its answer starts no second poll beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	/**
	 * Set by each test through GamePlay.enter, which takes the game past init, and stopped in
	 * tearDown.
	 */
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void aPushedMessageIsNotifiedAndATapOpensItsPage() throws Exception {
		play = GamePlay.enter();
		Map<String, Object> news = new HashMap<String, Object>();
		news.put("type", "4");
		news.put("title", "新服开启");
		news.put("content", "今晚八点，新服火爆开启");
		news.put("extend1", play.server.baseUrl() + "/news/8.html");
		// Queued before the service runs, so that its first poll returns this message.
		play.server.addPushMessage(news);

		Application app = RuntimeEnvironment.getApplication();
		runMessageService();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		GamePlay.waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		// The first poll reports version id "0".
		assertEquals("0", play.server.requests("Message/PushMessageList").get(0).get("mesversionid"));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// Applies the notification's RemoteViews to a real view so its texts can be read by
		// resource name.
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("新服开启", text(shown, "kg_message_tv_title"));
		assertEquals("今晚八点，新服火爆开启", text(shown, "kg_message_tv_content"));

		// The tap: the device's browser opens the page.
		Uri page = Uri.parse(play.server.baseUrl() + "/news/8.html");
		// A browser activity is registered for the page's VIEW intent so that the intent resolves
		// to it.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		browser.activityInfo.exported = true;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
		// Sending the content intent acts as the tap.
		notification.contentIntent.send();
		GamePlay.waitUntil("the page", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(page, opened.getData());
		// Shown (item 20) and tapped (item 19), each with the message's id.
		GamePlay.waitUntil("the statistics", () -> stat("20") && stat("19"));
	}

	@Test
	public void theScreenTurningOnDuringAPollStartsNoSecondOne() throws Exception {
		play = GamePlay.enter();
		Map<String, Object> news = new HashMap<String, Object>();
		news.put("type", "4");
		news.put("title", "新服开启");
		news.put("extend1", play.server.baseUrl() + "/news/8.html");
		play.server.addPushMessage(news);
		// The server keeps the poll's request open without answering until released.
		play.server.hold("Message/PushMessageList", true);
		Application app = RuntimeEnvironment.getApplication();
		runMessageService();
		GamePlay.waitUntil("the poll", () -> play.server.requests("Message/PushMessageList").size() == 1);

		// The screen turns on while the poll waits for its answer.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Idling the main looper delivers the broadcast to its receivers. The 500 ms sleep gives
		// any second poll time to reach the server.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		assertEquals(1, play.server.requests("Message/PushMessageList").size());

		// Once released, the held poll is answered and yields exactly one notification.
		play.server.hold("Message/PushMessageList", false);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		GamePlay.waitUntil("the notification", () -> shadowOf(notifications).size() == 1);
	}

	/** The service init started, run as the system runs it. */
	static void runMessageService() {
		// If several intents match, the last one wins.
		Intent started = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if ("com.zaltatro.game.sdk.service.action_startMessageService".equals(intent.getAction())) {
				started = intent;
			}
		}
		// startCommand(0, 1) runs it with no flags and start id 1, as the system would.
		Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
	}

	private boolean stat(String item) {
		for (Map<String, String> p : play.server.requests("NewSdkKuGou/stat")) {
			// A statistic counts only with the wanted itemid and stattype "1".
			if (item.equals(p.get("itemid")) && "1".equals(p.get("stattype"))) {
				return true;
			}
		}
		return false;
	}

	private static String text(View view, String id) {
		// The view id is looked up from its resource name at run time.
		return ((TextView) view.findViewById(ResourceIds.getIdId(view.getContext(), id))).getText().toString();
	}
}
