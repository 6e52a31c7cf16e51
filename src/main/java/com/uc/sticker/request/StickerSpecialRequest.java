/*
 * Fetches one sticker special by id with a GET to /sticker.listBySpecial and parses data.special
 * from the JSON reply into a StickerSpecial. ApiRequest supplies the URL with its common
 * parameters, the gzip handling and the conversion of a null result into an error. The factory
 * only builds the request, and the caller enqueues it.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.StickerSpecial;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class StickerSpecialRequest extends ApiRequest<StickerSpecial> {

    public StickerSpecialRequest(String url,
            Map<String, String> params, Listener<StickerSpecial> listener) {
        super(url, params, listener);
    }

    /**
     * specialId goes into the query string next to the common parameters, for example specialId=7
     * for id 7.
     */
    public static StickerSpecialRequest newSpecialRequest(int specialId,
            Listener<StickerSpecial> listener)
    {
        Map params = new HashMap<String, String>();
        params.put("specialId", String.valueOf(specialId));
        return new StickerSpecialRequest("/sticker.listBySpecial", params, listener);
    }
    

    /**
     * Follows the same rules as the list version. Code 200 with data.special parses a
     * StickerSpecial, and code 200 without it gives a null value. Other codes return null, which
     * ApiRequest turns into Response.error(null).
     */
    @Override
    protected com.android.volley.Response<StickerSpecial> parseResponse(NetworkResponse response, byte[] data) {
        // Left null when the code isn't 200, which sends the reply down ApiRequest's error path.
        Response result = null;
        try{
            String str = new String(data, HttpHeaderParser.parseCharset(response.headers));
            // The reply must be a JSON object with a numeric code field. Encoding and syntax
            // failures become a ParseError.
            JsonObject json = jsonParser.parse(str).getAsJsonObject();
            int code =json.get("code").getAsInt() ;
            if(code==200){
                JsonObject responseData =json.getAsJsonObject("data");
                if(responseData==null){
                    result =Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }else
                {
                    JsonObject  stickerSpecial= responseData.getAsJsonObject("special");
                    if (stickerSpecial==null) {
                        result =Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }else{
                        // StickerSpecialTypeToken gives Gson the target type, and the parsed
                        // object becomes the success value along with Volley's cache entry.
                        result =Response.success(this.gson.fromJson(stickerSpecial, new StickerSpecialTypeToken(this).getType()), HttpHeaderParser.parseCacheHeaders(response));
                    }
                }
            }
        }catch (UnsupportedEncodingException e){
            result =Response.error(new ParseError(e));
        }catch(JsonSyntaxException e){
            result =Response.error(new ParseError(e));
        }
        return result;
    }

}
