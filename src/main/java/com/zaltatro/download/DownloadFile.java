/*
 * Holds one download's record fields and a Statis that measures the speed of the current run.
 * BaseDownloadService keeps one DownloadFile per key in its cache and changes it in place as a run
 * goes on. The same object is the one passed to the listeners it reports to.
 */
package com.zaltatro.download;

/**
 * One download and its record. The file path ends with ".temp" until the download is complete;
 * ext1 to ext16 are free slots for the caller's data.
 */
public class DownloadFile {

	/**
	 * Set from IOperator.insertFile when the record is first made; with DefaultOperator it is -1.
	 */
	private long id;
	private String resUrl;
	private String filePath;
	private String fileName;
	/**
	 * Total bytes of the file. On each connect it becomes the resume offset plus the
	 * Content-Length when the server sends one; otherwise it keeps the caller's value.
	 */
	private long fileSize;
	/**
	 * Bytes in the .temp file so far, counting those from earlier runs. It is set to the resume
	 * offset on connect, then raised by each read.
	 */
	private long haveRead;
	private String mimeType;
	/**
	 * One of the IProgressListener states 1 to 6, written to the record with each report.
	 */
	private int state;
	/**
	 * Names the download in the service's cache. A second download() with a key that is already
	 * running or waiting is refused.
	 */
	private String key;
	private int classId;
	private int isDelete;
	/**
	 * BaseDownloadService.download copies ext1 to ext10 from ParamsWrapper; ext11 to ext16 change
	 * only through their setters.
	 */
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext5;
	private String ext6;
	private String ext7;
	private String ext8;
	private String ext9;
	private String ext10;
	private String ext11;
	private String ext12;
	private String ext13;
	private String ext14;
	private String ext15;
	private String ext16;
	private boolean newDownload;
	/**
	 * Final and kept across runs; Statis.start resets it at the start of each transfer.
	 */
	private final Statis statis = new Statis();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(long haveRead) {
		this.haveRead = haveRead;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int isDelete() {
		return isDelete;
	}

	public void setDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	public String getExt6() {
		return ext6;
	}

	public void setExt6(String ext6) {
		this.ext6 = ext6;
	}

	public String getExt7() {
		return ext7;
	}

	public void setExt7(String ext7) {
		this.ext7 = ext7;
	}

	public String getExt8() {
		return ext8;
	}

	public void setExt8(String ext8) {
		this.ext8 = ext8;
	}

	public String getExt9() {
		return ext9;
	}

	public void setExt9(String ext9) {
		this.ext9 = ext9;
	}

	public String getExt10() {
		return ext10;
	}

	public void setExt10(String ext10) {
		this.ext10 = ext10;
	}

	public String getExt11() {
		return ext11;
	}

	public void setExt11(String ext11) {
		this.ext11 = ext11;
	}

	public String getExt12() {
		return ext12;
	}

	public void setExt12(String ext12) {
		this.ext12 = ext12;
	}

	public String getExt13() {
		return ext13;
	}

	public void setExt13(String ext13) {
		this.ext13 = ext13;
	}

	public String getExt14() {
		return ext14;
	}

	public void setExt14(String ext14) {
		this.ext14 = ext14;
	}

	public String getExt15() {
		return ext15;
	}

	public void setExt15(String ext15) {
		this.ext15 = ext15;
	}

	public String getExt16() {
		return ext16;
	}

	public void setExt16(String ext16) {
		this.ext16 = ext16;
	}

	/** True when the current run of the download started from the first byte, false when it resumed. */
	public boolean isNewDownload() {
		return newDownload;
	}

	public void setNewDownload(boolean newDownload) {
		this.newDownload = newDownload;
	}

	public Statis getStatis() {
		return statis;
	}

	/**
	 * Speeds of the current run of the download, in KB/s.
	 */
	public static class Statis {
		private long startTime;
		private long readBytes;
		private long windowStart;
		private long windowBytes;
		private int currentSpeed;
		private int downloadSpeed;

		/** Starts a run. */
		public synchronized void start() {
			// Both the run's average and the first one-second window are timed from here.
			startTime = windowStart = System.currentTimeMillis();
			readBytes = windowBytes = 0;
			currentSpeed = downloadSpeed = 0;
		}

		/** Counts bytes read; the current speed is measured over about a second. */
		public synchronized void add(int bytes) {
			long now = System.currentTimeMillis();
			readBytes += bytes;
			windowBytes += bytes;
			// Example: 1,536,000 bytes in 1,500 ms give 1,536,000 * 1000 / 1500 / 1024 = 1000
			// KB/s. Until a full second has passed, currentSpeed keeps its last value, which is 0
			// right after start.
			if (now - windowStart >= 1000) {
				currentSpeed = (int) (windowBytes * 1000 / (now - windowStart) / 1024);
				windowStart = now;
				windowBytes = 0;
			}
			// Guards against dividing by zero when bytes arrive in the same millisecond as start.
			if (now > startTime) {
				downloadSpeed = (int) (readBytes * 1000 / (now - startTime) / 1024);
			}
		}

		public synchronized int getCurrentSpeed() {
			return currentSpeed;
		}

		/** The average speed of the run. */
		public synchronized int getDownloadSpeed() {
			return downloadSpeed;
		}
	}
}
