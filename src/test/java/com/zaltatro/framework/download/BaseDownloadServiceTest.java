package com.zaltatro.framework.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.download.DefaultOperator;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IConfig;
import com.zaltatro.download.IOperator;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;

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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The download service as DownloadManager uses it: created, bound, driven through its
 * IDownloadService binder. DownloadService itself needs SdkCore, so a subclass with records in
 * memory stands in for it here.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDownloadServiceTest {

	private static MemoryOperator records;

	public static class TestDownloadService extends BaseDownloadService {
		@Override
		protected IOperator createOperator() {
			return records;
		}

		@Override
		protected IConfig createConfig() {
			return new DownloadConfig(this);
		}

		@Override
		protected String getLogFilePath() {
			return null;
		}

		@Override
		protected boolean needSaveLog() {
			return false;
		}
	}

	private final byte[] content = new byte[200 * 1024];
	private HttpServer server;
	private String base;
	private volatile String range;
	private volatile CountDownLatch holdSecondHalf;
	private String path;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(content);
		records = new MemoryOperator();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(storage, 10000, 10000, 10000);
		path = new File(storage, "KugouPay/Apks/game.apk").getPath();

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/game.apk", exchange -> {
			range = exchange.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
			OutputStream out = exchange.getResponseBody();
			CountDownLatch hold = holdSecondHalf;
			if (hold != null) {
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
		ServiceController<TestDownloadService> controller = Robolectric.buildService(TestDownloadService.class).create();
		IDownloadService service = bind(controller);
		Events events = new Events();
		service.addListener(events);

		assertTrue(service.download(params(base + "/game.apk"), null));

		assertEquals(5, events.next(5));
		assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
		assertFalse(new File(path + ".temp").exists());
		DownloadFile record = records.get("game");
		assertEquals(5, record.getState());
		assertEquals(path, record.getFilePath());
		assertEquals(content.length, record.getHaveRead());
		assertTrue(service.getDownloadFileFromCache("game").isNewDownload());

		controller.destroy();
		IDownloadService restarted = bind(Robolectric.buildService(TestDownloadService.class).create());
		assertEquals(5, restarted.getDownloadFilesFromCache().get(0).getState());
	}

	@Test
	public void stoppedDownloadResumesWhereItStopped() throws Exception {
		IDownloadService service = bind(Robolectric.buildService(TestDownloadService.class).create());
		Events events = new Events();
		service.setGolbalListener(events);
		holdSecondHalf = new CountDownLatch(1);

		service.download(params(base + "/game.apk"), null);
		assertEquals(3, events.next(3));
		service.stopDownload("game");
		holdSecondHalf.countDown();
		assertEquals(4, events.next(4));
		assertFalse(service.isDownloading("game"));

		long haveRead = records.get("game").getHaveRead();
		assertTrue(haveRead > 0 && haveRead < content.length);
		assertEquals(haveRead, new File(path + ".temp").length());

		holdSecondHalf = null;
		service.download(params(base + "/game.apk"), null);
		assertEquals(5, events.next(5));
		assertEquals("bytes=" + haveRead + "-", range);
		assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
		assertFalse(service.getDownloadFileFromCache("game").isNewDownload());
	}

	@Test
	public void missingFileGivesTheHttpStatusError() throws Exception {
		IDownloadService service = bind(Robolectric.buildService(TestDownloadService.class).create());
		Events events = new Events();

		service.download(params(base + "/missing.apk"), events);

		assertEquals(-BaseDownloadService.ERROR_HTTP_STATUS, events.next(5));
		assertEquals(4, records.get("game").getState());
		assertFalse(new File(path).exists());
	}

	private static IDownloadService bind(ServiceController<TestDownloadService> controller) {
		IBinder binder = controller.get().onBind(new Intent());
		assertTrue(binder instanceof IDownloadService);
		return (IDownloadService) binder;
	}

	private ParamsWrapper params(String url) {
		ParamsWrapper params = new ParamsWrapper();
		params.setKey("game");
		params.setResUrl(url);
		params.setFilePath(path);
		params.setFileName("game.apk");
		params.setClassId(1);
		return params;
	}

	/** States as they come, errors as negative codes. */
	private static class Events implements IProgressListener {
		private final LinkedBlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>();

		@Override
		public void onProgressChanged(DownloadFile file, int state) {
			queue.add(state);
		}

		@Override
		public void onError(DownloadFile file, int errorCode) {
			queue.add(-errorCode);
		}

		/** The first event that is the wanted state or an error. */
		int next(int wanted) throws InterruptedException {
			while (true) {
				Integer event = queue.poll(10, TimeUnit.SECONDS);
				assertNotNull("no event", event);
				if (event == wanted || event < 0) {
					return event;
				}
			}
		}
	}

	/** Records kept as copies, the way a table keeps them. */
	private static class MemoryOperator extends DefaultOperator {
		private final LinkedHashMap<String, DownloadFile> rows = new LinkedHashMap<String, DownloadFile>();

		synchronized DownloadFile get(String key) {
			return rows.get(key);
		}

		@Override
		public synchronized long insertFile(DownloadFile file) {
			rows.put(file.getKey(), copy(file));
			return rows.size();
		}

		@Override
		public synchronized boolean updateFile(DownloadFile file) {
			return rows.containsKey(file.getKey()) && rows.put(file.getKey(), copy(file)) != null;
		}

		@Override
		public synchronized List<DownloadFile> queryFile(String selection, String[] selectionArgs) {
			List<DownloadFile> all = new ArrayList<DownloadFile>();
			for (DownloadFile row : rows.values()) {
				all.add(copy(row));
			}
			return all;
		}

		private static DownloadFile copy(DownloadFile file) {
			DownloadFile row = new DownloadFile();
			row.setKey(file.getKey());
			row.setResUrl(file.getResUrl());
			row.setFilePath(file.getFilePath());
			row.setFileSize(file.getFileSize());
			row.setHaveRead(file.getHaveRead());
			row.setState(file.getState());
			return row;
		}
	}
}
