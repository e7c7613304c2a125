/*
 * Keeps the photo folder path, reads it when the class loads, and offers helpers to build a file
 * path there, load a file scaled down, and round-trip a bitmap through compression.
 */
package com.norbeto.ttk.model.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The pictures the camera takes for bills, and their scaling.
 */
public class BitmapUtil {
    /** The folder of the camera's pictures. */
    public static String pathUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "TTK-APP/photo/";

    /** Where the camera puts the picture of that name. */
    public static String getPhotopath(String name) {
        // Creates the folder on every call and ignores whether that worked, so the path is
        // returned even if the folder is missing.
        new File(pathUrl).mkdirs();
        return pathUrl + name;
    }

    /** The picture in the file, scaled down by a power of two to about width by height. */
    public static Bitmap getBitmapFromUrl(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more still meets both targets: 4000 by 3000 with
        // targets 800 by 600 gives sample 4, which decodes to 1000 by 750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture as it reads back after compressing at that quality. */
    public static Bitmap compressImage(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        byte[] bytes = out.toByteArray();
        // Returns a new bitmap that carries the compression loss; the bitmap passed in is left
        // unchanged.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
