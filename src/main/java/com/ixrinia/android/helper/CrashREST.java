/*
 * Sends GET and POST requests to the crash endpoint through one shared asynchronous client. Before
 * logging the full URL and dispatching, it stamps every request with the app name, a post date and
 * the stored user token. The response later reaches the caller's handler.
 */
package com.ixrinia.android.helper;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashREST {
    private static final String BASE_URL = "https://crash.example/wp-json/";
    /**
     * Both methods share this client, so the retry and timeout settings are reapplied on each
     * call.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();
    private static int TIMEOUT_IN_MS = 1000 * 60;
    private static int RETRY_COUNT = 2;
    private static int TIME_BETWEEN_RETRY = 1000;

    public static void get(Context context, String endpoint, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setMaxRetriesAndTimeout(RETRY_COUNT, TIME_BETWEEN_RETRY);
        client.setTimeout(TIMEOUT_IN_MS);

        if (params == null) params = new RequestParams();
        params.add("appname", "IXRINIA");
        // Callers may supply their own post_date or usertoken, and only missing ones are filled.
        // The date uses day/month/four-digit year with an unpadded 12-hour time and an English
        // AM/PM marker.
        if (!params.has("post_date"))
            params.add("post_date", new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.ENGLISH).format(new Date()));
        if (!params.has("usertoken")) params.add("usertoken", Utils.loadToken(context));
        Utils.logger(getAbsoluteUrl(endpoint));

        client.get(getAbsoluteUrl(endpoint), params, responseHandler);
    }

    public static void post(Context context, String endpoint, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setMaxRetriesAndTimeout(RETRY_COUNT, TIME_BETWEEN_RETRY);
        client.setTimeout(TIMEOUT_IN_MS);

        if (params == null) params = new RequestParams();
        params.add("appname", "IXRINIA");
        if (!params.has("post_date"))
            params.add("post_date", new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.ENGLISH).format(new Date()));
        if (!params.has("usertoken")) params.add("usertoken", Utils.loadToken(context));
        Utils.logger(getAbsoluteUrl(endpoint));
        client.post(getAbsoluteUrl(endpoint), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // The crash.url system property overrides the base. The endpoint is appended with no
        // separator, so it should not start with a slash.
        return System.getProperty("crash.url", BASE_URL) + relativeUrl;
    }
}
