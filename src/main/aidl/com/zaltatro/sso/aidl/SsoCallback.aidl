package com.zaltatro.sso.aidl;

/** The answer of a single sign-on request: a JSON result or an error code. */
interface SsoCallback {
	void onComplete(String result);
	void onError(int errorCode);
}
