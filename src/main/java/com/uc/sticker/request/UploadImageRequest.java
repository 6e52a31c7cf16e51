/*
 * Posts a text body to the relative path /wa.collect and parses the reply into an UploadImage. The
 * factory turns on gzip for longer bodies. parseResponse accepts only replies with code 200 and a
 * non-empty data string, which a new Gson instance maps.
 */
package com.uc.sticker.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.uc.sticker.bean.UploadImage;
import com.uc.sticker.utils.Logger;

import org.json.JSONObject;

public class UploadImageRequest extends ApiRequest<UploadImage> {

	private int statusCode;

	public UploadImageRequest(String url, String requestBody,
			GsonRequest.Listener<UploadImage> listener, boolean sign, boolean secureEncode, boolean gzip) {
		super(url, requestBody, listener, sign, secureEncode,gzip);
	}

	public static UploadImageRequest create(String requestBody,
			GsonRequest.Listener<UploadImage> listener) {
		boolean gzip=false;
		// The test counts characters, not bytes: a 1000-character body stays plain, and 1001
		// characters turn gzip on.
		if(requestBody.length() > 1000) {
			gzip=true;
		}
		// A relative path; the body is m9Encoded and not signed.
		return new UploadImageRequest("/wa.collect", requestBody, listener, false, true,gzip);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String getBodyContentType() {
		// The body is declared as text/html in the params encoding, not as form data.
		return "text/html; charset=" + getParamsEncoding();
	}

	@Override
	protected Response<UploadImage> parseResponse(NetworkResponse response, byte[] data) {
		Response<UploadImage> ret = null;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));
			Logger.logDebug("getUrl==" + json);
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject == null) {
				ret = Response.error(new VolleyError("no data response."));
			} else {
				// optInt gives 0 for a missing or non-numeric code, so such replies take the code
				// error branch.
				if (200 == jsonObject.optInt("code")) {
					String data_json = jsonObject.optString("data");
					// A missing data key also lands here, because optString then returns an empty
					// string.
					if (TextUtils.isEmpty(data_json)) {
						ret = Response.error(new VolleyError("response data field is null"));
					} else {
						ret = Response.success(new Gson().fromJson(data_json,
								UploadImage.class),
								HttpHeaderParser.parseCacheHeaders(response));
					}
				} else {
					ret = Response.error(new VolleyError("response code isn't equal 200"));

				}
			}
		} catch (Exception e) {
			// Every exception, including a JSONException from the JSONObject constructor, becomes
			// a ParseError.
			ret = Response.error(new ParseError(e));
		}
		return ret;
	}
}
