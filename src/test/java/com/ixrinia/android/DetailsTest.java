/*
 * Robolectric tests that open DetailsActivity with a type and one JSON object, mostly taken from
 * the stub portal's data, and check what it shows and where each button leads. Every test starts
 * the stub portal, logs in and saves "uploads/" as the upload folder, which the image URL checked
 * in progressShowsItsImageAndMap is built from. Steps that depend on a portal answer use
 * TestSupport.await before reading the result. Clicks that start an activity at once are read
 * straight from the shadow.
 */
package com.ixrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixrinia.android.helper.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startPortal();
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        Utils.saveUploadFolder(RuntimeEnvironment.getApplication(), "uploads/");
    }

    /**
     * setup drives create, start and resume, so the returned activity already has its views
     * filled.
     */
    static DetailsActivity open(String type, JSONObject object) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("type", type).putExtra("jsonObject", object.toString());
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /**
     * Index 0 is a project with progress and transactions; index 1 has neither, as
     * projectWithoutTransactionsOrProgress relies on.
     */
    static JSONObject project(int index) throws Exception {
        return PortalServer.data().getJSONArray("projects").getJSONObject(index);
    }

    @Test
    public void projectShowsItsRowsChartAndButtons() throws Exception {
        DetailsActivity activity = open("project", project(0));
        View rows = activity.findViewById(R.id.details_linear_layout);
        assertEquals("Project Details", activity.getSupportActionBar().getTitle());
        assertEquals("Village road repair", ((TextView) activity.findViewById(R.id.details_name)).getText().toString());
        assertTrue(TestSupport.showsText(rows, "Amount"));
        assertTrue(TestSupport.showsText(rows, "\u20b9500000"));
        assertTrue(TestSupport.showsText(rows, "Status"));
        // The project id 101 must not appear as a row, even though it is passed on to the form
        // below.
        assertFalse(TestSupport.showsText(rows, "101"));

        // Three bars; the second carries the label "Total UC" as its entry data.
        List<BarEntry> bars = ((BarChart) activity.findViewById(R.id.details_progress_chart)).getData().getEntries();
        assertEquals(3, bars.size());
        assertEquals(300000f, bars.get(0).getY(), 0);
        assertEquals("Total UC", bars.get(1).getData());
        assertEquals(10000f, bars.get(2).getY(), 0);

        Button progress = (Button) activity.findViewById(R.id.details_progress_button);
        // The count in the button text, 1, is the number of progress entries.
        assertEquals("Show Physical Progress (1)", progress.getText().toString());
        progress.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals("physicalProgress", list.getStringExtra("type"));
        assertTrue(list.getStringExtra("jsonArray").contains("Earthwork done"));

        activity.findViewById(R.id.details_physical_progress_button).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("RR-101", form.getStringExtra("projectCode"));
        assertEquals("101", form.getStringExtra("projectId"));
        assertEquals("Village road repair", form.getStringExtra("projectTitle"));

        activity.findViewById(R.id.details_transaction_button).performClick();
        // The transaction list comes from the portal first, so the test waits until an activity
        // has started.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent transactions = shadowOf(activity).getNextStartedActivity();
        assertEquals("transaction", transactions.getStringExtra("type"));
        assertTrue(transactions.getStringExtra("jsonArray").contains("First installment"));
    }

    @Test
    public void projectWithoutTransactionsOrProgress() throws Exception {
        DetailsActivity activity = open("project", project(1));
        assertFalse(activity.findViewById(R.id.details_progress_button).isEnabled());
        // The second bar, Total UC, reads 0 for this project.
        assertEquals(0f, ((BarChart) activity.findViewById(R.id.details_progress_chart)).getData().getEntries().get(1).getY(), 0);

        activity.findViewById(R.id.details_transaction_button).performClick();
        // With no transactions, the portal call ends in this dialog instead of a list.
        TestSupport.await(() -> TestSupport.dialog("No transaction report found") != null);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes MyActivity.isNetworkSpeedNone true, and this message is
        // checked at once, with no await.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.details_transaction_button).performClick();
        assertTrue(TestSupport.dialog("Please make sure you are connected to the internet and try again.") != null);
    }

    @Test
    public void progressShowsItsImageAndMap() throws Exception {
        DetailsActivity activity = open("physicalProgress", project(0).getJSONArray("project_progress").getJSONObject(0));
        assertTrue(TestSupport.showsText(activity.findViewById(R.id.details_linear_layout), "Earthwork done"));
        // The test waits because the map area becomes visible only some time after setup returns.
        TestSupport.await(() -> activity.findViewById(R.id.details_utility_layout).getVisibility() == View.VISIBLE);
        GoogleMap map = TestSupport.map((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_map));
        assertEquals(12.9716, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // The marker sits at the object's latitude, and the camera zoom is 10.
        assertEquals(10f, map.getCameraZoom(), 0);

        ImageView image = (ImageView) activity.findViewById(R.id.details_imageview);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // The viewer receives the portal URL, the saved upload folder and the file name joined
        // together.
        assertEquals(System.getProperty("portal.url") + "uploads/site1.png", viewer.getStringExtra("imageUrl"));

        ImageViewerActivity imageViewer = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        // The picture loads in the background; once it is set, the viewer's progress dialog must
        // be gone.
        TestSupport.await(() -> ((ImageView) imageViewer.findViewById(R.id.imageviewer_image)).getDrawable() != null);
        assertFalse(imageViewer.getProgressDialog().isShowing());
    }

    @Test
    public void badCoordinatesShowNoMap() throws Exception {
        DetailsActivity activity = open("physicalProgress", new JSONObject("{\"comment\":\"x\",\"latitude\":\"abc\",\"longitude\":\"77.5\"}"));
        // Running the main looper's pending tasks lets posted work finish before the check; a
        // latitude of "abc" must leave the map area hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.details_utility_layout).getVisibility());
    }

    @Test
    public void downloadGoesToDownloadsAndSaysWhenComplete() throws Exception {
        // Both storage permissions are granted up front, so a permission check before the download
        // passes at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject transaction = new JSONObject(PortalServer.data().getJSONArray("transactions").getJSONObject(0).toString())
                .put("link", System.getProperty("portal.url") + "uploads/site1.png");
        DetailsActivity activity = open("transaction", transaction);
        // The transaction's id is not shown as a row.
        assertFalse(TestSupport.showsText(activity.findViewById(R.id.details_linear_layout), "Id"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.details_download_button).getVisibility());

        // downloadId holds the id DownloadManager gave the request, and the shadow looks the
        // request up by it here.
        activity.onDownload(null);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(activity.downloadId);
        assertEquals(System.getProperty("portal.url") + "uploads/site1.png", shadowOf(request).getUri().toString());
        // The file goes to the Download folder under the last path segment of the link.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/site1.png"));

        // The completion broadcast leads to a dialog whose OK button opens the system downloads
        // list.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        TestSupport.await(() -> TestSupport.dialog("Download complete") != null);
        TestSupport.dialog("Download complete").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
