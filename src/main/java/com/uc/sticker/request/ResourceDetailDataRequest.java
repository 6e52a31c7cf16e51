/*
 * Parses a resource detail reply whose bean sits in a data object nested inside the top-level data
 * object. After Gson maps the bean, the resource type is set from the download address with
 * FileTypeUtils.getFileType.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.ResourceDetail;
import com.uc.sticker.utils.FileTypeUtils;

import java.io.UnsupportedEncodingException;

public class ResourceDetailDataRequest extends ApiRequest<ResourceDetail> {

    protected ResourceDetailDataRequest() {
        super(null, 0, null);
    }

    @Override
    protected Response<ResourceDetail> parseResponse(NetworkResponse response, byte[] data) {
        Response<ResourceDetail> ret;
        try {
            String json = new String(data, HttpHeaderParser.parseCharset(response.headers));
            JsonObject root = jsonParser.parse(json).getAsJsonObject();
            JsonObject data_json = root.getAsJsonObject("data");

            // Without the outer data object the method returns null instead of a Response.
            if (data_json == null) {
                ret = null;
            } else {
                // The bean is read from data.data, one level deeper than in the other detail
                // requests.
                ResourceDetail res = gson.fromJson(data_json.getAsJsonObject("data"), ResourceDetail.class);
                // The type is derived after mapping, so it replaces any value Gson set for it.
                res.setResType(FileTypeUtils.getFileType(res.getDownloadAddress()));
                ret = Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            ret = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            ret = Response.error(new ParseError(e));
        }
        return ret;
    }


}
