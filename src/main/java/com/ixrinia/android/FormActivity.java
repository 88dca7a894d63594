/*
 * Shows a form for one project and posts it to the addPhysicalProgress endpoint when the intent's
 * type is physicalProgress. The form widgets and the Google API client are set up only for that
 * type, and the other handlers assume they exist. Location arrives once the client connects and
 * fills the latitude and longitude fields. A date picker fills the date field, and the image
 * picker supplies one resized photo. On submit, an empty required field stops the request. On a
 * slow network or a failed request the parameters are saved locally instead, and the confirmation
 * dialog closes the form.
 */
package com.ixrinia.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.custom.MyJsonHttpResponseHandler;
import com.ixrinia.android.custom.MyRequestParams;
import com.ixrinia.android.helper.RESTClient;
import com.ixrinia.android.helper.Utils;
import com.ixrinia.android.model.LocalRequestParam;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class FormActivity extends MyActivity implements DatePickerDialog.OnDateSetListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Assigned only in getToolbarTitle, from the type extra. onCreate compares it with
	 * physicalProgress, so that method must have run before the check, and a missing extra makes
	 * the equals call fail.
	 */
	String type;
	MaterialEditText commentEditText, progressEditText, dateEditText;
	GoogleApiClient mGoogleApiClient;
	Location mLastKnownLocation;
	/**
	 * Holds the resized image to upload. Null means no image is attached, and the request then has
	 * no userFiles part.
	 */
	File selectedImageFile;
	/**
	 * The preview view that the last attach tap came from. Both onActivityResult and
	 * onDeattachImage draw into it, so an attach tap must come first.
	 */
	ImageView selectedImageView;
	TextView removeImageView;

	@Override
	protected String getToolbarTitle() {
		type = getIntent().getStringExtra("type");

		return Utils.capitalize(type) + " Form";
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view lookups and the location client are created only for this type. For any other
		// type these fields stay null.
		if (type.equals("physicalProgress")) {
			removeImageView = findViewById(R.id.form_update_image_cross1);

			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			// connect does not wait for the connection, so the location is read later in
			// onConnected, not here.
			mGoogleApiClient.connect();

			commentEditText = findViewById(R.id.form_comment);
			progressEditText = findViewById(R.id.form_physical_progress);
			dateEditText = findViewById(R.id.form_date);
			// The dialog opens only on ACTION_UP, so one tap shows one dialog rather than one per
			// motion event. Returning false lets the edit text still handle the touch itself.
			dateEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						showDateDialog();
					}
					return false;
				}
			});

			TextView titleTextView = findViewById(R.id.form_title);
			titleTextView.setText(
					getIntent().getStringExtra("projectTitle") + "\n" + getIntent().getStringExtra("projectCode")
			);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A date dialog restored after the activity is recreated still reports to the previous
		// instance, so the listener is attached again here. The tag must match the one used in
		// showDateDialog.
		DatePickerDialog dp = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
		if (dp != null) {
			dp.setOnDateSetListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The null check is needed because the client is never built for other types.
		if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
		// month is zero based, hence the plus one. For example, day 5 and month index 0 produce
		// 05/01/ followed by the year. Locale.ENGLISH keeps the digits ASCII whatever the device
		// locale is.
		String date = String.format(Locale.ENGLISH, "%02d", day);
		date += "/" + String.format(Locale.ENGLISH, "%02d", month + 1);
		date += "/" + year;

		dateEditText.setText(date);
	}

	private void showDateDialog() {
		Calendar now = Calendar.getInstance();
		DatePickerDialog dpd = DatePickerDialog.newInstance(
				FormActivity.this,
				now.get(Calendar.YEAR),
				now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH)
		);
		// Keeps the dialog open across a pause so it survives recreation. It relies on onResume to
		// reconnect its listener.
		dpd.dismissOnPause(false);
		dpd.show(getFragmentManager(), "Datepickerdialog");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");

			// Multiple mode is off in showImagePickerDialog, so only the first image is taken.
			if (images.size() > 0) {
				Image image = images.get(0);

				// When resizeBitmap gives null, the preview and the remove control are left
				// unchanged.
				selectedImageFile = resizeBitmap(new File(image.getPath()));
				if (selectedImageFile != null) {
					Picasso.with(myContext)
							.load(selectedImageFile)
							.fit()
							.centerCrop()
							.into(selectedImageView);

					removeImageView.setVisibility(View.VISIBLE);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onAttachImage(View v) {
		// Looks up the tapped view by its own id, so this handler must be set on the ImageView
		// that shows the preview.
		selectedImageView = findViewById(v.getId());

		showImagePickerDialog();
	}

	/**
	 * Restores the plus placeholder and hides the remove control. Because selectedImageFile
	 * becomes null, the next submit omits the image.
	 */
	public void onDeattachImage(View v) {
		selectedImageFile = null;
		Picasso.with(myContext)
				.load(R.drawable.ic_plus)
				.fit()
				.centerCrop()
				.into(selectedImageView);

		removeImageView.setVisibility(View.GONE);
	}

	private void showImagePickerDialog() {
		ImagePicker.with(this)
				.setToolbarColor("#ec5237")
				.setStatusBarColor("#861804")
				.setToolbarTextColor("#FFFFFF")
				.setToolbarIconColor("#FFFFFF")
				.setProgressBarColor("#435f9c")
				.setBackgroundColor("#FAFAFA")
				.setMultipleMode(false)
				.setFolderMode(true)
				.setShowCamera(true)
				.setFolderTitle("Albums")
				.setDoneTitle("Done")
				.setSavePath(getString(R.string.app_name))
				.start();
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// getLastLocation needs a connected client, so the location is read only after the
		// connection succeeds.
		getUserLocation();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	}

	public void onSubmit(View v) {
		postPhysicalProgress();
	}

	public void getUserLocation() {
		// Without fine location permission nothing is read and the coordinate fields keep their
		// current text. No permission is requested here.
		if (ActivityCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			// getLastLocation can return null when no fix is cached, and the fields are then left
			// untouched.
			if (mLastKnownLocation != null) {
				((EditText) findViewById(R.id.form_latitude)).setText(mLastKnownLocation.getLatitude() + "");
				((EditText) findViewById(R.id.form_longitude)).setText(mLastKnownLocation.getLongitude() + "");
			}
		}
	}

	private void postPhysicalProgress() {
		// The checks run in order and stop at the first empty field, so only one field is flagged
		// at a time.
		if (!validateEmpty(commentEditText)) return;
		if (!validateEmpty(progressEditText)) return;
		if (!validateEmpty(dateEditText)) return;

		MyRequestParams params = new MyRequestParams();
		params.add("project_code", getIntent().getStringExtra("projectCode"));
		params.add("project_id", getIntent().getStringExtra("projectId"));
		params.add("comment", commentEditText.getText().toString().trim());
		// The coordinates are sent as the field text, so they go out empty if no location was
		// found.
		params.add("latitude", ((EditText) findViewById(R.id.form_latitude)).getText().toString().trim());
		params.add("longitude", ((EditText) findViewById(R.id.form_longitude)).getText().toString().trim());
		params.add("physical_progress", progressEditText.getText().toString().trim());
		params.add("completion_date", dateEditText.getText().toString().trim());
		params.add("userToken", Utils.loadToken(myContext));
		// If the file cannot be opened, the request still goes out, just without the image.
		try {
			if (selectedImageFile != null) {
				params.put("userFiles", selectedImageFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Utils.logger("Selected file not found");
		}

		// On a slow connection nothing is sent. The request is stored locally, and the user sees
		// the same success text as for a sent request.
		if (isNetworkSpeedSlow()) {
			handleFormFailure("addPhysicalProgress", params, "Scheme was saved successfully. Thank you.");
			return;
		}

		RESTClient.post(this, "addPhysicalProgress", params, new MyJsonHttpResponseHandler(
				this,
				getProgressDialog(),
				"addPhysicalProgress") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Utils.logger(response.toString());
				// A response without success_message shows nothing and leaves the form open.
				if (response.optString("success_message", null) != null) {
					showMessage(response.optString("success_message"), new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							finish();
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A failed request is kept locally with the same parameters rather than discarded,
				// and the user is told it was saved.
				handleFormFailure("addPhysicalProgress", params,
						"Scheme was saved successfully. Thank you.");
			}
		});
	}

	// Stores the request locally and closes the form once the user confirms the message
	private void handleFormFailure(String method, MyRequestParams params, String message) {
		LocalRequestParam localParam = new LocalRequestParam(method, params);
		Utils.saveRequestParams(myContext, localParam);

		// A null message stores the request silently and leaves the form open. Otherwise the
		// non-cancelable dialog makes OK the only way out, and OK finishes the activity.
		if (message != null) {
			new MaterialDialog.Builder(myContext)
					.content(message)
					.positiveText(android.R.string.ok)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							finish();
						}
					})
					.cancelable(false)
					.show();
		}
	}

	@Override
	protected boolean hideToolbar() {
		return false;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_form;
	}

	@Override
	public void onPermissionsGranted(int requestCode) {

	}
}
