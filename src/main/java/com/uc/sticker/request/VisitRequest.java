/*
 * Sends log text to /sticker/visit as a POST with sign and secureEncode set. buildLogPayload wraps
 * the logs in JSON along with a backtick-joined device header, and the body is gzipped when the
 * logs exceed 1000 characters. The reply becomes an Integer status: 200 for an empty body,
 * otherwise the JSON code field. The payload format, flags and reply handling match
 * DownloadRequest; only the path differs.
 */
package com.uc.sticker.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.BidChannelUtils;
import com.uc.sticker.utils.GooglePlayUtils;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.NetworkUtils;
import com.uc.sticker.utils.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitRequest extends ApiRequest<Integer> {
    public VisitRequest(String path, String body,
        Listener<Integer> listener, boolean sign,
        boolean secureEncode, boolean gzipBody) {
        super(path, body, listener, sign, secureEncode, gzipBody);
        
    }

    public static VisitRequest newVisitRequest(Context context, String logs, Listener<Integer> listener) {
        // Measured on logs only. The header makes the payload longer, but the threshold ignores
        // that, so 1001 characters of logs are gzipped.
        boolean gzipBody = logs.length() > 1000;
        String uri = "/sticker/visit";
        return new VisitRequest(uri, buildLogPayload(context, logs), listener, true, true, gzipBody);
     }
     
    /**
     * Joins the device and app details into one header string and places it beside logs in a JSON
     * object. It returns an empty string if building the JSON throws.
     */
    public static String buildLogPayload(Context context, String logs) {
        
        // TreeMap sorts by key, so the header always runs app, ch, ch_code, imei, imsi, lang, mac,
        // net, osver, scr, sid, sitetype, ua, ver, vercode. A null value is written as the text
        // null.
        Map<String, String> header = new TreeMap<>();
        header.put("app", BidChannelUtils.getBid());
        header.put("ch", BidChannelUtils.getChannel());
        header.put("ch_code",GooglePlayUtils.getAppNature(context));
        
        header.put("imei", AppHelper.getDeviceId(context));
        
        header.put("imsi",  AppHelper.getSubscriberId(context));
        header.put("sid",  AppHelper.getUid(context));
        header.put("mac",  AppHelper.getMacAddress(context));
        
        header.put("ver", AppHelper.getVersionName(context));
        header.put("vercode", String.valueOf(AppHelper.getVersionCode(context)));
        header.put("lang", Locale.getDefault().getLanguage());
        header.put("ua", Build.MODEL);
        header.put("osver", Build.VERSION.RELEASE);
        
        header.put("net", NetworkUtils.getNetworkType(context));
        header.put("scr", ScreenUtils.getScreenSize(context));
        header.put("sitetype", "050");
        
        // key=value pairs joined by backticks, in key order
        StringBuilder stringHead = new StringBuilder();
        for (Map.Entry entry: header.entrySet())
        {
          // Puts the separator between pairs only, for example app=a`ch=b`ch_code=c, with no
          // leading or trailing backtick.
          if (stringHead.length() > 0) {
            stringHead.append("`");
          }
          stringHead.append(((String)entry.getKey())).append("=").append(((String)entry.getValue()));
        }
        // org.json escapes both strings, so quotes, backticks and newlines in the header or logs
        // stay intact.
        JSONObject JSONValue = new JSONObject();
        String str = "";
        try {
            JSONValue.put("header", stringHead.toString());
            JSONValue.put("logs", logs);
            str = JSONValue.toString();
            Logger.logDebug(str);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        
        return str;
    }

    
    @Override
    protected Response<Integer> parseResponse(NetworkResponse response, byte[] data) {
        Response result;
        try {
            // The charset comes from Content-Type through HttpHeaderParser, with Volley's
            // ISO-8859-1 fallback when none is given.
            String str = new String(data, HttpHeaderParser.parseCharset(response.headers));
            Logger.logInfo(str);
            result = null;
            if (str != null) {
                    if (str.equals("")) {
                        // An empty reply counts as success with code 200, and its cache headers
                        // are still parsed.
                        result = Response.success(200, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        JsonObject jo = this.jsonParser.parse(str).getAsJsonObject();
                        // A non-empty reply must be a JSON object, and its code field is returned
                        // as the result. A syntax error becomes a ParseError.
                        result = Response.success(jo.get("code").getAsInt(), HttpHeaderParser.parseCacheHeaders(response));
                    }
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } 
        return result;
    }
    
    @Override
    public Request.Priority getPriority() {
        // This returns LOW, while ApiRequest keeps the inherited getPriority().
        return Request.Priority.LOW;
    }
}
