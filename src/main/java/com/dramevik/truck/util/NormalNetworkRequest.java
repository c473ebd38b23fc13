/*
 * Builds a Volley string request that sends getPostBodyData() as its form fields, can add the
 * saved login token as a header, and decodes every reply body as UTF-8. Subclasses override
 * getPostBodyData(). Volley reaches it through getParams() when it encodes a body, calls
 * getHeaders() for each send, and hands the decoded string to the listener given to the
 * constructor.
 */
package com.dramevik.truck.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A form-encoded request whose fields come from getPostBodyData(). With sendToken true the stored
 * login token, when there is one, goes along as the "token" header. Bodies are read as UTF-8.
 */
public class NormalNetworkRequest extends StringRequest {
	private Context mContext;
	private boolean mSendToken;

	public NormalNetworkRequest(Context context, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, boolean sendToken) {
		super(method, url, listener, errorListener);
		mContext = context;
		mSendToken = sendToken;
	}

	/**
	 * The form fields; subclasses add to this map or return their own.
	 */
	public Map<String, String> getPostBodyData() {
		return new HashMap<String, String>();
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley encodes this map into the request body, so the fields only go out for methods
		// that carry a body, such as POST.
		return getPostBodyData();
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		String token = SharePerUtils.getToken(mContext);
		if (mSendToken && token.length() != 0) {
			headers.put("token", token);
		}
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Any charset named in the Content-Type header is ignored, but the cache entry is still
		// built from the response headers.
		return Response.success(new String(response.data, StandardCharsets.UTF_8),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
