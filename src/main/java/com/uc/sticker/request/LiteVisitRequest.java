package com.uc.sticker.request;

import android.content.Context;

import com.android.volley.l;
import com.android.volley.n;
import com.android.volley.o;
import com.android.volley.r;
import com.android.volley.toolbox.i;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.utils.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Sends logs to /sticker/lite/visit as the raw body, with no header block and no m9Encode. The
 * body is gzipped only when logs exceed 1000 characters.
 */
public class LiteVisitRequest extends ApiRequest<Integer> {
    public LiteVisitRequest(String url2, String logs,
        Listener<Integer> listener, boolean sign,
        boolean secureEncode, boolean gzipBody) {
        super(url2, logs, listener, sign, secureEncode, gzipBody);
        
    }

    public static LiteVisitRequest newLiteVisitRequest(Context ctx, String logs, Listener<Integer> listener) {
        boolean gzipBody = logs.length() > 1000;
        String uri = "/sticker/lite/visit";
        return new LiteVisitRequest(uri, logs, listener, true, false, gzipBody);
     }

    
    @Override
    protected r<Integer> parseResponse(l response, byte[] data) {
        r result;
        try {
            String str = new String(data, i.a(response.c));
            Logger.logInfo(str);
            result = null;
            if (str != null) {
                    // An empty body counts as code 200. Otherwise the result is the code field of
                    // the JSON.
                    if (str.equals("")) {
                        result = r.a(200, i.a(response));
                    } else {
                        JsonObject jo = this.jsonParser.parse(str).getAsJsonObject();
                        result = r.a(jo.get("code").getAsInt(), i.a(response));
                    }
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            result = r.a(new n(e));
        } catch (JsonSyntaxException e) {
            result = r.a(new n(e));
        } 
        return result;
    }
    
    @Override
    public o.a r() {
        return o.a.LOW;
    }
}
