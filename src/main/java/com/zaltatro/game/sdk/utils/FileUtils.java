package com.zaltatro.game.sdk.utils;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers on the SD card paths of AppPaths. Nothing here throws: a failure gives false or
 * null.
 */
public class FileUtils {

	/** External storage is mounted and writable. */
	public static boolean isStorageAvailable() {
		return SdkCommonUtils.isSdCardMounted();
	}

	/** A file or a folder is at the path. */
	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** The whole file, or null when it can't be read. */
	public static byte[] readFileBytes(String path) {
		if (!isFileExists(path)) {
			return null;
		}
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					return Arrays.copyOf(data, read);
				}
				read += n;
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** Writes the bytes at the end of the file, or in place of its content. */
	private static boolean write(String path, byte[] data, boolean append) {
		if (path == null || data == null || !createDirectory(new File(path).getParent(), false)) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path, append);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean writeFile(String path, String content, boolean append) {
		return content != null && write(path, content.getBytes(Charset.forName("UTF-8")), append);
	}

	public static boolean writeFileBytes(String path, byte[] data) {
		return write(path, data, false);
	}

	/**
	 * Creates the file and its folders; an existing file is kept. The flag is not used: every
	 * caller creates a file that is missing.
	 */
	public static boolean createFile(String path, boolean flag) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		try {
			return createDirectory(file.getParent(), false) && (file.exists() || file.createNewFile());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Creates the folder and its parents; an existing folder is kept. The flag is not used, as
	 * in createFile.
	 */
	public static boolean createDirectory(String path, boolean flag) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	public static boolean renameFile(String from, String to) {
		return from != null && to != null && new File(from).renameTo(new File(to));
	}

	/**
	 * The files of the folder, the last modified first, so the first is the latest saved;
	 * null when the folder can't be listed.
	 */
	public static List<File> listFiles(String dir) {
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null) {
			return null;
		}
		List<File> list = new ArrayList<File>();
		for (File f : files) {
			if (f.isFile()) {
				list.add(f);
			}
		}
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return list;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
