/*
 * Runs the game as GamePlay sets it up, but prints what happens instead of asserting. After
 * install it prints the server's base URL and launches MainActivity, then runs the main looper in
 * 100 ms steps with 20 ms sleeps for up to 30 s, calling report each round until a GameHelper log
 * line starting "event 1" shows up. report uses `seen` and the log cursor `logsSeen` so each
 * dialog, toast and log line is printed once. A last report and a search of the content frame for
 * the SDK's ToolBar come before the server is stopped.
 */
package com.calbelio.hundou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.game.sdk.ui.widget.ToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README: mvn -q test -Pstart): runs the game under Robolectric on the app's server
 * stand-in and prints what the player sees and the events the game receives, until the player
 * has entered the game. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Dialogs and toasts already printed, matched by contains, so each instance is printed once
	 * across rounds.
	 */
	private final List<Object> seen = new ArrayList<Object>();
	/**
	 * Index of the first GameHelper log line not yet printed; report advances it, so the log list
	 * is expected only to grow between calls.
	 */
	private int logsSeen;

	@Test
	public void play() throws Exception {
		GamePlay play = GamePlay.install();
		say("the app's server stand-in runs at " + play.server.baseUrl());
		play.launch();
		say("screen: " + play.game.getClass().getSimpleName() + " (the game's surface)");
		// The deadline is wall-clock time. Looper time advances only through idleFor, and the
		// sleep gives the server's request threads real time to answer.
		long end = System.currentTimeMillis() + 30000;
		boolean entered = false;
		while (System.currentTimeMillis() < end && !entered) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			entered = report(play);
		}
		// Extra looper time after event 1, so views and toasts posted just after entering are
		// caught by the last report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		report(play);
		ViewGroup content = (ViewGroup) play.game.findViewById(android.R.id.content);
		// Every child is checked, not only the last one as StartTest checks.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ToolBar) {
				say("over the game: the SDK's floating toolbar");
			}
		}
		say(entered ? "the player has entered the game" : "the player has not entered the game within 30 s");
		play.stop();
	}

	/** Prints what is new since the last call; true once the game has received event 1. */
	private boolean report(GamePlay play) {
		boolean entered = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing are recorded. One shown and dismissed within a single
			// round is never printed.
			if (dialog.isShowing() && !seen.contains(dialog)) {
				seen.add(dialog);
				say("dialog: " + texts(dialog.getWindow().getDecorView()));
			}
		}
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (!seen.contains(toast)) {
				seen.add(toast);
				// A toast with its own view is printed from that view's texts; otherwise the text
				// of the latest toast is used.
				say("toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
			}
		}
		// getNextStartedActivity consumes the intent, so each started screen is printed once.
		Intent started = shadowOf(play.game).getNextStartedActivity();
		if (started != null) {
			say("screen started: " + started.getComponent().getShortClassName());
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameHelper");
		for (; logsSeen < logs.size(); logsSeen++) {
			String msg = logs.get(logsSeen).msg;
			say("the game receives " + msg.replace('\n', ' '));
			// Each new line is printed flattened to one line; entered becomes true if any of them
			// starts with "event 1" and stays true for this call.
			entered |= msg.startsWith("event 1");
		}
		return entered;
	}

	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString().trim();
	}

	/**
	 * Walks the views depth first and skips any view that is not VISIBLE together with all of its
	 * children. Each non-empty TextView adds "[text] ", and texts trims the trailing space.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void say(String line) {
		System.out.println("> " + line);
	}
}
