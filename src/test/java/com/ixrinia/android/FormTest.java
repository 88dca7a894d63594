/*
 * Drives the physical-progress form from opening to submission. setUp logs in, grants fine
 * location, sets a last location and a Wi-Fi network, then opens the form for one project and
 * waits until the location has been read. The helpers fill the fields and attach a picked photo.
 * The tests then check one of three outcomes: a direct post that lands in PortalServer's data, a
 * post queued on a slow network and sent when MainActivity starts, or a failed post that stays
 * queued after a failed resend.
 */
package com.ixrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ixrinia.android.helper.Utils;
import com.ixrinia.android.model.LocalRequestParam;
import com.nguyenhoanglam.imagepicker.model.Image;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class FormTest {
    /**
     * A new activity is built before every test, so tests never share form state.
     */
    FormActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startPortal();
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These coordinates are what the form's latitude and longitude labels must show once the
        // location has been read.
        TestSupport.setLastLocation(12.5, 77.25);

        // A device on Wi-Fi: Robolectric's default network reads as a 2G (EDGE) one.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("type", "physicalProgress")
                .putExtra("projectCode", "RR-101").putExtra("projectId", "101").putExtra("projectTitle", "Village road repair");
        activity = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        // The location arrives asynchronously. Until mLastKnownLocation is set, the latitude and
        // longitude labels and the posted latitude would be empty.
        TestSupport.await(() -> activity.mLastKnownLocation != null);
    }

    /**
     * Builds a connected NetworkInfo of the given type and subtype. The subtype only matters for
     * mobile networks, which is how the EDGE case is told apart from Wi-Fi.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    private void fill() {
        activity.commentEditText.setText("Walls up");
        activity.progressEditText.setText("70");
        // The date picker's month is zero-based, so month 10 with day 5 is shown as day 05 of
        // month 11 in the dd/MM/yyyy text asserted later.
        activity.onDateSet(null, 2026, 10, 5);
    }

    /**
     * Opens the image picker from the first image slot, writes a 2000 by 1500 PNG into the cache
     * directory, and hands that file back as the picker's result.
     */
    private void attachPhoto() throws Exception {
        activity.onAttachImage(activity.findViewById(R.id.form_update_image1));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(photo.getPath()));
        // The form reads the picked images from the ImagePickerImages extra, which is a parcelable
        // list of Image objects.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", images));
    }

    /**
     * Reads the first project's progress list from PortalServer's data. Index 0 already holds an
     * existing entry, so a new submission is expected at index 1.
     */
    private JSONArray progress() throws Exception {
        return PortalServer.data().getJSONArray("projects").getJSONObject(0).getJSONArray("project_progress");
    }

    @Test
    public void submitPostsTheProgressWithItsPhoto() throws Exception {
        assertEquals("Village road repair\nRR-101", ((TextView) activity.findViewById(R.id.form_title)).getText().toString());
        assertEquals("12.5", ((TextView) activity.findViewById(R.id.form_latitude)).getText().toString());
        assertEquals("77.25", ((TextView) activity.findViewById(R.id.form_longitude)).getText().toString());
        fill();
        assertEquals("05/11/2026", activity.dateEditText.getText().toString());

        attachPhoto();
        assertNotNull(activity.selectedImageFile);
        assertEquals(View.VISIBLE, activity.removeImageView.getVisibility());
        // Detaching must clear both the selected file and the remove button. The photo is then
        // attached again so that the submitted post carries an image.
        activity.onDeattachImage(null);
        assertNull(activity.selectedImageFile);
        assertEquals(View.GONE, activity.removeImageView.getVisibility());
        attachPhoto();
        activity.onSubmit(null);
        // The success dialog appears only after the server has replied. Confirming it finishes the
        // form.
        TestSupport.await(() -> TestSupport.dialog("Physical progress added successfully") != null);
        TestSupport.dialog("Physical progress added successfully").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        JSONObject entry = progress().getJSONObject(1);
        assertEquals("Walls up", entry.getString("comment"));
        assertEquals("70", entry.getString("physical_progress"));
        assertEquals("05/11/2026", entry.getString("completion_date"));
        assertEquals("12.5", entry.getString("latitude"));
        assertTrue(entry.has("image"));
    }

    @Test
    public void emptyFieldsSendNothing() {
        activity.progressEditText.setText("70");
        activity.onSubmit(null);
        assertNotNull(activity.commentEditText.getError());
        // A failed validation (here the empty comment) must neither send nor queue anything, so
        // the local request list stays empty.
        assertTrue(Utils.loadRequestParams(activity).isEmpty());
    }

    @Test
    public void slowNetworkQueuesThePostAndTheNextStartSendsIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On EDGE the form queues the post instead of sending it, and shows the saved message at
        // once without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        fill();
        attachPhoto();
        activity.onSubmit(null);
        TestSupport.dialog("Scheme was saved successfully. Thank you.").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, Utils.loadRequestParams(activity).size());
        // Writing the queued request to a Parcel and reading it back checks that the entry
        // survives parceling with the comment inside its first request parameter.
        Parcel parcel = Parcel.obtain();
        Utils.loadRequestParams(activity).get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(LocalRequestParam.CREATOR.createFromParcel(parcel).getReqParam1().toString().contains("Walls up"));

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        // With Wi-Fi restored, starting MainActivity sends the queued post. The queue empties, and
        // the comment and image reach the server.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.await(() -> Utils.loadRequestParams(activity).isEmpty());
        assertEquals("Walls up", progress().getJSONObject(1).getString("comment"));
        assertTrue(progress().getJSONObject(1).has("image"));
    }

    @Test
    public void failedPostIsQueuedAndAFailedResendKeepsIt() throws Exception {
        // A closed portal URL makes the direct post fail, so it is queued under the
        // addPhysicalProgress endpoint.
        System.setProperty("portal.url", TestSupport.closedUrl());
        fill();
        activity.onSubmit(null);
        TestSupport.await(() -> TestSupport.dialog("Scheme was saved successfully. Thank you.") != null);
        assertEquals("addPhysicalProgress", Utils.loadRequestParams(activity).get(0).getEndpoint());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The resend from MainActivity fails again and logs this message under the MyApp tag. The
        // entry must still be the only one in the queue.
        TestSupport.await(() -> ShadowLog.getLogsForTag("MyApp").stream().anyMatch(log -> log.msg.equals("failed to send: addPhysicalProgress")));
        assertEquals(1, Utils.loadRequestParams(activity).size());
    }
}
