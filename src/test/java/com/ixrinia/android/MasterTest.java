/*
 * Checks the list screen that shows projects, physical progress entries and transactions from a
 * JSON array passed as an intent extra. open() builds the activity for a given type, row() takes
 * the laid-out row view at an adapter position, and text() reads a TextView in that row. setUp
 * saves an upload folder before any list is opened. The tests assert row texts, icons, where a
 * click leads, when the image dialog opens, and the empty-list view.
 */
package com.ixrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrinia.android.helper.Utils;
import com.mikepenz.iconics.IconicsDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MasterTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startPortal();
        Utils.saveUploadFolder(RuntimeEnvironment.getApplication(), "uploads/");
    }

    /**
     * The type extra selects how rows are rendered. The jsonArray extra carries the items as a
     * JSON string.
     */
    private static MasterActivity open(String type, String array) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterActivity.class)
                .putExtra("type", type).putExtra("jsonArray", array);
        return Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
    }

    private static View row(MasterActivity activity, int position) {
        // This relies on setup() having laid out the RecyclerView. A position that has not been
        // bound returns no view holder, and the call then throws.
        return ((RecyclerView) activity.findViewById(R.id.master_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void projectRowsOpenTheirDetailsAndImage() throws Exception {
        MasterActivity activity = open("project", PortalServer.data().getJSONArray("projects").toString());
        View first = row(activity, 0);
        assertEquals("Village road repair", text(first, R.id.generic_title));
        assertEquals("RR-101", text(first, R.id.generic_subtitle));
        assertEquals("Sanctioned", text(first, R.id.generic_status));
        ImageView noImage = (ImageView) row(activity, 1).findViewById(R.id.generic_icon);
        // The second project has no image, so its icon falls back to the ic_no_image resource.
        assertEquals(R.drawable.ic_no_image, shadowOf(noImage.getDrawable()).getCreatedFromResId());

        first.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("project", details.getStringExtra("type"));
        // The details screen receives the clicked project as a JSON string in the jsonObject
        // extra.
        assertTrue(details.getStringExtra("jsonObject").contains("\"id\":\"101\""));

        row(activity, 1).findViewById(R.id.generic_icon).performClick();
        // Tapping the icon of an imageless row must not open the image dialog. The first row's
        // icon does open it, and for projects the comment text stays hidden.
        assertFalse(activity.profileDialog.isShowing());
        first.findViewById(R.id.generic_icon).performClick();
        assertTrue(activity.profileDialog.isShowing());
        assertEquals(View.GONE, activity.profileDialogCommentTextView.getVisibility());
    }

    @Test
    public void progressAndTransactionRows() throws Exception {
        MasterActivity progress = open("physicalProgress", PortalServer.data().getJSONArray("projects").getJSONObject(0).getJSONArray("project_progress").toString());
        // Progress titles are numbered from 1 by position, and the subtitle shows the entry's
        // date.
        assertEquals("Physical Progress #1", text(row(progress, 0), R.id.generic_title));
        assertEquals("2026-11-01", text(row(progress, 0), R.id.generic_subtitle));
        row(progress, 0).findViewById(R.id.generic_icon).performClick();
        assertEquals("Earthwork done", progress.profileDialogCommentTextView.getText().toString());

        MasterActivity transactions = open("transaction", PortalServer.data().getJSONArray("transactions").toString());
        assertEquals("Utilisation certificate", text(row(transactions, 1), R.id.generic_title));
        // Transaction icons are drawn as IconicsDrawable instances that carry an icon, rather than
        // as loaded images.
        assertNotNull(((IconicsDrawable) ((ImageView) row(transactions, 0).findViewById(R.id.generic_icon)).getDrawable()).getIcon());
    }

    @Test
    public void emptyListShowsTheEmptyView() {
        MasterActivity activity = open("transaction", "[]");
        // An empty array shows the empty-list view and hides the RecyclerView itself.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.master_list_emptylist).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.master_list).getVisibility());
    }
}
