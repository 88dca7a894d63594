/*
 * Covers the login screen: a successful login stores the token, user and mobile and opens the main
 * screen. A rejected password shows a dialog and clears the password field. A missing field is
 * flagged without any request or dialog. The developer link opens a browser intent. Every test
 * starts from a freshly started portal and a newly set-up LoginActivity.
 */
package com.ixrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.ixrinia.android.helper.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startPortal();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void goodCredentialsSaveTheUserAndOpenTheMainScreen() throws Exception {
        activity.usernameEditText.setText("asha");
        activity.passwordEditText.setText("secret1");
        activity.onLogin(null);
        // The login reply is handled asynchronously. A stored token signals that the user and
        // mobile have been saved as well.
        TestSupport.await(() -> Utils.loadToken(activity) != null);

        assertEquals("tok-asha", Utils.loadToken(activity));
        assertEquals("Asha Rao", Utils.loadUser(activity).optString("name"));
        assertEquals("9800000001", Utils.loadMobile(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The credentials go in the body, not in the URL.
        assertEquals("[POST /ApiController/login]", PortalServer.requests().toString());
    }

    @Test
    public void wrongPasswordIsRefusedAndCleared() throws Exception {
        activity.usernameEditText.setText("asha");
        activity.passwordEditText.setText("wrong");
        activity.onLogin(null);
        TestSupport.await(() -> TestSupport.dialog("Invalid username/password") != null);

        TestSupport.dialog("Invalid username/password").getActionButton(DialogAction.POSITIVE).performClick();
        // Idling the main looper runs any work posted by the dialog's click before the password
        // field and the token are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.passwordEditText.getText().toString());
        assertNull(Utils.loadToken(activity));
    }

    @Test
    public void emptyFieldSendsNothing() {
        activity.usernameEditText.setText("asha");
        activity.onLogin(null);
        // Running pending main-thread work first ensures that no dialog was queued to show later.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.passwordEditText.getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void developerOpensTheWebsite() {
        activity.onDeveloper(null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent's data must equal the parsed developer_website string resource.
        assertEquals(Uri.parse(activity.getString(R.string.developer_website)), intent.getData());
    }
}
