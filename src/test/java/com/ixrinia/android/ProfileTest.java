/*
 * Tests the profile form and the OTP screen for a logged-in user. setUp opens ProfileActivity and
 * waits until the email field has been filled from the server. The update test checks that a
 * changed last name is saved, reaches the drawer header, and comes back when the profile is
 * reopened. The other tests check that empty or invalid input is flagged on the field and that
 * nothing else happens.
 */
package com.ixrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrinia.android.helper.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startPortal();
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile loads asynchronously, so a non-empty email field marks the moment the form
        // is filled.
        TestSupport.await(() -> activity.emailEditText.getText().length() > 0);
    }

    @Test
    public void opensFilledAndUpdates() throws Exception {
        assertEquals("Asha", activity.firstNameEditText.getText().toString());
        assertEquals("Rao", activity.lastNameEditText.getText().toString());
        assertEquals("asha@mail.example", activity.emailEditText.getText().toString());

        activity.lastNameEditText.setText("Kumar");
        activity.onUpdate(null);
        TestSupport.await(() -> "Profile Updated".equals(ShadowToast.getTextOfLatestToast()));
        // After the update, the stored name is the first and last name joined by a space, which is
        // what the drawer header then shows.
        assertEquals("Asha Kumar", Utils.loadName(activity));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Asha Kumar", ((TextView) main.headerView.findViewById(R.id.drawer_header_name)).getText().toString());

        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A fresh ProfileActivity loads from the server again, so the new last name must have been
        // saved there.
        TestSupport.await(() -> "Kumar".equals(reopened.lastNameEditText.getText().toString()));
    }

    @Test
    public void emptyNameAndBadEmailAreRefused() {
        // A name made only of a space is refused like an empty one.
        activity.firstNameEditText.setText(" ");
        activity.onUpdate(null);
        assertNotNull(activity.firstNameEditText.getError());

        activity.firstNameEditText.setText("Asha");
        activity.emailEditText.setText("asha@");
        activity.onUpdate(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.emailEditText.getError());
        // No update toast may appear after either refused attempt.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifyRefusesAnEmptyCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtpActivity.class)
                .putExtra("mobileNumber", "9800000001").putExtra("appKey", "key");
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, intent).setup().get();
        assertEquals("Verify Mobile Number", otp.getSupportActionBar().getTitle());
        // Verifying with the code field left empty sets an error on that field.
        otp.onVerify(null);
        assertNotNull(otp.otpEditText.getError());
    }
}
