/*
 * Stand-in for the image picker library's ImagePicker, which no registry here serves. start()
 * opens ImagePickerActivity for request 100; the look that the setters ask for is not drawn.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int REQUEST_CODE_PICKER = 100;
    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setToolbarColor(String color) {
        return this;
    }

    public ImagePicker setStatusBarColor(String color) {
        return this;
    }

    public ImagePicker setToolbarTextColor(String color) {
        return this;
    }

    public ImagePicker setToolbarIconColor(String color) {
        return this;
    }

    public ImagePicker setProgressBarColor(String color) {
        return this;
    }

    public ImagePicker setBackgroundColor(String color) {
        return this;
    }

    /**
     * Ignored: one image always comes back, while the library's multiple mode allows several.
     */
    public ImagePicker setMultipleMode(boolean multipleMode) {
        return this;
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        return this;
    }

    /**
     * Ignored; the library offers a camera option when this is true.
     */
    public ImagePicker setShowCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker setFolderTitle(String title) {
        return this;
    }

    public ImagePicker setDoneTitle(String title) {
        return this;
    }

    public ImagePicker setSavePath(String path) {
        return this;
    }

    public void start() {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), REQUEST_CODE_PICKER);
    }
}
