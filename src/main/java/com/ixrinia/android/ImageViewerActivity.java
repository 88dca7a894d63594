/*
 * Shows a single image, loaded by Picasso from the imageUrl intent extra, on a preview screen with
 * a toolbar. A progress indicator is shown before loading starts and is hidden in both the success
 * and error callbacks, so it is removed whether the load succeeds or fails.
 */
package com.ixrinia.android;

import android.os.Bundle;
import android.widget.ImageView;

import com.ixrinia.android.custom.MyActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageViewerActivity extends MyActivity {

	@Override
	protected boolean hideToolbar() {
		return false;
	}

	@Override
	protected String getToolbarTitle() {
		return "Preview";
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_image_viewer;
	}

	@Override
	public void onPermissionsGranted(int requestCode) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showProgress();

		String imageUrl = getIntent().getStringExtra("imageUrl");

		Picasso.with(myContext)
				.load(imageUrl)
				.into((ImageView) findViewById(R.id.imageviewer_image), new Callback() {
					@Override
					public void onSuccess() {
						hideProgress();
					}

					@Override
					public void onError() {
						hideProgress();
					}
				});
	}
}
