package com.zaltatro.framework.http;

/**
 * Receives the body of a response from {@link KGHttpClient}, then fills the caller's response
 * object from it.
 */
public interface ResponsePackage {

	/**
	 * Called once for each 2xx answer, before getResponseData; never for a failed request.
	 */
	void setContext(byte[] body);

	void getResponseData(Object response);
}
