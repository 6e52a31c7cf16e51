/*
 * Requests an app's download details by id and maps data.app in the JSON reply onto an AppDetails
 * bean. The factory sends an empty parameter map, so the id appears only in the path. Parsing
 * follows the by-id details request but differs when data is missing.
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AppDetailsRequest extends ApiRequest<AppDetails> {

	public AppDetailsRequest(String url, Map<String, String> params,
			Listener<AppDetails> listener) {
		super(url, params, listener);
	}

	public static AppDetailsRequest create(Context context, String appid,
			GsonRequest.Listener<AppDetails> listener) {

		Map<String, String> params = new HashMap<String, String>();

		// For appid 42 the path is /appdownload/42.json.
		String url = "/appdownload/" + appid + ".json";

		return new AppDetailsRequest(url, params, listener);
	}

	@Override
	protected Response<AppDetails> parseResponse(NetworkResponse response,
			byte[] data) {
		Response<AppDetails> ret = null;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));

			JsonObject root = jsonParser.parse(json).getAsJsonObject();
			JsonObject data_json = root.getAsJsonObject("data");

			// Here a missing data object makes the method return null itself instead of a Response
			// object.
			if (data_json == null) {
				return null;
			}

			JsonObject app_json = data_json.getAsJsonObject("app");

			AppDetails details = gson.fromJson(app_json, AppDetails.class);

			// Gson receives a null app object as null and yields a null details value. Charset and
			// JSON syntax failures become a ParseError below.
			ret = Response.success(details, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			ret = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			ret = Response.error(new ParseError(e));
		}

		return ret;
	}

}
