package com.ixrinia.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixrinia.android.helper.Utils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.PortalServer;

/**
 * Starts the portal stand-in with fresh data and waits on the main looper for its answers.
 */
public class TestSupport {
    public static void startPortal() throws Exception {
        PortalServer.start();
    }

    /**
     * Runs the main looper until the condition holds; loopj and Picasso answer on their own threads
     * and then post to the main looper. The clock moves on as the real one does.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        fail("timed out");
    }

    /**
     * The map that the fragment hands over.
     */
    public static GoogleMap map(SupportMapFragment fragment) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        await(() -> map[0] != null);
        return map[0];
    }

    /**
     * The last location that the system's LocationManager knows, as a device would set it.
     */
    public static void setLastLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * A URL on this machine where nothing listens.
     */
    public static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    public static void logIn(Context context) throws Exception {
        Utils.saveToken(context, "tok-asha");
        Utils.saveUser(context, new JSONObject("{\"name\":\"Asha Rao\",\"email\":\"asha@mail.example\"}"));
        Utils.saveMobile(context, "9800000001");
    }

    /**
     * The message dialog with that text that is showing, or null.
     */
    public static MaterialDialog dialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null
                    && text.equals(((MaterialDialog) dialog).getContentView().getText().toString()))
                return (MaterialDialog) dialog;
        return null;
    }

    public static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
