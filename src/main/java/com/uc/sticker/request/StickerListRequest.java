/*
 * Builds GET requests for pages of stickers and parses data.stickers from the JSON reply into a
 * List<Sticker>. The factories set start and size, and some also set categoryId; size is fixed at
 * 30 except in newStickerList. The prefetch variants first cancel queued requests for the same URL
 * and for earlier page offsets through RequestManager. None of the factories enqueues the request.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.common.RequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerListRequest extends ApiRequest<List<Sticker>> {

    public StickerListRequest(String url, Map<String, String> params,
            Listener<List<Sticker>> listener) {
        super(url, params, listener);
    }

    /**
     * The only factory that takes the page size from the caller; every other factory here asks for
     * 30.
     */
    public static StickerListRequest newStickerList(String url,int start, int size,
            Listener<List<Sticker>> listener)
    {
        Map params = new HashMap<String, String>();
        params.put("size", String.valueOf(size));
        params.put("start", String.valueOf(start));
        return new StickerListRequest(url, params, listener);
    }
    public static StickerListRequest newDefaultStickerList(String url,int start,
            Listener<List<Sticker>> listener){
        Map params = new HashMap<String, String>();
        params.put("size", String.valueOf(30));
        params.put("start", String.valueOf(start));
        return new StickerListRequest(url, params, listener);
    }
    
    /**
     * size only drives the cancel loop below, and the returned request always asks for 30 items
     * from start.
     */
    public static StickerListRequest prefetchStickerList(String url,int start,
            Listener<List<Sticker>> listener, int size)
    {
        
        Map params = new HashMap<String, String>();
        params.put("size", String.valueOf(30));
        params.put("start", String.valueOf(start));
        StickerListRequest request = new StickerListRequest(url, params, listener);
        // Cancels by URL, so an identical request still in the queue is dropped before this one is
        // sent.
        RequestManager.getInstance().cancelRequests(request.getUrl());
        
        // repeat for the url of every earlier page offset
        int j = size;
        String str;
        while(j > 0) {
            j -= 30;
            str = request.getUrl().replaceAll("start=0", "start=" + j);
            RequestManager.getInstance().cancelRequests(str);
        }
        
        return request;
    }
    /**
     * Adds categoryId so that pages come from one category, 30 items at a time.
     */
    public static StickerListRequest newCategoryStickerList(String url, long id,int start,
            Listener<List<Sticker>> listener){
        Map params = new HashMap<String, String>();
        params.put("size", String.valueOf(30));
        params.put("categoryId", String.valueOf(id));
        params.put("start", String.valueOf(start));
        return new StickerListRequest(url, params, listener);
    }
    
    /**
     * Runs the same cancel pass as prefetchStickerList. categoryId stays in every rewritten URL,
     * because only the start value is replaced.
     */
    public static StickerListRequest prefetchCategoryStickerList(String url, long id,int start,
            Listener<List<Sticker>> listener, int size)
    {
        Map params = new HashMap<String, String>();
        params.put("size", String.valueOf(30));
        params.put("categoryId", String.valueOf(id));
        params.put("start", String.valueOf(start));
        StickerListRequest request = new StickerListRequest(url, params, listener);
        RequestManager.getInstance().cancelRequests(request.getUrl());
        
        // repeat for the url of every earlier page offset
        int j = size;
        String str;
        while(j > 0) {
            j -= 30;
            str = request.getUrl().replaceAll("start=0", "start=" + j);
            RequestManager.getInstance().cancelRequests(str);
        }
        
        return request;
    }

    /**
     * Reads data.stickers without checking any code field. If data is present but stickers is
     * absent, Gson's fromJson gets null and returns null, so the result is a success with a null
     * list.
     */
    @Override
    protected Response<List<Sticker>> parseResponse(NetworkResponse response, byte[] data) {
        Response result;
        try {
            String str = new String(data, HttpHeaderParser.parseCharset(response.headers));
            JsonObject responseData = this.jsonParser.parse(str).getAsJsonObject().getAsJsonObject("data");
            
            if (responseData != null)
            {
              JsonArray stickers = responseData.getAsJsonArray("stickers");
              // StickerListTypeToken keeps the List<Sticker> element type, which a plain class
              // literal loses to erasure.
              result = Response.success(this.gson.fromJson(stickers, new StickerListTypeToken(this).getType()), HttpHeaderParser.parseCacheHeaders(response));
            }
            else
            {
              result = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
          }
          catch (UnsupportedEncodingException e)
          {
            result = Response.error(new ParseError(e));
          } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
          }

          return result;
    }

}
