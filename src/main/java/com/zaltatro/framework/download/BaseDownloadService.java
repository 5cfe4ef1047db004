package com.zaltatro.framework.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IConfig;
import com.zaltatro.download.IOperator;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.download.manager.ParamsWrapper;
import com.zaltatro.framework.utils.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files over HTTP, each on its own thread, as many at once as the config allows while
 * the others wait in a queue. A download is written to its path plus ".temp", resumed from what
 * that file holds, and renamed when complete; every change of a download is written to its
 * record through the operator, whose records fill the cache when the service starts.
 * <p>
 * Listeners hear, on the download's thread, the states 1 prepare (accepted), 2 ready
 * (connected), 3 downloading, 4 stopped, 5 finished and 6 cancelled (removed from the cache),
 * and the errors below, after which the download is stopped (state 4 in its record). A stop is
 * heard at once on the thread that stops it, and is the last its run reports.
 */
public abstract class BaseDownloadService extends Service {

	/** The server could not be reached. */
	static final int ERROR_CONNECT = 10;
	/** The server answered other than 200 or 206, e.g. 404 for a missing file. */
	static final int ERROR_HTTP_STATUS = 11;
	/** The transfer broke off or ended short of the file's size. */
	static final int ERROR_READ = 12;
	/** External storage is not mounted. */
	static final int ERROR_NO_SDCARD = 13;
	/** Not enough free space for the rest of the file. */
	static final int ERROR_NO_SPACE = 14;
	/** The file could not be created or written. */
	static final int ERROR_WRITE = 15;
	/** The URL is missing or malformed. */
	static final int ERROR_URL = 16;
	/** The complete file could not be renamed from its ".temp" name. */
	static final int ERROR_RENAME = 17;

	/**
	 * Stripped by length when the file is renamed, so a record's path ends with it for as long as
	 * the download is incomplete.
	 */
	private static final String TEMP_SUFFIX = ".temp";
	/**
	 * Used for the connect and for each read, so a read blocked on a silent server fails after 20
	 * s.
	 */
	private static final int TIMEOUT_MS = 20000;

	/**
	 * Guards cache, waiting and running; the listeners need no lock, being copy-on-write and
	 * volatile.
	 */
	private final Object lock = new Object();
	/**
	 * Insertion order: records in the order they were loaded or first added.
	 */
	private final LinkedHashMap<String, DownloadFile> cache = new LinkedHashMap<String, DownloadFile>();
	private final LinkedList<Task> waiting = new LinkedList<Task>();
	/**
	 * Keyed by download key. A run whose task is no longer here was taken out to be stopped, and
	 * leaves the report to stop().
	 */
	private final HashMap<String, Task> running = new HashMap<String, Task>();
	private final CopyOnWriteArrayList<IProgressListener> listeners = new CopyOnWriteArrayList<IProgressListener>();
	private volatile IProgressListener globalListener;
	private final DownloadBinder binder = new DownloadBinder();
	private IOperator operator;
	private IConfig config;

	protected abstract IOperator createOperator();

	protected abstract IConfig createConfig();

	/** Where a download log would be kept; this service writes none. */
	protected abstract String getLogFilePath();

	protected abstract boolean needSaveLog();

