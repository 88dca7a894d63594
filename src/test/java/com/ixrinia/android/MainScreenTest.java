/*
 * Checks the main screen's navigation drawer and start-up behaviour for a logged-in user: the
 * header's name, email and version, the two tabs, the About page, the update prompt, logout and
 * the helpline. item() looks up a drawer entry by its visible name. click() fires that entry's
 * listener and returns whatever activity it started, so each test can assert on the resulting
 * intent.
 */
package com.ixrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ixrinia.android.helper.Utils;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startPortal();
        TestSupport.logIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Scans every drawer item and returns the first PrimaryDrawerItem whose displayed name equals
     * the given text. It returns null when there is none, for example before the drawer has been
     * filled.
     */
    private IDrawerItem item(MainActivity activity, String name) {
        for (IDrawerItem item : activity.navBody.getDrawerItems())
            if (item instanceof PrimaryDrawerItem && name.equals(((PrimaryDrawerItem) item).getName().getText().toString()))
                return item;
        return null;
    }

    private Intent click(MainActivity activity, String name) throws Exception {
        // Drawer entries may be added after setup, so the lookup is retried until the named item
        // exists.
        TestSupport.await(() -> item(activity, name) != null);
        AbstractDrawerItem item = (AbstractDrawerItem) item(activity, name);
        // Calls the item's click listener directly with a null view and position 0, instead of
        // simulating a touch on the drawer list.
        item.getOnDrawerItemClickListener().onItemClick(null, 0, item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerShowsTheUserAndOpensTheServersPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Asha Rao", ((TextView) activity.headerView.findViewById(R.id.drawer_header_name)).getText().toString());
        assertEquals("asha@mail.example", ((TextView) activity.headerView.findViewById(R.id.drawer_header_email)).getText().toString());
        assertEquals("v1.0", ((TextView) activity.headerView.findViewById(R.id.drawer_header_ver)).getText().toString());
        assertEquals("Nearby", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Reports", activity.tabLayout.getTabAt(1).getText().toString());

        Intent intent = click(activity, "About");
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle());
        assertTrue(shadowOf(about.webView).getLastLoadDataWithBaseURL().data.contains("Follow the public works projects"));
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        // The server reports a version above the one the header shows, which should make the main
        // screen ask for an update.
        PortalServer.data().put("app_version", "1.1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> TestSupport.dialog("A new version is available, please update to the latest version.") != null);

        TestSupport.dialog("A new version is available, please update to the latest version.").getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the prompt finishes the activity and opens a market details URL for the app's
        // package.
        assertTrue(activity.isFinishing());
        assertEquals("market://details?id=com.ixrinia.android", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void logoutClearsTheStoredValues() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = click(activity, "Logout");
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Logout must remove both the stored token and the stored user, not only move to the login
        // screen.
        assertNull(Utils.loadToken(activity));
        assertNull(Utils.loadUser(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helplineDials() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = click(activity, "Helpline");
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:" + activity.getString(R.string.helpline_number), intent.getData().toString());
        // Runs any main-thread work still pending after the dial intent, so nothing queued by the
        // click is left unrun when the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
