/*
 * A lazily created singleton: init registers a receiver on the application context, and install
 * asks the system installer to open an APK and then records its package under the package name.
 * When a package-added or package-replaced broadcast names a recorded package, the records are
 * removed and the listener gets onInstallFinished; broadcasts for other packages are ignored.
 * install needs init and setInstallListener to have been called first, because it uses both fields
 * without a null check. createInstallIntent only builds an intent and uses no state.
 */
package com.zaltatro.game.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

/**
 * Hands downloaded APKs to the system installer and tells the listener when an install starts,
 * when its package is added or replaced, or when the APK can't be installed.
 */
public class InstallManager {
	/** The APK can't be read as a package. */
	private static final int ERROR_INVALID_APK = 1;
	/** No installer could be started. */
	private static final int ERROR_START_FAILED = 2;

	private static InstallManager instance;

	private Context context;
	private InstallListener installListener;
	/** Package name → the install that waits for it. */
	private final HashMap<String, PackageInfo> installing = new HashMap<String, PackageInfo>();
	/**
	 * Package name → the APK path of that install, added and removed together with installing.
	 */
	private final HashMap<String, String> installPaths = new HashMap<String, String>();

	public interface InstallListener {
		void onInstallStarted(String path, String packageName, int version);

		void onInstallFinished(String path, String packageName, int version);

		void onInstallFailed(String path, String packageName, int version, int errorCode);
	}

	public static synchronized InstallManager getInstance() {
		if (instance == null) {
			instance = new InstallManager();
		}
		return instance;
	}

	/**
	 * Starts watching for added and replaced packages; later calls do nothing.
	 */
	public synchronized void init(Context context) {
		if (this.context != null) {
			return;
		}
		this.context = context.getApplicationContext();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// The package broadcasts carry a package: URI, so without a data scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		this.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				Uri data = intent.getData();
				if (data != null) {
					// The scheme-specific part of package:com.example.game is com.example.game.
					onPackageInstalled(data.getSchemeSpecificPart());
				}
			}
		}, filter);
	}

	public void setInstallListener(InstallListener listener) {
		this.installListener = listener;
	}

	public void install(String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		if (info == null) {
			installListener.onInstallFailed(apkPath, null, 0, ERROR_INVALID_APK);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Needed because the context is the application context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			installListener.onInstallFailed(apkPath, info.packageName, info.versionCode, ERROR_START_FAILED);
			return;
		}
		// The package is recorded only once the installer has started; the lock is shared with
		// onPackageInstalled and isInstalling, which may run on other threads.
		synchronized (this) {
			installing.put(info.packageName, info);
			installPaths.put(info.packageName, apkPath);
		}
		installListener.onInstallStarted(apkPath, info.packageName, info.versionCode);
	}

	public synchronized boolean isInstalling(String packageName) {
		return installing.containsKey(packageName);
	}

	private void onPackageInstalled(String packageName) {
		PackageInfo info;
		String path;
		synchronized (this) {
			// Removing the entry means a later replace of the same package is not reported again.
			info = installing.remove(packageName);
			path = installPaths.remove(packageName);
		}
		if (info != null) {
			installListener.onInstallFinished(path, packageName, info.versionCode);
		}
	}

	/**
	 * The broadcast of an install state: 1 started, 2 finished, 3 failed.
	 */
	public static Intent createInstallIntent(String action, int state, String packageName,
			int versionCode, String path) {
		Intent intent = new Intent(action);
		intent.putExtra("state", state);
		intent.putExtra("packageName", packageName);
		intent.putExtra("versionCode", versionCode);
		intent.putExtra("path", path);
		return intent;
	}
}
