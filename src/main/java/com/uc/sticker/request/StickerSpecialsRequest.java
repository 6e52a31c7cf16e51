/*
 * Fetches pages of sticker specials from /sticker.specials using start and size query parameters,
 * and parses data.specials into a List<StickerSpecial>. newSpecialsRequest builds a plain page
 * request. prefetchSpecials also cancels queued requests for the same URL and for earlier offsets
 * before it returns. Neither factory enqueues the request.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.common.RequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerSpecialsRequest extends ApiRequest<List<StickerSpecial>>{

    public StickerSpecialsRequest(String url, Map<String, String> params,Listener<List<StickerSpecial>> listener) {
        super(url, params, listener);
    }
    public static StickerSpecialsRequest newSpecialsRequest(int start, int size,
            GsonRequest.Listener<List<StickerSpecial>> listener)
    {
        Map params = new HashMap<String, String>();
        params.put("start", String.valueOf(start));
        params.put("size", String.valueOf(size));
        return new StickerSpecialsRequest("/sticker.specials", params, listener);
    }

    /**
     * Code 200 with data.specials yields the list, and code 200 without data or specials gives a
     * null value. Any other code returns null, which ApiRequest turns into Response.error(null). Encoding and
     * JSON syntax errors are wrapped in ParseError.
     */
    @Override
    protected Response<List<StickerSpecial>> parseResponse(NetworkResponse response,byte[] data) {
        Response result = null;
        try{
            String str = new String(data, HttpHeaderParser.parseCharset(response.headers));
            JsonObject json = jsonParser.parse(str).getAsJsonObject();
            // The code must be 200 before data is looked at. Any other value leaves result null.
            int code =json.get("code").getAsInt() ;
            if(code==200){
                JsonObject responseData =json.getAsJsonObject("data");
                if(responseData==null){
                    result =Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }else
                {
                    JsonArray  stickerSpecials= responseData.getAsJsonArray("specials");
                    if (stickerSpecials==null) {
                        result =Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }else{
                        // StickerSpecialListTypeToken gives Gson the List<StickerSpecial> element
                        // type, so each array entry becomes a StickerSpecial.
                        result =Response.success(this.gson.fromJson(stickerSpecials, new StickerSpecialListTypeToken(this).getType()), HttpHeaderParser.parseCacheHeaders(response));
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
    
    /**
     * cacheNum only drives the cancel loop below, and the returned request asks for start and size
     * as given.
     */
    public static StickerSpecialsRequest prefetchSpecials(int start, int size,
            GsonRequest.Listener<List<StickerSpecial>> listener, int cacheNum)
    {
        Map params = new HashMap<String, String>();
        params.put("start", String.valueOf(start));
        params.put("size", String.valueOf(size));
        StickerSpecialsRequest request = new StickerSpecialsRequest("/sticker.specials", params, listener);
        // Drops an identical request that is still queued before this one is returned.
        RequestManager.getInstance().cancelRequests(request.getUrl());
        
        // repeat for the url of every earlier page offset
        int j = cacheNum;
        String str;
        while(j > 0) {
            j -= size;
            str = request.getUrl().replaceAll("start=0", "start=" + j);
            RequestManager.getInstance().cancelRequests(str);
        }
        
        return request;
    } 
}
