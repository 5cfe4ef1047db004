package com.zaltatro.framework.http;

import com.zaltatro.framework.base.AppException;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * Synchronous HTTP client of the SDK's requests; call it off the main thread.
 * <p>
 * When the system property {@code kgsdk.server} is set (e.g. {@code http://127.0.0.1:40123}),
 * each request goes to that scheme, host and port with the request's own path and query.
 */
public class KGHttpClient {

	/**
	 * Applies to connecting and to each read separately, so a slow answer can take longer than 20
	 * s in all.
	 */
	private static final int TIMEOUT_MS = 20000;

	/**
	 * Sends the request with its headers and hands the body of a 2xx answer to
	 * {@code response.setContext}.
	 *
	 * @throws AppException typed with the HTTP status for any other answer, or
	 *             {@link AppException#TYPE_NETWORK} when the request fails on the way
	 */
	public static void request(RequestPackage request, ResponsePackage response) throws AppException {
		// Only type 2 is a POST; any other type is sent as a GET.
		boolean post = request.getRequestType() == 2;
		String url = request.getUrl();
		// The params start with "&", so the URL of a GET must already hold a query, such as
		// "index.php?r=...".
		if (!post && request.getGetRequestParams() != null) {
			url += request.getGetRequestParams();
		}
		HttpURLConnection conn = null;
		byte[] body;
		try {
			conn = (HttpURLConnection) serverUrl(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			Hashtable<String, String> headers = request.getRequestHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Headers must be set before the output stream is opened; they cannot change once the
			// body is written.
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				HttpEntity entity = request.getPostRequestEntity();
				if (entity != null && entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				OutputStream out = conn.getOutputStream();
				if (entity != null) {
					entity.writeTo(out);
				}
				out.close();
			}
			// This sends the request, and the POST body written above, and waits for the status.
			int status = conn.getResponseCode();
			// Any status outside 200-299 becomes an AppException typed with the status, and the
			// body is not read.
			if (status < 200 || status >= 300) {
				throw new AppException(status, "HTTP " + status + " from " + url, null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			body = bytes.toByteArray();
		} catch (IOException e) {
			// The message holds the exception text; the cause stays attached.
			throw new AppException(AppException.TYPE_NETWORK, e.toString(), e);
		} finally {
			// Runs on success and on every failure, so no connection is left open.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Outside the try, so an exception thrown while handling the body is not wrapped as a
		// network error.
		response.setContext(body);
	}

	/**
	 * The URL to connect to: the request's own, or its path and query on kgsdk.server. Its non-ASCII
	 * characters are percent-encoded as UTF-8, as Android's client sends them.
	 */
	private static URL serverUrl(String url) throws IOException {
		StringBuilder encoded = new StringBuilder();
		// Bytes of 0x80 and above are negative in Java; & 0xff gives 0-255. For example, "é" is C3
		// A9 and becomes "%C3%A9". ASCII, spaces included, passes unchanged.
		for (byte b : url.getBytes("UTF-8")) {
			encoded.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		}
		URL u = new URL(encoded.toString());
		String server = System.getProperty("kgsdk.server");
		if (server == null || server.length() == 0) {
			return u;
		}
		return new URL(new URL(server), u.getFile());
	}
}
