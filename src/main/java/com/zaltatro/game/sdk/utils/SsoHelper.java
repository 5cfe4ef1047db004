/*
 * Starts a single-sign-on request. After a fixed signature check it binds a remote SSO service,
 * sends the JSON request with an SsoResultCallback, and gives that callback the service and the
 * connection so it can release and unbind once a result arrives. Error 3 means the bind or the
 * request failed, and error 4 means the signature check failed.
 */
package com.zaltatro.game.sdk.utils;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Message;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.callback.ErrorCodeCallback;
import com.zaltatro.framework.service.RemoteService;

/**
 * 
 * 实现单点登录以验证所登录的SDK的有效性，以及登录用户的信息
 */
public class SsoHelper {

    public static void requestSsoAuth(final Context context,
                                      final String jsonStr, final ErrorCodeCallback onSSOListener) {

        // The request goes ahead only if the signature of com.zaltatro.android matches this fixed
        // value; otherwise the caller gets error code 4.
        String signkugou = SdkCommonUtils.getSignature(context,
                "com.zaltatro.android");
        if (!signkugou
                .equalsIgnoreCase("FE4A24D80FCF253A00676A808F62C2C6")) {
            onSSOListener.onError(4);
        } else {
            final SsoResultCallback listener = new SsoResultCallback(context,
                    onSSOListener, null);

            // The returned ServiceConnection is needed later for unbinding, so it is handed to the
            // listener once bindSsoService returns.
            ServiceConnection conn = SsoServiceBinder.bindSsoService(context,
                    new SsoServiceBinder.ServiceCallback() {

                        @Override
                        public void onServiceBound(Context c,
                                                   RemoteService service) {
                            try {
                                service.requestSso(jsonStr, listener);
                                listener.setRemoteService(service);

                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.e("SSOHelper", e.toString());
                                // Answered as a failed bind: the caller goes on and the service
                                // is unbound.
                                Message.obtain(listener.resultHandler, 1, 3, 0).sendToTarget();
                            }
                        }

                        @Override
                        public void onBindFailed() {
                            // A bind failure is reported to the caller directly, without going
                            // through the result handler.
                            onSSOListener
                                    .onError(3);
                        }

                    });

            listener.setConnection(conn);
        }

    }

}
