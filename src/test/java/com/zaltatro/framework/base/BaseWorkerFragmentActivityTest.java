/*
 * Tests BaseWorkerFragmentActivity through Worker, which records the thread each handler runs on
 * and counts broadcasts. A background message runs off the main thread and queues a UI message.
 * That UI message runs on the main thread only once the main looper is idled. A broadcast whose
 * action setupActions listed reaches handleBroadcast before the activity is destroyed but not
 * after.
 */
package com.zaltatro.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseWorkerFragmentActivityTest {

	public static class Worker extends BaseWorkerFragmentActivity {
		/**
		 * Counted down after sendEmptyUiMessage, so the UI message is already queued when await
		 * returns.
		 */
		final CountDownLatch backgroundDone = new CountDownLatch(1);
		Thread backgroundThread;
		Thread uiThread;
		int broadcasts;

		@Override
		public void handleBackgroundMessage(Message msg) {
			backgroundThread = Thread.currentThread();
			// The UI message code is the background one plus one, for example 1 gives 2; the code
			// itself is not checked.
			sendEmptyUiMessage(msg.what + 1);
			backgroundDone.countDown();
		}

		@Override
		public void handleUiMessage(Message msg) {
			uiThread = Thread.currentThread();
		}

		@Override
		public void setupActions(ArrayList<String> actions) {
			actions.add("test.action");
		}

		@Override
		public void handleBroadcast(Context context, Intent intent) {
			broadcasts++;
		}
	}

	@Test
	public void backgroundMessageRunsOffTheMainThreadAndItsUiMessageOnIt() throws Exception {
		Worker worker = Robolectric.buildActivity(Worker.class).setup().get();

		worker.sendEmptyBackgroundMessage(1);
		assertTrue(worker.backgroundDone.await(5, TimeUnit.SECONDS));
		// The UI message waits on the paused main looper until it is idled here.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotSame(Looper.getMainLooper().getThread(), worker.backgroundThread);
		assertSame(Looper.getMainLooper().getThread(), worker.uiThread);
	}

	@Test
	public void listedActionsReachHandleBroadcastUntilDestroy() {
		ActivityController<Worker> controller = Robolectric.buildActivity(Worker.class).setup();
		Worker worker = controller.get();

		worker.sendBroadcast(new Intent("test.action"));
		shadowOf(Looper.getMainLooper()).idle();
		// The second broadcast, sent after destroy, leaves the count at 1.
		controller.pause().stop().destroy();
		worker.sendBroadcast(new Intent("test.action"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, worker.broadcasts);
	}
}
