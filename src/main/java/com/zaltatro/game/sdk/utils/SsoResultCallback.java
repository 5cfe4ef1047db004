/*
 * Receives the result of a remote SSO request over AIDL and passes it to the caller on the main
 * thread. onComplete and onError only queue a message; the handler then calls the
 * ErrorCodeCallback, releases the remote service and unbinds the connection. setRemoteService and
 * setConnection must be called before a result is handled for the release and unbind to happen,
 * and fields still null are skipped.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.callback.ErrorCodeCallback;
import com.zaltatro.framework.service.RemoteService;
import com.zaltatro.sso.aidl.SsoCallback;

public class SsoResultCallback extends SsoCallback.Stub {

    private ErrorCodeCallback listener;

    private ServiceConnection connection;

    /**
     * Set after requestSso is sent and released after any result.
     */
    private RemoteService remoteService;

    private Context context;

    public SsoResultCallback(Context context, ErrorCodeCallback listener,
                             ServiceConnection connection) {
        this.context = context;
        this.listener = listener;
        this.connection = connection;
    }

    public void setConnection(ServiceConnection connection) {
        this.connection = connection;
    }

    public void setRemoteService(RemoteService remoteService) {
        this.remoteService = remoteService;
    }

    @Override
    public void onComplete(String result) throws RemoteException {
        // what 0 carries the result string in obj and what 1 carries the error code in arg1, the
        // same form SsoHelper uses to report a failed request.
        Message message = resultHandler.obtainMessage();
        message.what = 0;
        message.obj = result;
        message.sendToTarget();
    }

    @Override
    public void onError(int errorCode) throws RemoteException {
        Message message = resultHandler.obtainMessage();
        message.what = 1;
        message.arg1 = errorCode;
        message.sendToTarget();
    }

    /**
     * Built on the main looper, so the caller's callback always runs on the UI thread; it is
     * package-private so SsoHelper can post an error to it directly.
     */
    final CallbackHandler resultHandler = new CallbackHandler(
            Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null or non-string obj skips the callback, but the service is still
                    // released and unbound.
                    if (listener != null && msg.obj != null
                            && msg.obj instanceof String) {
                        String result = (String) msg.obj;
                        listener.onComplete(result);
                    }

                    if (remoteService != null) {
                        try {
                            remoteService.release();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            LogUtil.e(SsoResultCallback.class.getSimpleName(),
                                    e.toString());
                        }
                    }

                    if (connection != null) {
                        context.unbindService(connection);
                    }
                    break;
                case 1:

                    if (listener != null) {
                        listener.onError(msg.arg1);
                    }

                    if (remoteService != null) {
                        try {
                            remoteService.release();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    if (connection != null) {
                        context.unbindService(connection);
                    }
                    break;
            }
        }
    };

    private static class CallbackHandler extends Handler {

        CallbackHandler(Looper looper) {
            super(looper);
        }
    }

}
