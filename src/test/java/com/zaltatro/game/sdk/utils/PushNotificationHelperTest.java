/*
 * Queues eight push messages on the test server through push(), and keeps each returned id to look
 * up the matching notification later. It then starts MessageService by replaying the service
 * intent the app started with the message-service action. It waits until the notification manager
 * holds three notifications and checks which ids were posted. It then sends the content intent of
 * the installed game's open message and expects MainActivity to start. Finally it broadcasts two
 * messages shaped like another game's, which differ only in type, and expects just the numeric one
 * to be posted; tearDown stops the GamePlay afterwards.
 */
package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calbelio.hundou.GamePlay;
import com.calbelio.hundou.MainActivity;
import com.zaltatro.game.sdk.service.MessageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which pushed messages are shown: type 1 (get a game) only while its package is missing, type 2
 * (open a game) only while it is installed, type 3 while its package is missing but one it names
 * is installed; a tap on type 2 opens the game. A message whose type is no number is dropped, whether
 * this game's message service or another game's hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationHelperTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void messagesAreShownByWhetherTheirGamesAreInstalled() throws Exception {
		play = GamePlay.enter();
		// The app under test is installed in Robolectric, so its own package name plays the
		// installed game, while com.example.star plays the missing one, as the assertions below
		// expect.
		String game = RuntimeEnvironment.getApplication().getPackageName();
		String url = play.server.baseUrl() + "/files/star.apk";
		// Type 3 takes a list of package maps as extend1; this list names the installed package,
		// so the related message qualifies, whereas an empty list names none.
		List<Map<String, String>> named = new ArrayList<Map<String, String>>();
		named.add(map("packagename", game));
		int installedGet = push("1", game, url, null);
		int missingGet = push("1", "com.example.star", url, null);
		int installedOpen = push("2", game, "", null);
		int missingOpen = push("2", "com.example.star", "", null);
		int related = push("3", "com.example.star", url, named);
		int unrelated = push("3", "com.example.star", url, new ArrayList<Map<String, String>>());
		String page = play.server.baseUrl() + "/news/8.html";
		// The type begins with a digit but is not a number as a whole, so this message must be
		// dropped; its extend1 is a page URL rather than a list.
		int odd = push("4新", "", "", page);

		Application app = RuntimeEnvironment.getApplication();
		Intent started = null;
		// Keeps the last started-service intent whose action is the message service's, and the
		// service is then built from that intent.
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if ("com.zaltatro.game.sdk.service.action_startMessageService".equals(intent.getAction())) {
				started = intent;
			}
		}
		// Creates the service and delivers one start command with flags 0 and start id 1.
		Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Three are expected, namely missingGet, related and installedOpen; waiting for that count
		// means the absences below are not checked before all three have been posted.
		GamePlay.waitUntil("the notifications", () -> notifications.size() == 3);

		assertNull(notifications.getNotification(installedGet));
		assertNotNull(notifications.getNotification(missingGet));
		assertNull(notifications.getNotification(missingOpen));
		assertNotNull(notifications.getNotification(related));
		assertNull(notifications.getNotification(unrelated));
		assertNull(notifications.getNotification(odd));
		// Sending the pending content intent acts as a tap on the installed game's open message.
		notifications.getNotification(installedOpen).contentIntent.send();
		GamePlay.waitUntil("the game", () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The same from another game's message service on the device.
		app.sendBroadcast(fromAnotherGame("17", "hot", page));
		app.sendBroadcast(fromAnotherGame("18", "4", page));
		// Message 18 has the numeric type "4" and is posted, while 17 has type "hot" and must not
		// be; 17 is checked only after 18 appears, which gives the earlier broadcast time to be
		// handled.
		GamePlay.waitUntil("the other game's news", () -> notifications.getNotification(18) != null);
		assertNull(notifications.getNotification(17));
	}

	/**
	 * The message travels as a JSON string in message_info_moreextra, addressed to this app's
	 * package, and its messageid becomes the notification id. id, type and page are placed in the
	 * JSON unescaped, so they must hold no quotes or backslashes.
	 */
	private static Intent fromAnotherGame(String id, String type, String page) {
		Intent intent = new Intent("com.zaltatro.game.sdk.receive.pushmessage")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return intent.putExtra("message_info_moreextra", "{\"messageid\":\"" + id + "\",\"type\":\"" + type
				+ "\",\"extend1\":\"" + page + "\",\"title\":\"\",\"content\":\"\",\"downloadurl\":\"\","
				+ "\"imageurl\":\"\",\"packagename\":\"\"}");
	}

	/**
	 * Adds the message on the test server and returns the id the server assigns; a null extend1 is
	 * left out of the map entirely rather than stored as null.
	 */
	private int push(String type, String packageName, String downloadUrl, Object extend1) {
		Map<String, Object> message = new HashMap<String, Object>();
		message.put("type", type);
		message.put("title", "消息" + type);
		message.put("packagename", packageName);
		message.put("downloadurl", downloadUrl);
		if (extend1 != null) {
			message.put("extend1", extend1);
		}
		return play.server.addPushMessage(message);
	}

	private static Map<String, String> map(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}
}
