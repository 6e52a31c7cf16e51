/*
 * Fetches one sticker by id from /sticker.getStickerById and maps data.sticker onto a Sticker
 * through the StickerType token. A reply with code 200 but no data or no sticker is a success with
 * null. Any other code makes the method return null.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.Sticker;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class StickerRequest extends ApiRequest<Sticker> {
	public StickerRequest(String url, Map<String, String> params,
			GsonRequest.Listener<Sticker> listener) {
		super(url, params, listener);
	}

	public static StickerRequest create(String stickerId,
			GsonRequest.Listener<Sticker> listener) {

		Map<String, String> params = new HashMap<String, String>();
		// The sticker id is the only parameter sent.
		params.put("stickerId", stickerId);

		return new StickerRequest("/sticker.getStickerById", params,
				listener);

	}

	@Override
	protected Response<Sticker> parseResponse(NetworkResponse response,
			byte[] data) {
		Response<Sticker> ret = null;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));

			JsonObject root = jsonParser.parse(json).getAsJsonObject();

			// Unless the code is 200, control reaches the end with ret null.
			if (root.get("code").getAsInt() == 200) {
				JsonObject data_json = root.getAsJsonObject("data");

				// A missing data object and a missing sticker object both give a success with a
				// null value instead of an error.
				if (data_json == null) {
					return Response.success(null,HttpHeaderParser.parseCacheHeaders(response));
				}

				JsonObject sticker_json = data_json.getAsJsonObject("sticker");

				if (sticker_json == null) {
					return Response.success(null,HttpHeaderParser.parseCacheHeaders(response));
				}

				return Response.success(gson.fromJson(
                        sticker_json,
                        new StickerType(this).getType()),HttpHeaderParser.parseCacheHeaders(response));

			}
		} catch (UnsupportedEncodingException e) {
			ret = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			ret = Response.error(new ParseError(e));
		}

		return ret;
	}

}
