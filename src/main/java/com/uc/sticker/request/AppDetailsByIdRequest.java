/*
 * Builds and parses a request for one app's details by id. The static factory puts the id and the
 * value of AppHelper.getUid into the parameters and chooses the URL. parseResponse decodes the
 * body with the charset named in the response headers and maps data.app onto an AppDetails bean.
 * Each success carries the cache headers parsed from the response.
 */
package com.uc.sticker.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.AppDetails;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.FileTypeUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AppDetailsByIdRequest extends ApiRequest<AppDetails> {

	public AppDetailsByIdRequest(String url, Map<String, String> params,
			Listener<AppDetails> listener) {
		super(url, params, listener);
	}

	/**
	 * When FileTypeUtils.isBlank reports defaultUrl as blank, the URL is built from the id, so
	 * appid 42 gives /app/42.json; any other defaultUrl is used as given.
	 */
	public static AppDetailsByIdRequest create(Context context, String defaultUrl, String appid,
			GsonRequest.Listener<AppDetails> listener) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appid);
		params.put("sid", AppHelper.getUid(context));

		// Without a given URL, fall back to the app's own detail path
		String url = FileTypeUtils.isBlank(defaultUrl)  ?  ("/app/" + appid + ".json") : defaultUrl ;
		return new AppDetailsByIdRequest(url, params, listener);

	}

	@Override
	protected Response<AppDetails> parseResponse(NetworkResponse response,
			byte[] data) {
		Response<AppDetails> ret = null;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));

			JsonObject root = jsonParser.parse(json).getAsJsonObject();
			JsonObject data_json = root.getAsJsonObject("data");

			// A body without a data object still counts as a success, with a null result instead
			// of an error.
			if (data_json == null) {
				return Response.success(null,HttpHeaderParser.parseCacheHeaders(response));
			}

			JsonObject app_json = data_json.getAsJsonObject("app");

			// An absent app object reaches Gson as null and gives a null details value. Charset or
			// JSON syntax failures become a ParseError.
			AppDetails details = gson.fromJson(app_json, AppDetails.class);

			ret = Response.success(details, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			ret = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			ret = Response.error(new ParseError(e));
		}

		return ret;
	}

}
