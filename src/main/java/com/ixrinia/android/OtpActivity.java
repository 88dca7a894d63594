/*
 * Screen for entering a one-time code sent to a mobile number. onVerify hides the keyboard, stops
 * if the code field is empty, then puts the number and app key from the launching intent, together
 * with the trimmed code, into request parameters.
 */
package com.ixrinia.android;

import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.helper.Utils;

public class OtpActivity extends MyActivity {
	MaterialEditText otpEditText;

	@Override
	protected String getToolbarTitle() {
		return "Verify Mobile Number";
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_otp;
	}

	@Override
	protected boolean hideToolbar() {
		return false;
	}

	@Override
	public void onPermissionsGranted(int requestCode) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		otpEditText = findViewById(R.id.login_otp);
	}


	public void onVerify(View view) {
		Utils.hideKeyboard(this);

		// validateEmpty is checked first, so no parameters are built from an empty code.
		if (!validateEmpty(otpEditText)) return;

		String mobileNumber = getIntent().getStringExtra("mobileNumber");
		String appKey = getIntent().getStringExtra("appKey");
		// The code is trimmed, so surrounding spaces are not part of the value placed under "otp".
		String otp = otpEditText.getText().toString().trim();

		RequestParams reqParams = new RequestParams();
		reqParams.put("mobilenumber", mobileNumber);
		reqParams.put("appkey", appKey);
		reqParams.put("otp", otp);
	}
}
