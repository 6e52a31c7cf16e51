/*
 * Parses the icon endpoint's JSON envelope into an Icon. The body is decoded with the charset from
 * the response headers, and only a code of 200 gives success, with data deserialized through the
 * type from IconTypeToken and cache entries from the response headers.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.Icon;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the icon state (status, normal, abnormal, mainSwitch) from /sticker.icon; data holds it.
 */
public class IconRequest extends ApiRequest<Icon> {

	public IconRequest(String url, Map<String, String> params,
			GsonRequest.Listener<Icon> listener) {
		super(url, params, listener);
	}

	public static IconRequest create(GsonRequest.Listener<Icon> listener) {
		return new IconRequest("/sticker.icon", new HashMap<String, String>(), listener);
	}

	@Override
	protected Response<Icon> parseResponse(NetworkResponse response,
			byte[] data) {
		// Stays null when code is not 200, so that case returns null rather than an error
		// Response.
		Response<Icon> ret = null;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));

			JsonObject root = jsonParser.parse(json).getAsJsonObject();
			// Only the two caught exception types become a ParseError; any other failure in these
			// lines propagates.
			if (root.get("code").getAsInt() == 200) {
				JsonObject data_json = root.getAsJsonObject("data");
				return Response.success(gson.fromJson(data_json,
						new IconTypeToken(this).getType()),
						HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			ret = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			ret = Response.error(new ParseError(e));
		}

		return ret;
	}

}
