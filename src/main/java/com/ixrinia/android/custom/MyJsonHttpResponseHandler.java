/*
 * Ties an async JSON request to the screen. onStart and onFinish show and dismiss the optional
 * progress dialog around the request. A successful JSON object answer goes to action. Each of the
 * three failure callbacks funnels into showError, which builds one error report and opens
 * ErrorActivity. Subclasses override action, as the anonymous handlers at the call sites do.
 */
package com.ixrinia.android.custom;

import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrinia.android.ErrorActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A portal response handler: the progress dialog shows while the request runs, a JSON object
 * answer goes to action, and any failure opens ErrorActivity with its type ("internet" when no
 * answer came, "404", or "exception"), the error and the endpoint.
 */
public class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
    private final Context context;
    private final MaterialDialog progressDialog;
    private final String endpoint;
    /**
     * Text of the request parameters, added to the error report when given; null leaves it out.
     */
    private final String params;

    public MyJsonHttpResponseHandler(Context context, MaterialDialog progressDialog, String endpoint) {
        this(context, progressDialog, endpoint, null);
    }

    public MyJsonHttpResponseHandler(Context context, MaterialDialog progressDialog, String endpoint, String params) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.endpoint = endpoint;
        this.params = params;
    }

    /**
     * Does nothing by default; subclasses override it to use the answer.
     */
    protected void action(JSONObject response) {
    }

    @Override
    public void onStart() {
        if (progressDialog != null) progressDialog.show();
    }

    @Override
    public void onFinish() {
        // onFinish follows success and failure alike, so the dialog is dismissed either way.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Only a JSON object body reaches action.
        action(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        showError(statusCode, throwable, errorResponse == null ? null : errorResponse.toString());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        showError(statusCode, throwable, errorResponse == null ? null : errorResponse.toString());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        showError(statusCode, throwable, responseString);
    }

    private void showError(int statusCode, Throwable throwable, String response) {
        // Status 0 means no HTTP answer came at all, as when the network is down. 404 gets its own
        // type, and every other code, such as 500, is "exception".
        String type = statusCode == 0 ? "internet" : statusCode == 404 ? "404" : "exception";
        // For example, a 500 with params and a body gives "status 500: " followed by the
        // throwable, then a "params:" line and a "response:" line.
        String error = "status " + statusCode + ": " + throwable + (params == null ? "" : "\nparams: " + params)
                + (response == null ? "" : "\nresponse: " + response);
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("error", error);
        intent.putExtra("endpoint", endpoint);
        context.startActivity(intent);
    }
}
