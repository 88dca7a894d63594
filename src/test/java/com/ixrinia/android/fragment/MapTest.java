package com.ixrinia.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.Marker;
import com.ixrinia.android.DetailsActivity;
import com.ixrinia.android.MainActivity;
import com.ixrinia.android.MasterActivity;
import com.ixrinia.android.TestSupport;
import com.ixrinia.android.helper.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    MapFragment map;

    @Before
    public void setUp() throws Exception {
        TestSupport.startPortal();
        TestSupport.logIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Permission is granted before the activity is built, so the fragment has it from its first
     * lifecycle step; passing false leaves it ungranted. The map fragment is taken as the first
     * fragment the activity's manager holds.
     */
    private void open(boolean permission) throws Exception {
        if (permission) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        map = (MapFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Both conditions are needed: later steps click markers on mMap and index into statusList,
        // and either may still be loading after setup.
        TestSupport.await(() -> map.mMap != null && map.statusList.size() > 0);
    }

    /**
     * Titles are joined in marker order with single spaces, so two markers give "RR-101 SB-102"
     * and no markers give an empty string.
     */
    private String markerCodes() {
        StringBuilder codes = new StringBuilder();
        for (Marker marker : map.markers) codes.append(marker.getTitle()).append(' ');
        return codes.toString().trim();
    }

    @Test
    public void nearbyProjectsShowAsMarkersAndOpen() throws Exception {
        TestSupport.setLastLocation(12.9716, 77.5946);
        open(true);
        TestSupport.await(() -> map.markers.size() == 1);
        assertEquals("RR-101", markerCodes());
        assertEquals(30f, map.markers.get(0).getHue(), 0);
        assertTrue(map.mMap.isMyLocationEnabled());

        // In the stub GoogleMap a click on a marker's view is the info-window tap, which is
        // expected to open DetailsActivity with that project's JSON.
        map.markers.get(0).getView().performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("project", details.getStringExtra("type"));
        assertTrue(details.getStringExtra("jsonObject").contains("\"project_code\":\"RR-101\""));

        // The list button hands every fetched project to MasterActivity as one JSON array.
        map.listFab.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getStringExtra("jsonArray").contains("RR-101"));
    }

    @Test
    public void sliderSavesTheDistanceAndFetchesAgain() throws Exception {
        TestSupport.setLastLocation(12.9716, 77.5946);
        open(true);
        TestSupport.await(() -> map.markers.size() == 1);

        // Progress 1 stands for 2 km. The saved distance and the label change as soon as the
        // progress moves, but setProgress never calls onStopTrackingTouch, so the test calls it by
        // hand to start the new fetch.
        map.distanceSeekbar.setProgress(1);
        assertEquals(2, Utils.loadDistance(activity));
        assertEquals("2 km", map.distanceTextView.getText().toString());
        shadowOf((SeekBar) map.distanceSeekbar).getOnSeekBarChangeListener().onStopTrackingTouch(map.distanceSeekbar);
        TestSupport.await(() -> map.markers.size() == 2);
        assertEquals("RR-101 SB-102", markerCodes());
    }

    @Test
    public void statusFilterKeepsTheChosenStatuses() throws Exception {
        // The distance is saved before the activity opens, so the first fetch already covers 2 km
        // and yields both markers.
        Utils.saveDistance(RuntimeEnvironment.getApplication(), 2);
        TestSupport.setLastLocation(12.9716, 77.5946);
        open(true);
        TestSupport.await(() -> map.markers.size() == 2);
        assertEquals("uploads/", Utils.loadUploadFolder(activity));

        map.searchFab.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Every status starts out selected in the filter dialog.
        assertEquals(map.statusList.size(), dialog.getSelectedIndices().length);
        // Keeping only "Full Complete" leaves SB-102 as the one marker.
        dialog.setSelectedIndices(new Integer[]{map.statusList.indexOf("Full Complete")});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("SB-102", markerCodes());

        // The filter must outlast the timed refresh. Holding the old first project and waiting for
        // a different object proves that a new list arrived after five seconds of looper time, and
        // the markers still show only SB-102.
        Object before = map.projectList.get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.await(() -> map.projectList.get(0) != before);
        assertEquals("SB-102", markerCodes());
    }

    @Test
    public void refreshesEveryFiveSecondsOnTheNearbyTab() throws Exception {
        TestSupport.setLastLocation(12.9716, 77.5946);
        open(true);
        TestSupport.await(() -> map.markers.size() == 1);

        // Moving about 0.0134 degrees north (roughly 1.5 km) takes RR-101 out of the 1 km default
        // range and brings SB-102 in. The next five-second refresh reads this new location.
        TestSupport.setLastLocation(12.9850, 77.5946);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.await(() -> "SB-102".equals(markerCodes()));
    }

    /**
     * Counts the "MyApp" log lines that mention project_search_details. This shows that a portal
     * answer was handled even after the fragment is gone.
     */
    private static long answers() {
        return ShadowLog.getLogsForTag("MyApp").stream().filter(log -> log.msg.contains("project_search_details")).count();
    }

    @Test
    public void aNewViewGetsItsOwnClientAndMap() throws Exception {
        TestSupport.setLastLocation(12.9716, 77.5946);
        open(true);
        TestSupport.await(() -> map.markers.size() == 1);
        Object before = map.projectList.get(0);
        // Detaching and attaching rebuilds the fragment's view. A new first object in projectList
        // shows that the rebuilt view fetched again on its own.
        activity.getSupportFragmentManager().beginTransaction().detach(map).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(map).commitNow();
        TestSupport.await(() -> !map.projectList.isEmpty() && map.projectList.get(0) != before);
        assertEquals("RR-101", markerCodes());
    }

    @Test
    public void leavingWhileProjectsLoadIsSafe() throws Exception {
        TestSupport.setLastLocation(12.9716, 77.5946);
        open(true);
        TestSupport.await(() -> map.markers.size() == 1);
        // The count is taken before asking again, so the wait below passes only when this
        // request's answer is handled after the activity is destroyed. Handling it must not fail
        // the test.
        long answers = answers();
        map.getNearbyProjects();
        controller.pause().stop().destroy();
        TestSupport.await(() -> answers() > answers);
    }

    @Test
    public void noProjectsNearbySaysSo() throws Exception {
        // This point lies far from both projects, so the answer is empty.
        TestSupport.setLastLocation(10.0, 70.0);
        open(true);
        TestSupport.await(() -> TestSupport.showsText(activity.getWindow().getDecorView(), "No Projects Nearby"));
        assertEquals(0, map.markers.size());
    }

    @Test
    public void withoutPermissionNothingIsFetched() throws Exception {
        TestSupport.setLastLocation(12.9716, 77.5946);
        open(false);
        // Runs posted work, including the stub client's onConnected, before checking that no
        // location or projects were taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(map.mLastKnownLocation);
        assertTrue(map.projectList.isEmpty());

        map.listFab.performClick();
        // Without a location, the list button shows a toast and asks again for fine location with
        // MainActivity's request code.
        assertEquals("Fetching projects. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.PERMISSION_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
