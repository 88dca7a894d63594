/*
 * Signs a user in by posting the trimmed username and password to the login endpoint. If the
 * response has no error flag, the token, the user object and the mobile number are stored through
 * Utils, then the main screen opens and this one finishes. Otherwise the password is cleared and
 * focus returns to the username. The read phone state permission callback stores a device key and
 * runs the login again.
 */
package com.ixrinia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.custom.MyJsonHttpResponseHandler;
import com.ixrinia.android.helper.RESTClient;
import com.ixrinia.android.helper.Utils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LoginActivity extends MyActivity {

	String appKey;
	MaterialEditText usernameEditText, passwordEditText;
	/**
	 * The request code matched in onPermissionsGranted. Other codes are ignored there.
	 */
	private final int PERMISSION_READ_PHONE_STATE = 160;

	@Override
	public void onPermissionsGranted(int requestCode) {
		if (requestCode == PERMISSION_READ_PHONE_STATE) {
			appKey = Utils.getIMEIKey(myContext);

			doLogin();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		usernameEditText = findViewById(R.id.login_username);
		passwordEditText = findViewById(R.id.login_password);
	}

	public void onLogin(View view) {
		doLogin();
	}

	private void doLogin() {
		hideKeyboard();

		// Stops at the first empty field, before any network call.
		if (!validateEmpty(usernameEditText)) return;
		if (!validateEmpty(passwordEditText)) return;

		String username = usernameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();

		RequestParams params = new RequestParams();
		params.put("user", username);
		params.put("pass", password);

		RESTClient.post(this, "login", params, new MyJsonHttpResponseHandler(
				this,
				getProgressDialog(),
				"login") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// optBoolean yields false when error is absent, so a reply without that key counts
				// as success.
				if (!response.optBoolean("error")) {
					JSONObject user = response.optJSONObject("user");
					Utils.saveToken(myContext, response.optString("user_token"));
					Utils.saveUser(myContext, user);
					Utils.saveMobile(myContext, user.optString("mobile"));

					Intent mainIntent = new Intent(myContext, MainActivity.class);
					// finish removes the login screen so Back does not return to it. CLEAR_TOP
					// drops anything stacked above an existing main screen.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					finish();
				} else {
					showMessage("Invalid username/password", new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// Only the password is cleared, so the user can retype it and keep the
							// username.
							passwordEditText.setText("");
							requestFocus(usernameEditText);
						}
					});
				}
			}
		});
	}

	public void onDeveloper(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developer_website)));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.logger("No browser found. Please install one and try again");
		}
	}

	@Override
	protected boolean hideToolbar() {
		return true;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_login;
	}

	@Override
	protected String getToolbarTitle() {
		return "Login";
	}
}
