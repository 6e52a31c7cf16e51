/*
 * Asks a short-URL service to shorten a link. The link is sent as the content parameter to a fixed
 * absolute address, and the data string from a reply with code 200 is returned as the result.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ShortUrlRequest extends ApiRequest<Object> {

	public ShortUrlRequest(String url, Map<String, String> params,
			GsonRequest.Listener<Object> listener) {
		super(url, params, listener);
	}

	public static ShortUrlRequest create(String url,
			GsonRequest.Listener<Object> listener) {

		// A capacity of 1 fits the single content parameter.
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("content", url);

		// This is an absolute URL, unlike the relative paths used by the other requests here.
		return new ShortUrlRequest("http://api.example/sdk.createShortUrl", params,
				listener);

	}

	@Override
	protected Response<Object> parseResponse(NetworkResponse response,
			byte[] data) {
		Response<Object> ret = null;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));
            JsonObject root = jsonParser.parse(json).getAsJsonObject();
            int code = root.get("code").getAsInt();
            // Any code other than 200 falls through with ret still null, so the method returns
            // null instead of a Response.
            if (code == 200) {
                JsonElement jsonElement = root.get("data");
                String data_str = jsonElement.getAsString();
                if (data_str == null) {
                    return Response.success(null,HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // The result is a String delivered through the request's Object result type.
                    return Response.success(data_str,HttpHeaderParser.parseCacheHeaders(response));
                }
            }
		} catch (UnsupportedEncodingException e) {
			ret = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			ret = Response.error(new ParseError(e));
		}

		return ret;
	}

}
