/*
 * Posts raw log text to /sticker/lite/visit with sign set and no M9Secure encoding, and gzips it
 * when it is longer than 1000 characters. Unlike VisitRequest, the logs go out as given, with no
 * device header or JSON wrapper. The reply becomes an Integer code: 200 for an empty body,
 * otherwise the JSON code field. The request runs at LOW priority.
 */
package com.uc.sticker.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.utils.Logger;

import java.io.UnsupportedEncodingException;

public class LiteVisitRequest extends ApiRequest<Integer> {
    public LiteVisitRequest(String path, String logs,
        Listener<Integer> listener, boolean sign,
        boolean secureEncode, boolean gzipBody) {
        super(path, logs, listener, sign, secureEncode, gzipBody);
        
    }

    public static LiteVisitRequest newLiteVisitRequest(Context ctx, String logs, Listener<Integer> listener) {
        // The length check uses the same string that becomes the body, so the threshold matches
        // what is sent: 1000 characters go plain and 1001 are gzipped.
        boolean gzipBody = logs.length() > 1000;
        String uri = "/sticker/lite/visit";
        return new LiteVisitRequest(uri, logs, listener, true, false, gzipBody);
     }

    
    @Override
    protected Response<Integer> parseResponse(NetworkResponse response, byte[] data) {
        Response result;
        try {
            // Decoded with the reply's charset. Encoding and JSON syntax failures below are
            // wrapped in a ParseError.
            String str = new String(data, HttpHeaderParser.parseCharset(response.headers));
            Logger.logInfo(str);
            result = null;
            if (str != null) {
                    if (str.equals("")) {
                        result = Response.success(200, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        JsonObject jo = this.jsonParser.parse(str).getAsJsonObject();
                        // A non-empty reply must be a JSON object, and its code field is read as
                        // an int.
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
        return Request.Priority.LOW;
    }
}
