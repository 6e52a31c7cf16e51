package com.uc.sticker.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Reads and adds url query parameters.
 */
public class UrlUtils {

    /**
     * The decoded value of the query parameter key, or defValue when the url has none.
     */
    public static String getParam(String url, String key, String defValue) {
        if (TextUtils.isEmpty(url)) {
            return defValue;
        }
        String value = Uri.parse(url).getQueryParameter(key);
        return value == null ? defValue : value;
    }

    /**
     * Appends each entry as key=value, the value encoded; a null value gives "key=".
     */
    public static String appendParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        String separator = url.contains("?") ? "&" : "?";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(separator).append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                sb.append(Uri.encode(entry.getValue()));
            }
            separator = "&";
        }
        return sb.toString();
    }
}
