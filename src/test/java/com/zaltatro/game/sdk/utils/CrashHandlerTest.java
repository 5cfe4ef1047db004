package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.calbelio.hundou.GamePlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The crash handler enterGame installs: an uncaught exception is reported to the server (cmd 8,
 * mark 2 for a crash outside the SDK's code), the SDK exits, then the exception is handed on to the
 * handler it replaced, which on a device ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private GamePlay play;

	@After
	public void tearDown() {
		play.stop();
	}

	@Test
	public void aCrashOfTheGameIsReportedThenHandedOn() throws Exception {
		play = GamePlay.install();
		final List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
		final List<Boolean> sdkExited = new CopyOnWriteArrayList<Boolean>();
		// This must be set before launch, so that CrashHandler takes this handler as the one it
		// hands exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			// Records whether the process was already killed when the exception was handed on.
			// This proves the SDK exits first.
			sdkExited.add(ShadowProcess.wasKilled(Process.myPid()));
			handedOn.add(e);
		});
		play.launch();
		GamePlay.waitForEvent(1);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

		final IllegalStateException crash = new IllegalStateException("the board is broken");
		// The only stack frame lies in the game's package, outside the SDK, which is what gives
		// mark 2.
		crash.setStackTrace(new StackTraceElement[] {
				new StackTraceElement("com.calbelio.hundou.Board", "move", "Board.java", 42) });
		Thread game = new Thread(() -> {
			throw crash;
		});
		game.start();
		// After join, the handler has run on that thread, so both lists are filled.
		game.join();

		assertEquals(1, handedOn.size());
		assertEquals(crash, handedOn.get(0));
		assertTrue(sdkExited.get(0));
		// The report is sent in the background, so the test polls for it.
		GamePlay.waitUntil("the crash report", () -> report() != null);
		Map<String, String> report = report();
		assertEquals("2", report.get("mark"));
		assertTrue(report.get("errorlog"), report.get("errorlog").contains("the board is broken"));
	}

	/**
	 * Returns the first stat/index request with cmd 8, or null if none has arrived.
	 */
	private Map<String, String> report() {
		for (Map<String, String> p : play.server.requests("stat/index")) {
			if ("8".equals(p.get("cmd"))) {
				return p;
			}
		}
		return null;
	}
}
