/*
 * Launches LoginActivity, checks that the username and password fields are shown, then draws the
 * whole window into a bitmap and saves it as a PNG.
 */
package com.ixrinia.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app at its launcher with the portal stand-in up, and leaves a picture of the screen
 * in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherOpensLoginScreen() throws Exception {
        TestSupport.startPortal();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.login_username).isShown());
        assertTrue(root.findViewById(R.id.login_password).isShown());

        // The bitmap is sized to the decor view after setup has laid it out. Creating the PNG file
        // throws if the target directory does not exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
