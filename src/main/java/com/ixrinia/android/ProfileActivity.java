/*
 * Shows the user's profile in three text fields and saves edits to it. onCreate binds the fields
 * and then calls getProfile. getProfile posts the stored mobile number to the profile endpoint,
 * and its success handler fills the fields and caches the full name. onUpdate validates the fields
 * and posts the edited values, with the stored token and mobile number, to the same endpoint. On
 * success it caches the name again, this time taken from the fields. Both requests go through
 * RESTClient with a MyJsonHttpResponseHandler that is given the progress dialog.
 */
package com.ixrinia.android;

import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.custom.MyJsonHttpResponseHandler;
import com.ixrinia.android.helper.RESTClient;
import com.ixrinia.android.helper.Utils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ProfileActivity extends MyActivity {

    MaterialEditText firstNameEditText, lastNameEditText, emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstNameEditText = findViewById(R.id.profile_firstname);
        lastNameEditText = findViewById(R.id.profile_lastname);
        emailEditText = findViewById(R.id.profile_email);
        // Runs only after the three fields are bound, because its success handler writes straight
        // into them.
        getProfile();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_profile;
    }

    @Override
    protected String getToolbarTitle() {
        return "Profile";
    }

    @Override
    protected boolean hideToolbar() {
        return false;
    }

    private void getProfile() {
        RequestParams params = new RequestParams();
        // Only the mobile number is sent here. onUpdate sends names, email and token as well to
        // the same endpoint.
        params.add("mobilenumber", Utils.loadMobile(myContext));

        RESTClient.post(this, "userProfileViewUpdate/v2/user", params, new MyJsonHttpResponseHandler(this, getProgressDialog(), "userProfileViewUpdate/v2/user") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject userMetaData = response.optJSONObject("user_meta_data");
                // optString gives an empty string for a missing key, so an absent field clears its
                // text box rather than keeping old text.
                firstNameEditText.setText(userMetaData.optString("first_name"));
                lastNameEditText.setText(userMetaData.optString("last_name"));
                emailEditText.setText(userMetaData.optString("email"));
                // The cached name is replaced only when both parts are non-empty; for example
                // "Ana" with an empty last name leaves the saved name as it was.
                if (!userMetaData.optString("first_name").isEmpty() && !userMetaData.optString("last_name").isEmpty())
                    Utils.saveName(myContext, userMetaData.optString("first_name") + " " + userMetaData.optString("last_name"));
            }
        });
    }

    public void onUpdate(View view) {
        // The checks run in field order, and the first one that returns false ends the method
        // before any request is built.
        if (!validateEmpty(firstNameEditText)) return;
        if (!validateEmpty(lastNameEditText)) return;
        if (!validateEmail(emailEditText)) return;

        RequestParams params = new RequestParams();
        params.add("first_name", firstNameEditText.getText().toString());
        params.add("last_name", lastNameEditText.getText().toString());
        params.add("email", emailEditText.getText().toString());
        params.add("userToken", Utils.loadToken(myContext));
        params.add("mobilenumber", Utils.loadMobile(myContext));
        RESTClient.post(this, "userProfileViewUpdate/v2/user", params, new MyJsonHttpResponseHandler(this, getProgressDialog(), "userProfileViewUpdate/v2/user") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Utils.hideKeyboard(ProfileActivity.this);
                Utils.toaster(myContext,"Profile Updated");
                // The name is rebuilt from what the user typed, not from the response, joined by
                // one space, e.g. "Ana" and "Ruiz" become "Ana Ruiz".
                Utils.saveName(myContext, firstNameEditText.getText().toString() + " " + lastNameEditText.getText().toString());
            }
        });
    }
}
