/*
 * Shows an error message chosen by the intent's "type" extra and, for the internet, 404 and
 * exception types, reports the error text to a crash endpoint with device, app version, time and
 * user details. When that post fails, the request and its endpoint path are stored through
 * Utils.saveRequestParams. onRetry opens the login screen or the main screen depending on whether
 * a token is stored, then closes this screen.
 */
package com.ixrinia.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.custom.MyRequestParams;
import com.ixrinia.android.helper.CrashREST;
import com.ixrinia.android.helper.Utils;
import com.ixrinia.android.model.LocalRequestParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ErrorActivity extends MyActivity {

    String type;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_error;
    }

    @Override
    protected String getToolbarTitle() {
        return "Error";
    }

    @Override
    protected boolean hideToolbar() {
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        TextView errorText = findViewById(R.id.error_text);
        // The "type" extra must be present, since equalsIgnoreCase is called on it; unknown types
        // show the generic message and send nothing.
        if (type.equalsIgnoreCase("internet")) {
            errorText.setText("Oh No! It seems the server is not responding or there is no internet connection. Please try again later.");
            sendErrorMsg(getIntent().getStringExtra("error"), getIntent().getStringExtra("endpoint"));
        } else if (type.equalsIgnoreCase("404")) {
            errorText.setText("Oh No! Error 404. Page not found");
            sendErrorMsg(getIntent().getStringExtra("error"), getIntent().getStringExtra("endpoint"));
        } else if (type.equalsIgnoreCase("exception")) {
            errorText.setText("Oh No! Something went wrong. Please try again later.");
            // The exception type carries no endpoint, so the report's api field becomes N/A.
            sendErrorMsg(getIntent().getStringExtra("error"));
        } else {
            errorText.setText("Oh No! Something went wrong. Please try again later.");
        }
    }

    public void onRetry(View view) {
        // A null stored token sends the user to login; otherwise to the main screen, both with
        // CLEAR_TOP.
        if (Utils.loadToken(myContext) == null) {
            Intent intent = new Intent(myContext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(myContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Finishing removes the error screen, so Back does not return to it.
        finish();
    }

    /**
     * Nothing is reported when the message is null. The device label joins manufacturer, model and
     * SDK level, e.g. manufacturer Maker and model X1 on SDK 28 give Maker X1 (28); a model
     * already starting with the manufacturer is not prefixed twice.
     */
    private void sendErrorMsg(String message, String api) {
        if (message != null) {
            String deviceModel = "Unknown";
            String androidOS = Build.VERSION.SDK_INT + "";
            try {
                deviceModel = Build.MODEL;
                if (!deviceModel.startsWith(Build.MANUFACTURER)) {
                    deviceModel = Build.MANUFACTURER + " " + deviceModel;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            sendErrorToServer(message, api, deviceModel + " (" + androidOS + ")");
        }
    }

    private void sendErrorMsg(String message) {
        sendErrorMsg(message, null);
    }

    private void sendErrorToServer(final String msg, String api, String deviceType) {
        String versionName = getCurrentAppVersionName();
        final MyRequestParams params = new MyRequestParams();
        params.add("mobilenumber", Utils.loadMobile(myContext));
        // The title reads device | app name - version | timestamp; the timestamp uses dd/MM/yyyy
        // HH:mm:ss with the English locale, so its format does not depend on the device language.
        params.add("post_title", deviceType + " | " + getString(R.string.app_name) + " - " + versionName + " | " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()));
        params.add("post_content", msg);
        params.add("post_type", "crash");
        params.add("appname", getString(R.string.app_name));
        params.add("appversion_name", versionName);
        params.add("appversion_code", getCurrentAppVersionCode() + "");
        params.add("api", api == null ? "N/A" : api);
        params.add("usertoken", Utils.loadToken(myContext));
        // A success response is only logged; nothing is kept locally.
        CrashREST.post(this, "listInfo/v2/all", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Utils.logger("Crash report sent");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Utils.logger("Crash report saved");
                // The failed request is saved with its endpoint path and all parameters, so it can
                // be sent again later.
                LocalRequestParam localRequestParam = new LocalRequestParam("listInfo/v2/all", params);
                Utils.saveRequestParams(myContext, localRequestParam);
            }
        });
    }
}
