/*
 * Parses a status reply into a ResourceDetail from one of two JSON shapes. When status is 1 the
 * fields come from a nested data object; otherwise they come from the top-level file_title and
 * file_url keys. In both shapes the package name gets a webka suffix, the version is 1 and the
 * publish id is 0. Each request uses itself as its tag.
 */
package com.uc.sticker.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.ResourceDetail;

import java.io.UnsupportedEncodingException;

public class ResourceStatusRequest extends GsonRequest<ResourceDetail> {

    protected ResourceStatusRequest() {
        super(0, null, null);
    }

    @Override
    public Object getTag() {
        return this;
    }

    @Override
    protected Response<ResourceDetail> parseNetworkResponse(NetworkResponse response) {
        Response<ResourceDetail> ret;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            JsonObject root = jsonParser.parse(json).getAsJsonObject();

            ResourceDetail resourceDetail = new ResourceDetail();
            // has is checked first, so a reply without status takes the top-level shape instead of
            // calling getAsInt on a missing value.
            if (root.has("status") && root.get("status").getAsInt() == 1) {
                JsonObject data = root.getAsJsonObject("data");
                resourceDetail.setFileName(data.get("title").getAsString());
                // A name of abc gives the package name abcwebka.
                resourceDetail.setPackageName(data.get("name").getAsString() + "webka");
                resourceDetail.setDownloadAddress(data.get("downloadurl").getAsString());
                resourceDetail.setVersionCode("1");
                resourceDetail.setPublishId(0L);
            } else {
                // In this shape the title serves as both the file name and the package-name stem,
                // so a title of pack gives the package packwebka.
                resourceDetail.setFileName(root.get("file_title").getAsString());
                resourceDetail.setPackageName(root.get("file_title").getAsString() + "webka");
                resourceDetail.setDownloadAddress(root.get("file_url").getAsString());
                resourceDetail.setVersionCode("1");
                resourceDetail.setPublishId(0L);
            }
            // Both branches end in success; only charset and syntax errors give a ParseError.
            ret = Response.success(resourceDetail, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            ret = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            ret = Response.error(new ParseError(e));
        }

        return ret;
    }
}
