/*
 * Parses a flat JSON reply that describes an app into a ResourceDetail. The class extends
 * GsonRequest directly and overrides parseNetworkResponse, so it reads the raw response body
 * itself. Each request uses itself as its tag.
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

public class ResourceDetailRequest extends GsonRequest<ResourceDetail> {

    protected ResourceDetailRequest() {
        super(0, null, null);
    }


    @Override
    protected Response<ResourceDetail> parseNetworkResponse(NetworkResponse response) {
        Response<ResourceDetail> ret;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            JsonObject root = jsonParser.parse(json).getAsJsonObject();

            ResourceDetail resourceDetail = new ResourceDetail();
            // The appUrl key decides the branch. When it is present, appName, pkgName,
            // versionCode, fileSize and appIconUrl must also be present, because each get is used
            // unchecked. Without appUrl the result is a success carrying null.
            if (root.has("appUrl")) {
                resourceDetail.setFileName(root.get("appName").getAsString());
                resourceDetail.setPackageName(root.get("pkgName").getAsString());
                resourceDetail.setDownloadAddress(root.get("appUrl").getAsString());
                resourceDetail.setVersionCode(root.get("versionCode").getAsString());
                resourceDetail.setSize(root.get("fileSize").getAsString());
                resourceDetail.setIcon(root.get("appIconUrl").getAsString());
                // For replies of this form the publish id and resource type are fixed at zero.
                resourceDetail.setPublishId(0L);
                resourceDetail.setResType(0);
                ret = Response.success(resourceDetail, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                ret = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            ret = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            ret = Response.error(new ParseError(e));
        }

        return ret;
    }

    @Override
    public Object getTag() {
        // With the request as its own tag, a Volley cancel by tag or a listener match applies only
        // to this instance.
        return this;
    }
}
