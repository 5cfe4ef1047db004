/*
 * Drives DownloadService the way a client does: it creates the service, binds it, and calls it
 * through the IDownloadService binder. A local JDK HttpServer serves a fixed random body and
 * honours an open-ended Range header. It can also stall after half the body. The tests check three
 * things: a finished download whose stored record survives a service restart, a stopped download
 * that resumes from the bytes already read, and the error reported for a missing file. Events
 * queues states, and errors as negative codes, so that each test can block on the state it
 * expects.
 */
package com.zaltatro.game.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;
import com.zaltatro.framework.download.IDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The download service as DownloadManager uses it: created, bound, driven through its
 * IDownloadService binder, its records in the download table.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/**
	 * 200 * 1024 = 204800 bytes, filled in setUp with a seeded Random so that every run serves the
	 * same data.
	 */
	private final byte[] content = new byte[200 * 1024];
	private HttpServer server;
	private String base;
	/**
	 * Volatile because the server's pool threads write it and the test thread reads it. It holds
	 * the Range header of the latest request, or null.
	 */
	private volatile String range;
	/**
	 * When set, the handler sends only the first half and waits on this latch for up to 5 s. It
	 * then closes the exchange, cutting the body short.
	 */
	private volatile CountDownLatch holdSecondHalf;
	private String path;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(content);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		// Gives the storage path block counts, so StatFs queries on it report available space
		// under Robolectric.
		ShadowStatFs.registerStats(storage, 10000, 10000, 10000);
		// The service writes to path + ".temp" while downloading, as the tests check.
		path = new File(storage, "KugouPay/Apks/game.apk").getPath();

		// Port 0 lets the system pick a free port, which is read back for base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/game.apk", exchange -> {
			range = exchange.getRequestHeaders().getFirst("Range");
			// Strips every non-digit, so "bytes=102400-" gives 102400. This parse fits only
			// open-ended ranges of that form.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// The announced length is what remains. For a start of 102400 that is 204800 - 102400
			// = 102400 bytes, with status 206.
			exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
			OutputStream out = exchange.getResponseBody();
			// Read once into a local so that the test resetting the field cannot change this
			// answer halfway.
			CountDownLatch hold = holdSecondHalf;
			if (hold != null) {
				// Always the first 102400 bytes, whatever the Range, although the header may have
				// announced more.
				out.write(content, 0, content.length / 2);
				out.flush();
				try {
					hold.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// ends the answer
				}
				exchange.close();
				return;
			}
			out.write(content, from, content.length - from);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void downloadFinishesWithTheFileAndAFinishedRecordKeptOverARestart() throws Exception {
		// The controller is kept so the service can be destroyed later in this test.
		ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
		IDownloadService service = bind(controller);
		Events events = new Events();
		service.addListener(events);

		assertTrue(service.download(params(base + "/game.apk"), null));

		// 5 is the finished state. next() returns early on an error, so a failure shows its
		// negative code here.
		assertEquals(5, events.next(5));
		assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
		assertFalse(new File(path + ".temp").exists());
		DownloadFile record = DownloadDbTable.getInstance().queryByKey("game");
		assertEquals(5, record.getState());
		assertEquals(path, record.getFilePath());
		assertEquals(content.length, record.getHaveRead());
		assertTrue(service.getDownloadFileFromCache("game").isNewDownload());

		// A fresh service is built and bound after destroy. The state it reports must therefore
		// come from the stored table, not from the old instance's memory.
		controller.destroy();
		IDownloadService restarted = bind(Robolectric.buildService(DownloadService.class).create());
		assertEquals(5, restarted.getDownloadFilesFromCache().get(0).getState());
	}

	@Test
	public void stoppedDownloadResumesWhereItStopped() throws Exception {
		IDownloadService service = bind(Robolectric.buildService(DownloadService.class).create());
		Events events = new Events();
		service.setGolbalListener(events);
		holdSecondHalf = new CountDownLatch(1);

		service.download(params(base + "/game.apk"), null);
		// Waits for state 3 before stopping, while the handler is stalled after the first half.
		assertEquals(3, events.next(3));
		service.stopDownload("game");
		// Releases the stalled handler so that its connection ends.
		holdSecondHalf.countDown();
		assertEquals(4, events.next(4));
		assertFalse(service.isDownloading("game"));

		long haveRead = DownloadDbTable.getInstance().queryByKey("game").getHaveRead();
		// Only part of the file was read, and the record's count matches the temp file's length.
		// The resume depends on both.
		assertTrue(haveRead > 0 && haveRead < content.length);
		assertEquals(haveRead, new File(path + ".temp").length());

		// Cleared so that the second request is served in full from its Range offset.
		holdSecondHalf = null;
		service.download(params(base + "/game.apk"), null);
		assertEquals(5, events.next(5));
		// The resumed request starts at the stored count, e.g. "bytes=102400-" if the whole first
		// half was kept.
		assertEquals("bytes=" + haveRead + "-", range);
		assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
		assertFalse(service.getDownloadFileFromCache("game").isNewDownload());
	}

	@Test
	public void missingFileGivesTheHttpStatusError() throws Exception {
		IDownloadService service = bind(Robolectric.buildService(DownloadService.class).create());
		Events events = new Events();

		// Here the listener is passed with this one download, not added to the service.
		service.download(params(base + "/missing.apk"), events);

		assertEquals(-11, events.next(5)); // 11: an answer other than the file
		// The failed download's record is left in state 4, the same state a stopped download
		// leaves.
		assertEquals(4, DownloadDbTable.getInstance().queryByKey("game").getState());
		assertFalse(new File(path).exists());
	}

	private static IDownloadService bind(ServiceController<DownloadService> controller) {
		// onBind's binder implements IDownloadService itself, so it is cast directly and needs no
		// proxy.
		IBinder binder = controller.get().onBind(new Intent());
		assertTrue(binder instanceof IDownloadService);
		return (IDownloadService) binder;
	}

	private ParamsWrapper params(String url) {
		ParamsWrapper params = new ParamsWrapper();
		// "game" is the key that the record and cache lookups use.
		params.setKey("game");
		params.setResUrl(url);
		params.setFilePath(path);
		params.setFileName("game.apk");
		params.setClassId(1);
		return params;
	}

	/** States as they come, errors as negative codes. */
	private static class Events implements IProgressListener {
		/**
		 * A blocking queue because the callbacks may come from threads other than the test's.
		 */
		private final LinkedBlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>();

		@Override
		public void onProgressChanged(DownloadFile file, int state) {
			queue.add(state);
		}

		@Override
		public void onError(DownloadFile file, int errorCode) {
			// Negated so that error codes never collide with the positive states.
			queue.add(-errorCode);
		}

		/** The first event that is the wanted state or an error. */
		int next(int wanted) throws InterruptedException {
			while (true) {
				// A null after 10 s means no event arrived, which fails the test.
				Integer event = queue.poll(10, TimeUnit.SECONDS);
				assertNotNull("no event", event);
				// Integer against int unboxes, so this compares values. Other states, such as
				// progress updates, are skipped.
				if (event == wanted || event < 0) {
					return event;
				}
			}
		}
	}
}
