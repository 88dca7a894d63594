/*
 * Base activity that lays out each screen as a vertical column with a toolbar above the subclass
 * layout. It keeps one progress dialog and shared helpers for messages, form checks, the keyboard,
 * runtime permissions, network state, app version and picture shrinking. Subclasses supply the
 * title, the layout, whether the toolbar hides, and what to do once permissions are held. onCreate
 * must run before showProgress, hideProgress or getProgressDialog, because the dialog is built at
 * its end. requestAppPermissions and onRequestPermissionsResult both end in onPermissionsGranted,
 * which is called with the request code either at once or after the system grants every permission
 * asked for.
 */
package com.ixrinia.android.custom;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrinia.android.R;
import com.ixrinia.android.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of every screen: puts the layout under a toolbar titled by getToolbarTitle, and holds the
 * dialogs, messages, field checks, permission requests and device facts that the screens share.
 */
public abstract class MyActivity extends AppCompatActivity {
    /**
     * The longer side of a picture after resizeBitmap.
     */
    private static final int MAX_IMAGE_SIZE = 1024;
    /**
     * Set to this in onCreate; toaster passes it on to Utils.
     */
    public Context myContext;
    Toolbar toolbar;
    /**
     * Indeterminate and not cancellable, so it stays up until hideProgress or a response handler's
     * onFinish dismisses it.
     */
    MaterialDialog progressDialog;

    protected abstract String getToolbarTitle();

    protected abstract int getLayoutResourceId();

    protected abstract boolean hideToolbar();

    /**
     * Receives the requestCode given to requestAppPermissions, so one screen can tell several
     * requests apart.
     */
    public abstract void onPermissionsGranted(int requestCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The dark action bar overlay gives light title text on the colorPrimary background.
        toolbar = new Toolbar(new ContextThemeWrapper(this, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The layout is attached to root, so it sits below the toolbar in the same column.
        getLayoutInflater().inflate(getLayoutResourceId(), root, true);
        setContentView(root);

        // Screens read their intent in getToolbarTitle, so it runs even when the toolbar is hidden.
        String title = getToolbarTitle();
        // Must come before getSupportActionBar, which returns the toolbar only after this call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        // The toolbar stays the support action bar even when hidden, so its title is still set.
        if (hideToolbar()) toolbar.setVisibility(View.GONE);

        progressDialog = new MaterialDialog.Builder(this).content("Please wait...").progress(true, 0).cancelable(false).build();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public MaterialDialog getProgressDialog() {
        return progressDialog;
    }

    public void showProgress() {
        // A dialog shown on a finishing activity has no valid window to attach to, so the call is
        // skipped then.
        if (!isFinishing()) progressDialog.show();
    }

    public void hideProgress() {
        progressDialog.dismiss();
    }

    public void showMessage(String message) {
        showMessage(message, null);
    }

    public void showMessage(String message, MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).content(message).positiveText(android.R.string.ok);
        // With a callback the dialog can't be cancelled, so OK is the only way out and the
        // callback always runs. Without a callback the dialog can be dismissed freely.
        if (callback != null) builder.onPositive(callback).cancelable(false);
        builder.show();
    }

    public void toaster(String text) {
        Utils.toaster(myContext, text);
    }

    public void showSnackbar(String text, int duration) {
        // android.R.id.content is the frame that holds root, so the snackbar spans the whole
        // screen.
        Snackbar.make(findViewById(android.R.id.content), text, duration).show();
    }

    /**
     * Marks an empty (or blank) field with an error and gives it the focus.
     */
    public boolean validateEmpty(EditText editText) {
        return validate(editText, !editText.getText().toString().trim().isEmpty(), "This field is required");
    }

    public boolean validateEmail(EditText editText) {
        // The text is trimmed first, so spaces around an address don't make it fail the pattern.
        return validate(editText, Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches(), "Enter a valid email address");
    }

    private boolean validate(EditText editText, boolean valid, String error) {
        // A null error clears any mark left on the field by an earlier failed check.
        editText.setError(valid ? null : error);
        if (!valid) requestFocus(editText);
        return valid;
    }

    public void requestFocus(View view) {
        // The keyboard is forced open only when the view actually took the focus.
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void hideKeyboard() {
        Utils.hideKeyboard(this);
    }

    /**
     * Calls onPermissionsGranted at once when every permission is held; otherwise asks for them,
     * after the rationale when the system says one is due, and calls it once they are granted.
     */
    public void requestAppPermissions(final String[] permissions, int rationaleStringId, final int requestCode) {
        // granted is ANDed and showRationale ORed across all permissions. With two permissions,
        // one held and the other once denied, granted ends false and showRationale true, so the
        // rationale dialog is shown. An empty array leaves granted true and calls
        // onPermissionsGranted at once.
        boolean granted = true, showRationale = false;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else if (showRationale) {
            showMessage(getString(rationaleStringId), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The request goes out only after OK, since the rationale dialog can't be
                    // cancelled.
                    ActivityCompat.requestPermissions(MyActivity.this, permissions, requestCode);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission is enough to skip the callback.
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED) return;
        // An empty result array, as when the request is interrupted, calls nothing.
        if (grantResults.length > 0) onPermissionsGranted(requestCode);
    }

    private NetworkInfo getNetworkInfo() {
        // getActiveNetworkInfo returns null when no network is active.
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public boolean isNetworkSpeedNone() {
        NetworkInfo info = getNetworkInfo();
        return info == null || !info.isConnected();
    }

    /**
     * No connection, or a 2G mobile one.
     */
    public boolean isNetworkSpeedSlow() {
        // Past this check the info is non-null and connected, so the lookup below can be
        // dereferenced.
        if (isNetworkSpeedNone()) return true;
        NetworkInfo info = getNetworkInfo();
        // Wi-Fi, Ethernet and any other non-mobile link count as fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return false;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so the checked exception is wrapped as
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }

    public String getCurrentAppVersion() {
        return getPackageInfo().versionName;
    }

    public String getCurrentAppVersionName() {
        return getCurrentAppVersion();
    }

    public int getCurrentAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * A JPEG copy in the cache whose longer side is at most MAX_IMAGE_SIZE pixels, or null when the
     * file can't be read as a picture or the copy can't be written.
     */
    public File resizeBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into options and no pixels are
        // allocated. A file that can't be decoded leaves outWidth and outHeight non-positive.
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the power-of-two sample size until the decoded longer side is at most twice
        // MAX_IMAGE_SIZE. A 5000 x 3000 picture steps through 5000, 2500 and 1250, so it decodes
        // at 1250 x 750 with inSampleSize 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2 * MAX_IMAGE_SIZE)
            options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return null;
        // Continuing the example, scale is min(1, 1024 / 1250) = 0.8192, giving 1024 x 614. A
        // picture already within 1024 keeps scale 1 but is still re-encoded.
        float scale = Math.min(1f, (float) MAX_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max keeps a very thin picture at least one pixel wide and high, which
        // createScaledBitmap requires.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);

        // The copy goes to the app's cache directory under a name built from the current time in
        // milliseconds.
        File resized = new File(getCacheDir(), "resized_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(resized)) {
            // JPEG at quality 80; try-with-resources closes the stream on both the success and the
            // failure path.
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return resized;
    }
}
