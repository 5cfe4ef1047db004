package com.zaltatro.framework.http;

import org.apache.http.HttpEntity;

import java.util.Hashtable;

/**
 * A request for {@link KGHttpClient}: type 1 is a GET of getUrl() + getGetRequestParams(),
 * type 2 a POST of getPostRequestEntity() to getUrl().
 */
public interface RequestPackage {

	Hashtable<String, String> getRequestHeaders();

	/** Parameters appended to the URL of a GET, starting with "&". */
	String getGetRequestParams();

	HttpEntity getPostRequestEntity();

	String getUrl();

	/**
	 * 1 for GET, 2 for POST.
	 */
	int getRequestType();

	/**
	 * KGHttpClient does not read these.
	 */
	Hashtable<String, Object> getSettings();
}
