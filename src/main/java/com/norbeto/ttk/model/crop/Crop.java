/*
 * A builder for the crop screen: the constructor takes the picture's Uri, output and setCropType
 * add extras, and start opens CropImageActivity for a result. pickImage asks the system for any
 * picture, and getOutput reads back the file the crop screen wrote.
 */
package com.norbeto.ttk.model.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts picking a picture, and cropping one into the output file (CropImageActivity).
 */
public class Crop {
    /**
     * The calling Activity matches these codes in onActivityResult to tell a pick result from a
     * crop result.
     */
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;
    static final String EXTRA_CIRCLE = "circle";

    private final Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent().setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /** True crops a circle, false a square. */
    public Crop setCropType(boolean circle) {
        cropIntent.putExtra(EXTRA_CIRCLE, circle);
        return this;
    }

    /**
     * Call output first, because the crop screen writes to whatever Uri it finds under
     * EXTRA_OUTPUT.
     */
    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /** The cropped picture's file, from the crop screen's result. */
    public static Uri getOutput(Intent result) {
        // Use only on RESULT_OK; after a failure the crop screen finishes without setting a result
        // intent.
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
