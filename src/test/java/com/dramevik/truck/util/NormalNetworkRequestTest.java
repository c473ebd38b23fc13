/*
 * Checks NormalNetworkRequest against a local HttpServer that records the token header and raw
 * body of each request and answers with UTF-8 Chinese text. The post helper sends through
 * MyApplication's queue, adds a form field by overriding getPostBodyData, and waits until the
 * listener receives the response.
 */
package com.dramevik.truck.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dramevik.TestUtil;
import com.dramevik.agent.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NormalNetworkRequestTest {
	/**
	 * One entry per request in arrival order, so index 0 is the first post and index 1 the second.
	 */
	private final List<String> seen = new ArrayList<String>();
	private HttpServer server;

	/** Answers every request with a Chinese text (no charset named) and records token and body. */
	private String startServer() throws Exception {
		// Port 0 makes the system pick a free port, which is then read back into the returned URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// getFirst gives null when the header is missing, and string concatenation turns that
			// into "null".
			seen.add(ex.getRequestHeaders().getFirst("token") + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] out = "{\"msg\":\"成功\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String post(Context context, String url, boolean sendToken) {
		final String[] got = new String[1];
		MyApplication.getInstance().addRequest(new NormalNetworkRequest(context, Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						got[0] = response;
					}
				}, null, sendToken) {
			@Override
			public Map<String, String> getPostBodyData() {
				// The map from super must accept put, since the field is added to it directly.
				Map<String, String> params = super.getPostBodyData();
				params.put("mobile", "13800000000");
				return params;
			}
		}, "test");
		TestUtil.waitFor(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void sendsFormFieldsAndTheStoredTokenOnlyWhenAsked() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = startServer();
		SharePerUtils.setToken(context, "t0k");
		// The Chinese text only compares equal if the response bytes are decoded as UTF-8.
		assertEquals("{\"msg\":\"成功\"}", post(context, url, true));
		// The body is form-encoded with "&" after every pair, so a single field ends in "&".
		assertEquals("t0k mobile=13800000000&", seen.get(0));
		post(context, url, false);
		// With sendToken false no token header is sent, even though a token is still stored.
		assertEquals("null mobile=13800000000&", seen.get(1));
	}
}
