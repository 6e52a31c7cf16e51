/*
 * Parses the home endpoint's JSON envelope into a StickerHome. The body is decoded with the
 * charset named in the response headers, and only a code of 200 gives success, with data mapped
 * straight onto StickerHome.class and cache entries taken from the response headers.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.StickerHome;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the home lists (recommend, tops, news, categorys) from /sticker.home; data holds them.
 */
public class StickerHomeRequest extends ApiRequest<StickerHome> {

	public StickerHomeRequest(String url, Map<String, String> params,
			GsonRequest.Listener<StickerHome> listener) {
		super(url, params, listener);
	}

	public static StickerHomeRequest create(GsonRequest.Listener<StickerHome> listener) {
		return new StickerHomeRequest("/sticker.home", new HashMap<String, String>(), listener);
	}

	@Override
	protected Response<StickerHome> parseResponse(NetworkResponse response,
			byte[] data) {
		// Remains null when code is anything but 200, so that case returns null instead of an
		// error Response.
		Response<StickerHome> ret = null;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));

			JsonObject root = jsonParser.parse(json).getAsJsonObject();
			// A missing code field or a non-object root throws a type outside the two caught
			// below, and that exception propagates instead of becoming a ParseError.
			if (root.get("code").getAsInt() == 200) {
				JsonObject data_json = root.getAsJsonObject("data");
				return Response.success(gson.fromJson(data_json, StickerHome.class),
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
