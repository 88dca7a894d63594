/*
 * Shows a list built from a JSON array passed in the "jsonArray" extra. The "type" extra decides
 * how each element becomes a Generic entry: "transaction", "project" or "physicalProgress"; any
 * other type leaves the list empty. Each Generic keeps its source JSONObject. Tapping a row sends
 * that object and the type to DetailsActivity. Tapping the row's image opens one reusable dialog
 * showing a progress image and an optional comment.
 */
package com.ixrinia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrinia.android.adapter.GenericAdapter;
import com.ixrinia.android.custom.MyActivity;
import com.ixrinia.android.custom.MyRecyclerView;
import com.ixrinia.android.helper.RESTClient;
import com.ixrinia.android.helper.Utils;
import com.ixrinia.android.model.Generic;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterActivity extends MyActivity {
	FloatingActionButton searchFab;
	String type;
	GenericAdapter adapter;
	List<Generic> genericList = new ArrayList<>();
	//******profile dialog
	MaterialDialog profileDialog;
	ImageView profileDialogImageView;
	TextView profileDialogCommentTextView;

	/**
	 * type is set here, but onCreate reads it only after super.onCreate, so onCreate depends on
	 * this method having already run by then.
	 */
	@Override
	protected String getToolbarTitle() {
		type = getIntent().getStringExtra("type");
		return Utils.capitalize(type);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_master;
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

		//search fab
		searchFab = findViewById(R.id.master_search_fab);
		searchFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		searchFab.hide();


		//profile dialog
		createProfileDialog();

		//generic list
		if (type.equals("transaction")) {
			try {
				JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("jsonArray"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					String title = jsonObj.optString("title");
					String subtitle = jsonObj.optString("project_code");
					Generic generic = new Generic(title, subtitle, "", "");
					generic.setObject(jsonObj);
					// For transactions icon1 holds a Font Awesome icon name, while the other two
					// types store an image URL or a drawable resource id in it.
					generic.setIcon1("faw-money-bill");
					genericList.add(generic);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals("project")) {
			try {
				JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("jsonArray"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					String title = jsonObj.optString("title");
					String subtitle = jsonObj.optString("project_code");
					String tag = jsonObj.optString("ppstatus");
					Generic generic = new Generic(title, subtitle, "", tag);
					generic.setObject(jsonObj);

					// placeholder image resource id, used when no progress image exists
					String profileUrl = String.valueOf(R.drawable.ic_no_image);
					JSONArray projectProgressJsonArray = jsonObj.optJSONArray("project_progress");
					if (projectProgressJsonArray != null && projectProgressJsonArray.length() > 0) {
						// Only the first project_progress entry supplies the image, and only when
						// it has an "image" key.
						JSONObject projectProgressJson = projectProgressJsonArray.optJSONObject(0);
						String profileUrlVal = projectProgressJson.optString("image", null);
						if (profileUrlVal != null)
							profileUrl = RESTClient.getUploadUrl(myContext, profileUrlVal);
					}
					generic.setIcon1(profileUrl);
					genericList.add(generic);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals("physicalProgress")) {
			try {
				JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("jsonArray"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					// Titles are numbered from one, e.g. element 0 becomes "Physical Progress #1".
					String title = "Physical Progress #" + (i + 1);
					String subtitle = jsonObj.optString("created");
					Generic generic = new Generic(title, subtitle, "", "");
					generic.setObject(jsonObj);

					String profileUrl = jsonObj.optString("image", null);
					if (profileUrl != null)
						profileUrl = RESTClient.getUploadUrl(myContext, profileUrl);
					else
						profileUrl = String.valueOf(R.drawable.ic_no_image);
					generic.setIcon1(profileUrl);
					genericList.add(generic);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		MyRecyclerView recyclerView = findViewById(R.id.master_list);
		recyclerView.setEmptyView(findViewById(R.id.master_list_emptylist));

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		//setting divider
		DividerItemDecoration dividerItemDecoration =
				new DividerItemDecoration(this, linearLayoutManager.getOrientation());
		recyclerView.addItemDecoration(dividerItemDecoration);

		adapter = new GenericAdapter(myContext, genericList);
		adapter.setCallback(new GenericAdapter.Callback() {
			@Override
			public void onProfileClicked(int pos) {
				// Only physicalProgress and project rows react to an image tap. A project whose
				// project_progress is missing or empty shows no dialog, and transaction rows do
				// nothing.
				if (type.equals("physicalProgress")) {
					JSONObject jsonObj = (JSONObject) genericList.get(pos).getObject();

					String comment = jsonObj.optString("comment");
					// A missing "image" stays null, and showProfileDialog then shows the
					// placeholder image.
					String imageUrl = jsonObj.optString("image", null);
					if (imageUrl != null)
						imageUrl = RESTClient.getUploadUrl(myContext, imageUrl);

					showProfileDialog(imageUrl, comment);
				} else if (type.equals("project")) {
					JSONArray projectProgressJsonArray = ((JSONObject) genericList.get(pos).getObject()).optJSONArray("project_progress");
					if (projectProgressJsonArray != null && projectProgressJsonArray.length() > 0) {
						JSONObject projectProgressJson = projectProgressJsonArray.optJSONObject(0);
						String imageUrl = projectProgressJson.optString("image", null);
						if (imageUrl != null)
							imageUrl = RESTClient.getUploadUrl(myContext, imageUrl);

						showProfileDialog(imageUrl, "");
					}
				}
			}

			@Override
			public void onItemClicked(int pos) {
				Intent intent = new Intent(myContext, DetailsActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("jsonObject", genericList.get(pos).getObject().toString());
				startActivity(intent);
			}
		});
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Built once in onCreate and reused by every showProfileDialog call, which only swaps its
	 * image and text.
	 */
	private void createProfileDialog() {
		profileDialog = new MaterialDialog.Builder(this).customView(R.layout.dialog_profile, false).build();
		View view = profileDialog.getView();
		profileDialogImageView = view.findViewById(R.id.dialog_profile_image);
		profileDialogCommentTextView = view.findViewById(R.id.dialog_profile_mobile);
	}

	private void showProfileDialog(String profileUrl, String comment) {
		// null loads the placeholder image. An empty URL leaves the ImageView showing whatever the
		// previous call loaded.
		if (profileUrl == null)
			Picasso.with(myContext).load(R.drawable.ic_no_image).fit().centerInside().into(profileDialogImageView);
		else if (!profileUrl.isEmpty()) {
			if (profileUrl.startsWith("//"))
				profileUrl = "http:" + profileUrl;
			Picasso.with(myContext).load(profileUrl).fit().centerInside().into(profileDialogImageView);
		}

		// With a null or empty comment the text view is hidden, so an earlier comment does not
		// carry over.
		if (comment == null || comment.isEmpty())
			profileDialogCommentTextView.setVisibility(View.GONE);
		else {
			profileDialogCommentTextView.setText(comment);
			profileDialogCommentTextView.setVisibility(View.VISIBLE);
		}

		profileDialog.show();
	}
}