	@Override
	public void onCreate() {
		super.onCreate();
		operator = createOperator();
		config = createConfig();
		// A null selection gives every record; a null list leaves the cache empty. Of records
		// sharing a key, the last one wins.
		List<DownloadFile> files = operator.queryFile(null, null);
		if (files != null) {
			for (DownloadFile file : files) {
				cache.put(file.getKey(), file);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Running tasks are stopped and waiting ones reported stopped.
		binder.stopAll();
		super.onDestroy();
	}

	/**
	 * Callers hold lock.
	 */
	private Task findWaiting(String key) {
		for (Task task : waiting) {
			if (task.file.getKey().equals(key)) {
				return task;
			}
		}
		return null;
	}

	private void startWaiting() {
		synchronized (lock) {
			// The limit is read each time: lowering it stops no running download. Called after
			// each download is queued and after each run ends, which is how the next waiting one
			// starts.
			while (running.size() < config.getMaxDownloadingCount() && !waiting.isEmpty()) {
				Task task = waiting.removeFirst();
				running.put(task.file.getKey(), task);
				new Thread(task, "download " + task.file.getKey()).start();
			}
		}
	}

	/** Records and reports the download as stopped. */
	private void stopped(DownloadFile file, IProgressListener own) {
		file.setState(4);
		operator.updateFile(file);
		notifyState(file, own, 4);
	}

	/**
	 * Added listeners first, then the global one, then the task's own, each once even when it
	 * fills several roles. A copy, so a listener added during a report hears from the next one.
	 */
	private List<IProgressListener> targets(IProgressListener own) {
		ArrayList<IProgressListener> targets = new ArrayList<IProgressListener>(listeners);
		IProgressListener global = globalListener;
		if (global != null && !targets.contains(global)) {
			targets.add(global);
		}
		if (own != null && !targets.contains(own)) {
			targets.add(own);
		}
		return targets;
	}

	private void notifyState(DownloadFile file, IProgressListener own, int state) {
		for (IProgressListener listener : targets(own)) {
			listener.onProgressChanged(file, state);
		}
	}

	private void notifyError(DownloadFile file, IProgressListener own, int errorCode) {
		for (IProgressListener listener : targets(own)) {
			listener.onError(file, errorCode);
		}
	}

	private class DownloadBinder extends Binder implements IDownloadService {

		@Override
		public boolean download(ParamsWrapper params, IProgressListener listener) {
			Task task;
			synchronized (lock) {
				String key = params.getKey();
				// A duplicate is refused without any report.
				if (running.containsKey(key) || findWaiting(key) != null) {
					return false;
				}
				// A cached record is reused, keeping its id; the params overwrite its other
				// fields, file size included.
				DownloadFile file = cache.get(key);
				boolean isNew = file == null;
				if (isNew) {
					file = new DownloadFile();
				}
				file.setKey(key);
				file.setResUrl(params.getResUrl());
				// A resume from the record hands on its path, which already ends in ".temp".
				String path = params.getFilePath();
				// Example: "a.apk" becomes "a.apk.temp"; "a.apk.temp" stays as it is.
				file.setFilePath(path.endsWith(TEMP_SUFFIX) ? path : path + TEMP_SUFFIX);
				file.setFileName(params.getFileName());
				file.setFileSize(params.getFileSize());
				file.setClassId(params.getClassId());
				file.setExt1(params.getExt1());
				file.setExt2(params.getExt2());
				file.setExt3(params.getExt3());
				file.setExt4(params.getExt4());
				file.setExt5(params.getExt5());
				file.setExt6(params.getExt6());
				file.setExt7(params.getExt7());
				file.setExt8(params.getExt8());
				file.setExt9(params.getExt9());
				file.setExt10(params.getExt10());
				file.setState(1);
				if (isNew) {
					// The operator's answer becomes the id: -1 with DefaultOperator.
					file.setId(operator.insertFile(file));
					cache.put(key, file);
				} else {
					operator.updateFile(file);
				}
				task = new Task(file, listener);
				waiting.add(task);
			}
			// Outside the lock and before startWaiting, so state 1 is heard before the run can
			// report 2.
			notifyState(task.file, listener, 1);
			startWaiting();
			return true;
		}

		@Override
		public void stopDownload(String key) {
			Task task;
			synchronized (lock) {
				// Out of running first, so the run's finish leaves the stop report to this thread.
				// An unknown key does nothing.
				task = running.remove(key);
			}
			if (task != null) {
				task.stop();
			}
		}

		@Override
		public void removeFromWaittingQueue(String key) {
			Task task;
			synchronized (lock) {
				task = findWaiting(key);
				// Removing null, for a key not queued, changes nothing.
				waiting.remove(task);
			}
			if (task != null) {
				// A queued task never ran, so its stop is reported here.
				stopped(task.file, task.listener);
			}
		}

		@Override
		public boolean isDownloading(String key) {
			synchronized (lock) {
				return running.containsKey(key);
			}
		}

		@Override
		public boolean isInWaittingQueue(String key) {
			synchronized (lock) {
				return findWaiting(key) != null;
			}
		}

		@Override
		public void addListener(IProgressListener listener) {
			// A listener added twice hears each report once.
			listeners.addIfAbsent(listener);
		}

		@Override
		public void removeListener(IProgressListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void setGolbalListener(IProgressListener listener) {
			// Replaces the previous global listener; null clears it.
			globalListener = listener;
		}

		@Override
		public void stopAll() {
			ArrayList<Task> runningTasks;
			ArrayList<Task> waitingTasks;
			// Both taken under one lock, so no waiting task can start between them.
			synchronized (lock) {
				runningTasks = new ArrayList<Task>(running.values());
				running.clear();
				waitingTasks = new ArrayList<Task>(waiting);
				waiting.clear();
			}
			for (Task task : runningTasks) {
				task.stop();
			}
			for (Task task : waitingTasks) {
				stopped(task.file, task.listener);
			}
		}

		@Override
		public DownloadFile getDownloadFileFromCache(String key) {
			synchronized (lock) {
				return cache.get(key);
			}
		}

		@Override
		public ArrayList<DownloadFile> getDownloadFilesFromCache() {
			synchronized (lock) {
				// A new list, but the files in it are the live ones the runs update.
				return new ArrayList<DownloadFile>(cache.values());
			}
		}

		@Override
		public void removeDownloadFileFromCache(String key) {
			DownloadFile file;
			Task task;
			synchronized (lock) {
				// Only the cache loses the file; the operator's record is not deleted here.
				file = cache.remove(key);
				task = running.remove(key);
				if (task == null) {
					task = findWaiting(key);
					waiting.remove(task);
				}
			}
			if (task != null) {
				// The file is already out of the cache, so stop() reports no state 4; listeners
				// hear only 6.
				task.stop();
			}
			if (file != null) {
				notifyState(file, task == null ? null : task.listener, 6);
			}
		}
	}

	/** One run of a download, on its own thread. */
	private class Task implements Runnable {
		final DownloadFile file;
		final IProgressListener listener;
		private volatile boolean stop;
		/**
		 * Set by the run before it checks stop, read by stop() after it sets stop; both being
		 * volatile, either stop() finds the connection or the run sees the flag.
		 */
		private volatile HttpURLConnection connection;

		Task(DownloadFile file, IProgressListener listener) {
			this.file = file;
			this.listener = listener;
		}

		/**
		 * Ends the run and reports it stopped. disconnect() may wait for a blocked read to end (the
		 * JDK's does, until the read timeout), so the connection is ended on a thread of its own.
		 * The run reports under this task's monitor and only while not stopped, so this report is its last.
		 */
		void stop() {
			synchronized (this) {
				stop = true;
			}
			final HttpURLConnection conn = connection;
			if (conn != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						conn.disconnect();
					}
				}, "stop " + file.getKey()).start();
			}
			boolean cached;
			synchronized (lock) {
				// Identity, not key: a file removed from the cache, or replaced under its key,
				// gets no stop report.
				cached = cache.get(file.getKey()) == file;
			}
			if (cached) {
				stopped(file, listener);
			}
		}

		@Override
		public void run() {
			// A run that was just stopped may still be ending: runs of one file take turns.
			synchronized (file) {
				finish(transfer());
			}
			// A stopped run left running at once, but its slot is refilled only here, when the run
			// ends.
			startWaiting();
		}

		/** Records and reports the state unless the run is stopped; false when it is. */
		private synchronized boolean report(int state) {
			if (stop) {
				return false;
			}
			file.setState(state);
			operator.updateFile(file);
			notifyState(file, listener, state);
			return true;
		}

		private void finish(int error) {
			synchronized (lock) {
				if (running.get(file.getKey()) != this) {
					// Taken out of running to be stopped: stop() reports it.
					return;
				}
				running.remove(file.getKey());
			}
			// An error is heard through onError only; no state-4 change is reported with it.
			if (error != 0) {
				file.setState(4);
				operator.updateFile(file);
				notifyError(file, listener, error);
			} else {
				file.setState(5);
				operator.updateFile(file);
				notifyState(file, listener, 5);
			}
		}

		/** Downloads the rest of the file; 0 when it is complete or stopped, else an error code. */
		private int transfer() {
			if (!SDCardUtil.hasSDCard()) {
				return ERROR_NO_SDCARD;
			}
			URL url;
			try {
				url = new URL(file.getResUrl());
			} catch (MalformedURLException e) {
				return ERROR_URL;
			}
			File temp = new File(file.getFilePath());
			// 0 when the file does not exist, which starts from the first byte.
			long offset = temp.length();
			HttpURLConnection conn = null;
			try {
				InputStream in;
				try {
					conn = (HttpURLConnection) url.openConnection();
					connection = conn;
					if (stop) {
						// Stopped before the connection was kept: stop() had none to end.
						return 0;
					}
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					if (offset > 0) {
						// Example: 1,048,576 bytes on disk ask for "bytes=1048576-".
						conn.setRequestProperty("Range", "bytes=" + offset + "-");
					}
					int status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						// The server sends the whole file: start again.
						offset = 0;
					} else if (status != HttpURLConnection.HTTP_PARTIAL) {
						return ERROR_HTTP_STATUS;
					}
					in = conn.getInputStream();
				} catch (IOException | RuntimeException e) {
					// A connection ended by stop() may fail either way.
					return ERROR_CONNECT;
				}
				// -1 when unknown or above Integer.MAX_VALUE, keeping the size from the params.
				// For a 206 it counts only the rest: 1,000 bytes on disk plus 500 sent make 1,500.
				int length = conn.getContentLength();
				if (length >= 0) {
					file.setFileSize(offset + length);
				}
				file.setMimeType(conn.getContentType());
				file.setHaveRead(offset);
				file.setNewDownload(offset == 0);
				// Space only for the bytes still to come.
				if (!SDCardUtil.hasEnoughSpace(file.getFileSize() - offset)) {
					return ERROR_NO_SPACE;
				}
				// Stopped: stop() reports it.
				if (!report(2)) {
					return 0;
				}

				OutputStream out;
				try {
					// A failed mkdirs shows up as the open just below failing.
					temp.getParentFile().mkdirs();
					// Appends when resuming; a restart from 0 overwrites.
					out = new FileOutputStream(temp, offset > 0);
				} catch (IOException e) {
					return ERROR_WRITE;
				}
				file.getStatis().start();
				byte[] buf = new byte[8192];
				// 0, so the first chunk is reported at once.
				long lastReport = 0;
				try {
					while (!stop) {
						int n;
						try {
							n = in.read(buf);
						} catch (IOException e) {
							return ERROR_READ;
						}
						// Checked again after the blocking read, so a chunk read after a stop is
						// not written.
						if (n == -1 || stop) {
							break;
						}
						try {
							out.write(buf, 0, n);
						} catch (IOException e) {
							return ERROR_WRITE;
						}
						file.setHaveRead(file.getHaveRead() + n);
						file.getStatis().add(n);
						long now = System.currentTimeMillis();
						// At most one state-3 report each 500 ms; a refused report ends the loop
						// through the stop check.
						if (now - lastReport >= 500) {
							lastReport = now;
							report(3);
						}
					}
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						// nothing more to write
					}
				}
			} finally {
				if (conn != null) {
					// stop() may disconnect the same connection from its own thread too.
					conn.disconnect();
				}
			}
			if (stop) {
				return 0;
			}
			// Short of the size: the temp file stays, and the next download of the key resumes
			// from it.
			if (file.getHaveRead() < file.getFileSize()) {
				return ERROR_READ;
			}
			String path = file.getFilePath();
			File dest = new File(path.substring(0, path.length() - TEMP_SUFFIX.length()));
			// An older complete file of the same name is replaced.
			dest.delete();
			if (!temp.renameTo(dest)) {
				return ERROR_RENAME;
			}
			// finish writes this path, now without ".temp", to the record.
			file.setFilePath(dest.getPath());
			return 0;
		}
	}
}
