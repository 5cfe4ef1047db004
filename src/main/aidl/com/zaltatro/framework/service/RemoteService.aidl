package com.zaltatro.framework.service;

import com.zaltatro.sso.aidl.SsoCallback;

/** The single sign-on service of the companion app. */
interface RemoteService {
	void requestSso(String json, SsoCallback callback);
	void release();
}
