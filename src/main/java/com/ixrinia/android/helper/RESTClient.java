/*
 * Sends GET and POST requests to the portal's ApiController path through one shared asynchronous
 * client and logs each one with its parameters. It also builds URLs for files under the stored
 * upload folder. Unlike CrashREST, it adds no fields of its own to the parameters.
 */
package com.ixrinia.android.helper;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RESTClient {
    private static final String BASE_URL = "https://www.portal.example/";
    private static final String API_URL = "ApiController/";
    public static AsyncHttpClient client = new AsyncHttpClient();
    private static int TIMEOUT_IN_MS = 1000 * 60;
    private static int RETRY_COUNT = 2;
    private static int TIME_BETWEEN_RETRY = 1000;

    public static void get(Context context, String endpoint, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setMaxRetriesAndTimeout(RETRY_COUNT, TIME_BETWEEN_RETRY);
        client.setTimeout(TIMEOUT_IN_MS);

        String url = getAbsoluteUrl(endpoint);
        // The query-style text is built only for the log, and the params go to the client
        // separately. A null params fails here, before any request starts.
        Utils.bigLogger("REST-GET: " + url + (url.contains("?") ? "&" : "?") + params.toString());
        // Only exceptions thrown while starting the request are caught here. Network failures
        // reach the response handler instead.
        try {
            client.get(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void post(Context context, String endpoint, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setMaxRetriesAndTimeout(RETRY_COUNT, TIME_BETWEEN_RETRY);
        client.setTimeout(TIMEOUT_IN_MS);

        String url = getAbsoluteUrl(endpoint);
        Utils.bigLogger("REST-GET: " + url + (url.contains("?") ? "&" : "?") + params.toString());
        try {
            client.post(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // For example, endpoint getList yields the base followed by ApiController/getList, unless
        // the portal.url property replaces the base.
        return System.getProperty("portal.url", BASE_URL) + API_URL + relativeUrl;
    }

    public static String getUploadUrl(Context context, String relativeUrl) {
        return System.getProperty("portal.url", BASE_URL) + Utils.loadUploadFolder(context) + relativeUrl;
    }
}
