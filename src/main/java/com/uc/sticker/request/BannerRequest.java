/*
 * Requests the banner list from /banner.json with caller-given parameters and turns data.banners
 * into a list of BannerBean. Parsing first checks the reply's code field, then looks for the data
 * object, then hands the banners array to Gson with a BannerListType token.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.BannerBean;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class BannerRequest extends ApiRequest<List<BannerBean>> {

	public BannerRequest(String url, Map<String, String> params,
			GsonRequest.Listener<List<BannerBean>> listener) {
		super(url, params, listener);
	}

	public static BannerRequest create(Map<String, String> params,GsonRequest.Listener<List<BannerBean>> listener) {
		return new BannerRequest("/banner.json", params, listener);
	}

	@Override
	protected Response<List<BannerBean>> parseResponse(NetworkResponse response,
			byte[] data) {
		Response<List<BannerBean>> ret = null;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));

			JsonObject root = jsonParser.parse(json).getAsJsonObject();
			// Only code 200 yields a result. Any other code, or a missing data object, leaves ret
			// null, so the method returns null instead of a Response.
			if (root.get("code").getAsInt() == 200) {
				JsonObject data_json = root.getAsJsonObject("data");

				if (data_json == null) {
					return ret;
				}
				JsonArray bannerJsonArr = data_json.getAsJsonArray("banners");
				// The array is written back to a string and parsed again with the list token,
				// which gives Gson the full generic List<BannerBean> type.
				return Response.success(gson.fromJson(
                        bannerJsonArr.toString(),
                        new BannerListType(this).getType()),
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
