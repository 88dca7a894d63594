/*
 * Drives MainActivity's report fragment, the second fragment, through SearchActivity under
 * Robolectric against fresh portal data and a saved login. openSearch taps the search button and
 * captures the intent that would start the search. The test builds SearchActivity from that
 * intent, picks spinner rows with choose and waits for the dependent lists the portal fills.
 * returnResult then hands the search's result back to MainActivity, as finishing would. The checks
 * cover the list passed to MasterActivity, the choices carried into the next search, cancelling,
 * empty portal answers and a search that matches nothing.
 */
package com.ixrinia.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ixrinia.android.MainActivity;
import com.ixrinia.android.MasterActivity;
import com.ixrinia.android.R;
import com.ixrinia.android.SearchActivity;
import com.ixrinia.android.TestSupport;
import com.ixrinia.android.model.SearchParam;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    MainActivity activity;
    ReportFragment report;

    @Before
    public void setUp() throws Exception {
        TestSupport.startPortal();
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        report = (ReportFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // Every test opens the search, which needs the scheme list, so setup waits until the
        // fragment has loaded it.
        TestSupport.await(() -> report.schemeList != null);
    }

    private Intent openSearch() {
        report.getView().findViewById(R.id.report_search_button).performClick();
        // Robolectric records a started activity instead of launching it, so each test builds
        // SearchActivity from this intent itself.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MaterialSpinner spinner(SearchActivity search, int id) {
        return (MaterialSpinner) search.findViewById(id);
    }

    /**
     * Picks a row as a tap in the drop-down does; the drop-down leaves out the selected row.
     */
    private static void choose(MaterialSpinner spinner, int index) {
        // Rows after the selected one shift up by one. With the placeholder at index 0 selected,
        // index 1 is row 0. With index 2 selected, index 1 stays row 1, because rows before the
        // selected one keep their place.
        int row = index > spinner.getSelectedIndex() ? index - 1 : index;
        spinner.getListView().performItemClick(null, row, row);
    }

    private void returnResult(Intent request, SearchActivity search) {
        // Copies the result code and intent that SearchActivity set onto MainActivity's
        // onActivityResult, as the system would when the search finishes.
        shadowOf(activity).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void searchListsTheMatchingProjects() throws Exception {
        Intent request = openSearch();
        assertEquals(SearchActivity.class.getName(), request.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        assertEquals(Arrays.asList("Select Scheme", "Rural Roads", "School Buildings"), spinner(search, R.id.search_scheme).getItems());
        assertEquals(0, spinner(search, R.id.search_scheme).getSelectedIndex());
        assertEquals("Select AC/PC/District", spinner(search, R.id.search_district).getItems().get(0));

        // Choosing Rural Roads makes the portal fill the district spinner. Its two districts
        // replace the placeholder list.
        choose(spinner(search, R.id.search_scheme), 1);
        TestSupport.await(() -> spinner(search, R.id.search_district).getItems().size() == 2);
        assertEquals(Arrays.asList("Hill District", "River District"), spinner(search, R.id.search_district).getItems());
        // The first jurisdiction makes the portal fill the department spinner, whose first item
        // becomes "Public Works".
        choose(spinner(search, R.id.search_jurisdiction), 1);
        TestSupport.await(() -> "Public Works".equals(spinner(search, R.id.search_department).getItems().get(0)));

        // RESULT_OK leads MainActivity to fetch the matching projects and start MasterActivity.
        // That is why the test waits for a started activity after returnResult.
        search.onSearch(null);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        returnResult(request, search);
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("project", list.getStringExtra("type"));
        assertTrue(list.getStringExtra("jsonArray").contains("RR-101"));
        // RR-103 exists in the portal data but does not match these filters.
        assertTrue(!list.getStringExtra("jsonArray").contains("RR-103"));

        // A second search starts with the last choices and the loaded district list in its extras.
        // The new SearchActivity selects those same rows again.
        Intent again = openSearch();
        assertEquals("Rural Roads", ((SearchParam) again.getParcelableExtra("selectedSchemeFilter")).getName());
        List<SearchParam> districts = again.getParcelableArrayListExtra("districtList");
        assertEquals(2, districts.size());
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class, again).setup().get();
        assertEquals(1, spinner(second, R.id.search_scheme).getSelectedIndex());
        assertEquals("Hill District", spinner(second, R.id.search_district).getItems().get(spinner(second, R.id.search_district).getSelectedIndex()));
    }

    @Test
    public void cancelKeepsTheSelections() {
        Intent request = openSearch();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        // Financial year row 2 is picked and then cancelled. RESULT_CANCELED leaves the fragment's
        // filter at its placeholder.
        choose(spinner(search, R.id.search_financial_year), 2);
        search.onCancel(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        returnResult(request, search);
        assertEquals("Select Financial Year", report.selectedFinancialYearFilter.getName());
    }

    @Test
    public void emptyAnswerFallsBackToThePlaceholder() throws Exception {
        // Removes the third district entry before the search opens. The steps below then expect
        // scheme 2 to get no districts, so the spinner falls back to its placeholder alone;
        // jurisdiction 2 does the same for departments.
        PortalServer.data().getJSONArray("districts").remove(2);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, openSearch()).setup().get();
        choose(spinner(search, R.id.search_scheme), 1);
        TestSupport.await(() -> spinner(search, R.id.search_district).getItems().size() == 2);
        choose(spinner(search, R.id.search_scheme), 2);
        TestSupport.await(() -> spinner(search, R.id.search_district).getItems().equals(Arrays.asList("Select AC/PC/District")));
        choose(spinner(search, R.id.search_jurisdiction), 1);
        TestSupport.await(() -> "Public Works".equals(spinner(search, R.id.search_department).getItems().get(0)));
        choose(spinner(search, R.id.search_jurisdiction), 2);
        TestSupport.await(() -> spinner(search, R.id.search_department).getItems().equals(Arrays.asList("Select Executive Agency")));
        search.onSearch(null);
        // When only the placeholder is left, the returned filter has no id and carries the
        // placeholder's name.
        SearchParam department = shadowOf(search).getResultIntent().getParcelableExtra("selectedDepartmentFilter");
        assertEquals("", department.getId());
        assertEquals("Select Executive Agency", department.getName());
    }

    @Test
    public void noMatchSaysSo() throws Exception {
        Intent request = openSearch();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.search_project_code)).setText("XX-1");
        search.onSearch(null);
        returnResult(request, search);
        TestSupport.await(() -> TestSupport.dialog("No projects match the filters") != null);
        assertNotNull(report.selectedDistrictFilter);
    }
}
