/*
 * Upload request whose parsed result is a Boolean that is true only when the server's JSON reply
 * has code 200.
 */
package com.uc.sticker.http;

import com.uc.sticker.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadRequest extends MultipartRequest {

    /**
     * Only md5 is passed as a caller parameter, and it is also stored as the save path.
     */
    public static UploadRequest createUpload(String md5, String filePath, Callback<Boolean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("md5", md5);
        UploadRequest request = new UploadRequest("POST", "/wa.upload", params, callback);
        request.setSavePath(md5);
        request.setFilePath(filePath);
        return request;
    }

    public UploadRequest(String method, String path, Map params, Callback callback) {
        super(method, path, params, callback);
    }

    @Override
    public Object parseResponse(String response) {
        return parseSuccess(response);
    }

    /**
     * Bodies that are not JSON are caught and give false, and a missing code reads as 0, which is
     * also false. The result is therefore never null, so ResultDelivery always calls onSuccess for
     * this class.
     */
    public Boolean parseSuccess(String response) {
        boolean success = false;
        try {
            Logger.logDebug("getUrl==" + response);
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code");
            success = 200 == code;
        } catch (Exception e) {
        }
        return success;
    }
}
