package com.example.achc.achcywapptest.utils;

import android.net.Uri;

import java.util.Map;

/**
 * 请求地址工具类
 */
public class HttpUtil {

    /**
     * Appends the parameters to the URL as a query string; with no parameters the URL is returned
     * as it is.
     */
    public static String getRequestUrl(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Uri.Builder encodes keys and values; a null value becomes the text "null", and order
            // follows the map's iteration.
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }
}
