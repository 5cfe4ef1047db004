/*
 * Plain JUnit tests, without Robolectric, for KGHttpClient.request against a JDK HttpServer on a
 * free loopback port. The server records the last exchange and its body, then answers "answer"
 * with status 200, or 500 for the path /broken. Request and Body are minimal RequestPackage and
 * ResponsePackage versions: type 1 sends a GET with the params added to the URL's query, and type
 * 2 sends a POST with the entity as its body. The tests cover method, query, headers, body, error
 * statuses and network failures, the kgsdk.server redirect, and non-ASCII encoding.
 */
package com.zaltatro.framework.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.framework.base.AppException;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Hashtable;

public class KGHttpClientTest {

	private HttpServer server;
	private String base;
	/**
	 * Overwritten by every request the server handles; each test reads it after request returns.
	 */
	private HttpExchange seen;
	private byte[] seenBody;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen = exchange;
			seenBody = readAll(exchange.getRequestBody());
			byte[] answer = "answer".getBytes("UTF-8");
			// The content length is the 6 bytes of "answer".
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Cleared so a redirect set by one test cannot affect later tests in the same JVM.
		System.clearProperty("kgsdk.server");
		server.stop(0);
	}

	@Test
	public void getSendsQueryAndHeadersAndHandsOnTheBody() throws Exception {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put("KYSDK-gameId", "42");
		Body body = new Body();
		// Type 1 appends "&Mobile=…" to a URL that already has "?r=Sms/Send", giving the query
		// checked below.
		KGHttpClient.request(new Request(base + "/index.php?r=Sms/Send", 1, "&Mobile=13800000000", headers, null), body);

		assertEquals("GET", seen.getRequestMethod());
		assertEquals("r=Sms/Send&Mobile=13800000000", seen.getRequestURI().getQuery());
		assertEquals("42", seen.getRequestHeaders().getFirst("KYSDK-gameId"));
		assertArrayEquals("answer".getBytes("UTF-8"), body.data);
	}

	@Test
	public void postSendsTheFormEntityToTheUrl() throws Exception {
		HttpEntity form = new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("cmd", "8"),
				new BasicNameValuePair("errorlog", "a b")));
		// For type 2 the entity is the body; the "&cmd=8" params do not appear in the query, which
		// stays "r=stat/index".
		KGHttpClient.request(new Request(base + "/index.php?r=stat/index", 2, "&cmd=8", null, form), new Body());

		assertEquals("POST", seen.getRequestMethod());
		assertEquals("r=stat/index", seen.getRequestURI().getQuery());
		assertEquals("application/x-www-form-urlencoded", seen.getRequestHeaders().getFirst("Content-Type"));
		// The form entity encodes the space in "a b" as '+'.
		assertEquals("cmd=8&errorlog=a+b", new String(seenBody, "UTF-8"));
	}

	@Test
	public void errorStatusAndNetworkFailureAreAppExceptions() throws Exception {
		Body body = new Body();
		try {
			KGHttpClient.request(new Request(base + "/broken?r=x", 1, "", null, null), body);
			fail();
		} catch (AppException e) {
			// The HTTP status becomes the exception type, and the body is never handed to the
			// Body.
			assertEquals(500, e.getType());
		}
		assertNull(body.data);

		// With the server stopped the connection fails, and that failure becomes TYPE_NETWORK.
		server.stop(0);
		try {
			KGHttpClient.request(new Request(base + "/index.php?r=x", 1, "", null, null), body);
			fail();
		} catch (AppException e) {
			assertEquals(AppException.TYPE_NETWORK, e.getType());
		}
	}

	@Test
	public void kgsdkServerTakesAnHttpsUrlOfTheCodeToTheLocalServer() throws Exception {
		// With kgsdk.server set, the https URL's scheme and host are replaced by the local base
		// while its path and query are kept.
		System.setProperty("kgsdk.server", base);
		KGHttpClient.request(new Request("https://sdk.game.zaltatro.com/index.php?r=NewSdkKuGou/Login", 1,
				"&UserName=abc", null, null), new Body());

		assertEquals("/index.php", seen.getRequestURI().getPath());
		assertEquals("r=NewSdkKuGou/Login&UserName=abc", seen.getRequestURI().getQuery());
	}

	@Test
	public void nonAsciiCharactersAreSentPercentEncodedAsUtf8() throws Exception {
		KGHttpClient.request(new Request(base + "/index.php?r=Game/GameRoleLevel", 1,
				"&UserName=青竹客&role=a%20b", null, null), new Body());

		// Each of the three characters is sent as its three UTF-8 bytes, so nine escapes. The
		// existing "%20" is sent unchanged, not encoded again.
		assertEquals("r=Game/GameRoleLevel&UserName=%E9%9D%92%E7%AB%B9%E5%AE%A2&role=a%20b",
				seen.getRequestURI().getRawQuery());
		assertEquals("r=Game/GameRoleLevel&UserName=青竹客&role=a b", seen.getRequestURI().getQuery());
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Reads in 1024-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static class Request implements RequestPackage {
		private final String url;
		private final int type;
		private final String params;
		private final Hashtable<String, String> headers;
		private final HttpEntity entity;

		Request(String url, int type, String params, Hashtable<String, String> headers, HttpEntity entity) {
			this.url = url;
			this.type = type;
			this.params = params;
			this.headers = headers;
			this.entity = entity;
		}

		public Hashtable<String, String> getRequestHeaders() {
			return headers;
		}

		public String getGetRequestParams() {
			return params;
		}

		public HttpEntity getPostRequestEntity() {
			return entity;
		}

		public String getUrl() {
			return url;
		}

		public int getRequestType() {
			return type;
		}

		/**
		 * No settings are given to KGHttpClient in these tests.
		 */
		public Hashtable<String, Object> getSettings() {
			return null;
		}
	}

	private static class Body implements ResponsePackage {
		byte[] data;

		public void setContext(byte[] body) {
			data = body;
		}

		/**
		 * Left empty: the tests check only the bytes passed to setContext.
		 */
		public void getResponseData(Object response) {
		}
	}
}
