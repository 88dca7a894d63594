/*
 * Exercises the error screen: how login and profile failures open it, what it shows and reports,
 * and where its retry button leads. The tests that open it directly go through open(), which
 * passes three extras (a type, an error text and an endpoint). Crash-report tests read what
 * PortalServer has recorded. Queue tests read the requests stored through Utils. Because reports
 * and requests arrive asynchronously, each of these tests waits with TestSupport.await before
 * asserting.
 */
package com.ixrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixrinia.android.helper.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startPortal();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.startPortal();
    }

    /**
     * Builds and fully sets up an ErrorActivity for the given type. The fixed "boom" and
     * "settings" extras are what errorScreenReportsTheCrash later expects to find in the crash
     * report.
     */
    private static ErrorActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
                .putExtra("type", type).putExtra("error", "boom").putExtra("endpoint", "settings");
        return Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
    }

    @Test
    public void serverDownOpensTheInternetError() throws Exception {
        // With the portal URL property pointed at TestSupport.closedUrl(), the login request
        // cannot succeed, so the screen must fall back to the "internet" error.
        System.setProperty("portal.url", TestSupport.closedUrl());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameEditText.setText("asha");
        login.passwordEditText.setText("secret1");
        login.onLogin(null);
        // Login runs off the main thread, so the assertions wait until some activity has been
        // started. peek leaves the intent in place for the get call below.
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("internet", intent.getStringExtra("type"));
        assertEquals("login", intent.getStringExtra("endpoint"));
    }

    @Test
    public void notFoundOpensThe404Error() throws Exception {
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        // Replacing the saved mobile before opening the profile is expected to make the profile
        // load end in a 404 error screen.
        Utils.saveMobile(RuntimeEnvironment.getApplication(), "0000");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals("404", shadowOf(profile).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void errorScreenReportsTheCrash() throws Exception {
        ErrorActivity activity = open("internet");
        assertTrue(((TextView) activity.findViewById(R.id.error_text)).getText().toString().contains("server is not responding"));
        // The report is sent in the background, so the test waits for exactly one recorded report.
        // Each map key below is checked against the extra it came from, or against a fixed value.
        TestSupport.await(() -> PortalServer.crashReports().size() == 1);
        Map<String, String> report = PortalServer.crashReports().get(0);
        assertEquals("boom", report.get("post_content"));
        assertEquals("settings", report.get("api"));
        assertEquals("crash", report.get("post_type"));
        assertEquals("IXRINIA", report.get("appname"));
    }

    @Test
    public void unsentCrashReportIsQueued() throws Exception {
        // Pointing crash.url at a closed address makes the report unsendable, so it should be kept
        // in the local request queue rather than lost.
        System.setProperty("crash.url", TestSupport.closedUrl());
        ErrorActivity activity = open("exception");
        TestSupport.await(() -> Utils.loadRequestParams(activity).size() == 1);
        assertEquals("listInfo/v2/all", Utils.loadRequestParams(activity).get(0).getEndpoint());
    }

    @Test
    public void retryGoesToLoginOrMainByTheToken() throws Exception {
        ErrorActivity activity = open("other");
        // No token is stored yet, so retry leads to the login screen. After TestSupport.logIn, the
        // same action leads to the main screen and finishes the error activity.
        activity.onRetry(null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestSupport.logIn(activity);
        ErrorActivity again = open("404");
        again.onRetry(null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
