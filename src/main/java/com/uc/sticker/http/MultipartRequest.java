/*
 * Base for an asynchronous multipart upload with a caller-supplied parser and callback. execute
 * hands an UploadRunnable to ThreadPoolHelper's executor; that runnable posts to getUrl with
 * getParams and the file at getFilePath, then calls deliverResult or deliverError. deliverResult
 * parses the body on that same worker thread and wraps the value in a ResultDelivery, while
 * deliverError wraps the exception in an ErrorDelivery. Both are handed to StickerApp.post, which
 * runs the callback. buildQuery writes common parameters into the params map in place, so that map
 * is state shared by every read.
 */
package com.uc.sticker.http;

import android.text.TextUtils;

import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.BidChannelUtils;
import com.uc.sticker.utils.GooglePlayUtils;
import com.uc.sticker.utils.Logger;
import com.uc.sticker.utils.ThreadPoolHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class MultipartRequest<T> {
    protected static final String TAG = MultipartRequest.class.getSimpleName();

    protected String path;
    /**
     * Filled in place by buildQuery; a null map is replaced with a new HashMap the first time it
     * runs.
     */
    private Map<String, String> params;
    private String savePath;
    private String filePath;
    private String method;
    private String charset = "UTF-8";

    /**
     * Package-private so ResultDelivery and ErrorDelivery can reach it.
     */
    final Callback<T> callback;

    public MultipartRequest(String method, String path, Map<String, String> params, Callback<T> callback) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.callback = callback;
    }


    /**
     * Both delivery runnables pass the MultipartRequest itself as tag.
     */
    public interface Callback<T> {

        /**
         * @param tag 这个是这次请求的Request，根据情况是否使用。
         */
        void onSuccess(T response, Object tag);

        void onError(Exception error, Object tag);
    }

    public String getUrl() {
        return StickerApp.getBaseUrl() + path;
    }

    /**
     * Joins entries as key=value pairs separated by '&', URL-encoding values but not keys. A null
     * or empty value gives a bare key, so {a="x y", b=null} yields a=x+y&b= (pair order follows
     * the map's iteration). A null or empty map yields "".
     */
    private String encodeParams(Map<String, String> paramsEncoding) throws UnsupportedEncodingException {
        String params = "";
        if (paramsEncoding != null && !paramsEncoding.isEmpty()) {
            StringBuilder encodedParams = new StringBuilder();
            for (Map.Entry<String, String> entry : paramsEncoding.entrySet()) {
                encodedParams.append(entry.getKey());
                encodedParams.append("=");
                if (TextUtils.isEmpty(entry.getValue())) {
                    encodedParams.append("");
                } else {
                    encodedParams.append(URLEncoder.encode(entry.getValue(), charset));
                }
                encodedParams.append("&");
            }
            if (encodedParams.length() > 0) {
                // Drops the '&' left after the last pair.
                encodedParams.deleteCharAt(encodedParams.length() - 1);
            }
            params = encodedParams.toString();
            Logger.logDebug(TAG, "请求参数：" + params);
        }
        return params;
    }

    public void deliverError(Exception error) {
        StickerApp.post(new ErrorDelivery(this, error));
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Returns the encoded query, or null if encoding fails. Since it overwrites the same keys on
     * each call, repeated calls refresh values rather than add duplicates.
     */
    public String buildQuery() {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Common parameters are only added when no "platform" parameter is present
        if (TextUtils.isEmpty(params.get("platform"))) {
            // put replaces any caller-supplied value under these keys.
            params.put("platformId", "8");
            params.put("app", BidChannelUtils.getBid());
            params.put("um_ch", BidChannelUtils.getChannel());
            params.put("versionCode", String.valueOf(AppHelper.getVersionCode(StickerApp.getContext())));
            params.put("gp", (GooglePlayUtils.isGooglePlay(StickerApp.getContext()) ? "1" : "0"));
            params.put("mcc", com.uc.sticker.request.ApiRequest.mcc);
            // getCountry gives the region, e.g. "US" for en_US, not the language.
            params.put("langCode", Locale.getDefault().getCountry());
            params.put("v", "2");
        }
        String encodedParams = null;
        try {
            encodedParams = encodeParams(params);
        } catch (UnsupportedEncodingException e) {
            Logger.logDebug(TAG, "请求参数为null," + e.getMessage());
        }
        return encodedParams;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Called for buildQuery's side effect; its encoded string is discarded and the filled map is
     * returned.
     */
    public Map<String, String> getParams() {
        buildQuery();
        return params;
    }

    public void deliverResult(String response) {
        // Runs on the caller's thread, before anything is posted; a null result later becomes an
        // onError in ResultDelivery.
        T result = parseResponse(response);
        StickerApp.post(new ResultDelivery(this, result));
    }

    public abstract T parseResponse(String response);

    public String getSavePath() {
        return savePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void execute() {
        // Returns at once; the upload and the callback happen later.
        Logger.logDebug(TAG, "getUrl==" + getUrl());
        ThreadPoolHelper.threadPoolExecutor.execute(new UploadRunnable(this));
    }
}
