/*
 * Binds to an SSO service in another app by explicit package and class name, and hands the
 * resulting RemoteService proxy to a callback. bindSsoService creates an SsoConnection, asks the
 * system to bind, and returns the connection, which the caller needs in order to unbind later.
 * onServiceBound arrives afterwards through onServiceConnected.
 */
package com.zaltatro.game.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.framework.service.RemoteService;

public class SsoServiceBinder {

	/**
	 * 绑定sso服务
	 * 
	 * @param ctx
	 * @param listener
	 * @return 服务连接
	 */
	public static synchronized ServiceConnection bindSsoService(Context ctx, ServiceCallback listener) {

		// 绑定SSO服务
		Intent intent = new Intent();
		intent.setPackage("com.zaltatro.android");
		intent.setClassName("com.zaltatro.android", "com.zaltatro.framework.service.SSOService");

		ServiceConnection conn = new SsoConnection(ctx, listener);
		boolean isSuccess = ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		// On a failed bind, the callback receives onBindFailed at once on the calling thread, yet
		// the connection is still returned.
		if (isSuccess == false) {
			listener.onBindFailed();
		}
		return conn;
	}

	static class SsoConnection implements ServiceConnection {

		private Context context;
		private ServiceCallback listener;

		public SsoConnection(Context ctx, ServiceCallback listener) {
			this.context = ctx;
			this.listener = listener;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the raw binder into the RemoteService interface through its generated stub
			// before passing it on.
			RemoteService remoteService = RemoteService.Stub.asInterface(service);
			listener.onServiceBound(context, remoteService);
		}

		/**
		 * A dropped connection is not reported to the callback.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	};

	/**
	 * 绑定sso服务后的回调
	 */
	public interface ServiceCallback {
		public void onServiceBound(Context context, RemoteService service);

		public void onBindFailed();
	}

}
