/*
 * Parses the server configuration reply into a Config bean. Each optional key under data is copied
 * only when present, so absent keys leave the bean's defaults in place. Map-valued sections go
 * through Gson with their own type tokens, and gpVersions is handed to JsonMapUtils. lineCount is
 * written straight to preferences while parsing. The request is queued at high priority.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.Config;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.JsonMapUtils;
import com.uc.sticker.utils.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class ConfigRequest extends ApiRequest<Config> {

	public ConfigRequest(String url, GsonRequest.Listener<Config> listener) {
		// Delegates with null parameters.
		this(url, null, listener);
	}

	public ConfigRequest(String url, Map<String, String> params,
			GsonRequest.Listener<Config> listener) {
		super(url, params, listener);
	}

	@Override
	protected Response<Config> parseResponse(NetworkResponse response,
			byte[] data) {
		Response<Config> ret;
		try {
			String json = new String(data, HttpHeaderParser.parseCharset(response.headers));

			JsonObject root = jsonParser.parse(json).getAsJsonObject();
			JsonObject data_json = root.getAsJsonObject("data");

			Config config = new Config();
			// JsonObject.get returns null only when the key is absent, and that is the case these
			// checks test.
			JsonElement mElement = data_json.get("sitckerIcon");
			if (mElement != null) {
				config.setStickerIcon(mElement.getAsString());
			}

			JsonElement appsActivityUrl = data_json.get("apps_activity_url");
			if (appsActivityUrl != null) {
				config.setApps_activity_url(appsActivityUrl.getAsString());
			}

			JsonElement appsActivityInfoUrl = data_json
					.get("apps_activity_info_url");
			if (appsActivityInfoUrl != null) {
				config.setApps_activity_info_url(appsActivityInfoUrl
						.getAsString());
			}

			JsonElement mGpVersionsElement = data_json.get("gpVersions");
			if (mGpVersionsElement != null) {
				// The array is read again and passed with the shared gson to
				// JsonMapUtils.mergeStringMaps, which produces one String-to-String map.
				JsonArray mGpVersionsArray = data_json.getAsJsonArray("gpVersions");
				Map<String, String> mMap = JsonMapUtils.mergeStringMaps(
						mGpVersionsArray, gson);
				config.setGpVersions(mMap);
			}

			// getAsJsonObject casts, so appUpgrade, share, gpReferer and business must be JSON
			// objects when present. appUpgrade and share become String-to-String maps.
			JsonElement upgrade_json = data_json.getAsJsonObject("appUpgrade");
			if (null != upgrade_json) {
				Type objHashMapStringType_upgrade = new UpgradeMapType(this).getType();
				Map<String, String> upgrade_map = gson.fromJson(upgrade_json,
						objHashMapStringType_upgrade);
				config.setUpgrade(upgrade_map);
			}

			JsonElement share_json = data_json.getAsJsonObject("share");
			if (null != share_json) {
				Type objHashMapStringType_upgrade = new ShareMapType(this).getType();
				Map<String, String> share_map = gson.fromJson(share_json,
						objHashMapStringType_upgrade);
				config.setShare(share_map);
			}

			// The token types the gpReferer values as Integer, so they must be numeric.
			JsonElement gpRefferer_json = data_json.getAsJsonObject("gpReferer");
			if (null != gpRefferer_json) {
				Type gpRefObjHashMapStringType_upgrade = new GpReferrerMapType(this).getType();
				Map<String, Integer> gp_map = gson.fromJson(gpRefferer_json,
						gpRefObjHashMapStringType_upgrade);
				config.setGpRefferer(gp_map);
			}

			JsonElement businessObject = data_json.getAsJsonObject("business");
			// Inside business, beginTime is read as a long and isPopupSetupUI as a boolean, and
			// each is set only if present.
			if (businessObject != null) {

				JsonElement beginTimeObj = businessObject.getAsJsonObject().get(
						"beginTime");
				if (beginTimeObj != null) {
					long beginTime = beginTimeObj.getAsLong();
					config.setCreateUCShortCutTime(beginTime);
				}

				JsonElement isPopupSetupUI = businessObject.getAsJsonObject()
						.get("isPopupSetupUI");
				if (isPopupSetupUI != null) {
					boolean isPopup = isPopupSetupUI.getAsBoolean();
					config.setPopupUCDialog(isPopup);
				}
			}
			// The dotted name is a single literal key, not a nested path.
			JsonElement mHelpUrlObject = data_json
					.get("sticker.help.url");
			if (mHelpUrlObject != null) {
				config.setStickerHelpUrl(mHelpUrlObject.getAsString());
			}

			JsonElement lineCountObj = data_json.get("lineCount");
			if (lineCountObj != null) {
				int lineCount = lineCountObj.getAsInt();
				// The value goes to preferences under KEY_REQUEST_LINE_COUNT instead of into the
				// Config. It is saved during parsing, before the response is delivered.
				PrefsUtils.putInt(StickerApp.getAppContext(), "KEY_REQUEST_LINE_COUNT", lineCount);
			}

			ret = Response.success(config, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			ret = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			// Only syntax errors are printed before becoming a ParseError.
			e.printStackTrace();
			ret = Response.error(new ParseError(e));
		}

		return ret;

	}

	@Override
	public Request.Priority getPriority() {
		return Request.Priority.HIGH;
	}

}
