/*
 * Fetches one page of sticker categories and parses data.categories into a list of
 * StickerCategory. Both factories send size from the shared pageSize and start from the given
 * offset. createWithPrefetch also uses RequestManager to cancel pending requests for this URL and
 * for earlier page URLs within the prefetch range, and then returns the new request.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.common.RequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryRequest extends ApiRequest<List<StickerCategory>> {

	/**
	 * Sent as the size parameter and used as the prefetch step. It is public, static and not
	 * final, so a change affects every later request.
	 */
	public static int pageSize = 30;

	public CategoryRequest(String url, Map<String, String> params,
			GsonRequest.Listener<List<StickerCategory>> listener) {
		super(url, params, listener);
	}

	public static CategoryRequest create(String url, int start,
			GsonRequest.Listener<List<StickerCategory>> listener) {

		Map<String, String> params = new HashMap<String, String>();

		params.put("size", String.valueOf(pageSize));
		params.put("start", String.valueOf(start));


		return new CategoryRequest(url, params, listener);

	}

	public static CategoryRequest createWithPrefetch(String url, int start,
			GsonRequest.Listener<List<StickerCategory>> listener, int preFetch) {

		Map<String, String> params = new HashMap<String, String>();

		params.put("size", String.valueOf(pageSize));
		params.put("start", String.valueOf(start));

		CategoryRequest result = new CategoryRequest(url, params, listener);
		RequestManager.getInstance().cancelRequests(result.getUrl());

		// Repeat for the page URLs covered by the prefetch range
		while (preFetch > 0) {
			// Each pass steps down one page and swaps start=0 in the URL for the new offset. With
			// pageSize 30 and preFetch 60 it cancels start=30, then start=0. preFetch 45 gives
			// start=15, then start=-15. If the URL has no start=0, the same URL is cancelled
			// again.
			preFetch -= pageSize;
			String url_temp = result.getUrl().replaceAll("start=0",
					"start=" + preFetch);
			RequestManager.getInstance().cancelRequests(url_temp);
		}

		return result;
	}

	@Override
	protected Response<List<StickerCategory>> parseResponse(NetworkResponse response,
			byte[] data) {
		Response<List<StickerCategory>> ret;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));

			JsonObject root = jsonParser.parse(json).getAsJsonObject();
			JsonObject data_json = root.getAsJsonObject("data");

			JsonArray mCategoryJsonArr = data_json.getAsJsonArray("categories");

			// Gson builds the list straight from the JsonArray using the CategoryListType token.
			ret = Response.success(
					gson.fromJson(mCategoryJsonArr,
							new CategoryListType(this).getType()),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			ret = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			ret = Response.error(new ParseError(e));
		}

		return ret;
	}
}
