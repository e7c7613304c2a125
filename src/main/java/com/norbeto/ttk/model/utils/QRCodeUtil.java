/*
 * createQRImage encodes the text with ZXing, paints each module black or white into a pixel array,
 * adds the logo at a fifth of the width through addLogo, and saves the result as PNG. addLogo
 * draws on a copy, so the caller's bitmap stays untouched.
 */
package com.norbeto.ttk.model.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * QR codes as pictures, with a logo in the middle.
 */
public class QRCodeUtil {

    /**
     * Writes the QR code of the content, width by height, with the logo in its middle, as a PNG
     * file; false when it can't.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets a code still read with part of it covered, which the logo in the middle
            // relies on.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A one-module quiet zone around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major order: pixel (x, y) sits at y times width plus x.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                bitmap = addLogo(bitmap, logo, 0.2f);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Encoding and file errors end here as false; a compress that fails returns false
            // above.
            return false;
        }
    }

    /** The picture with the logo drawn in its middle, the logo ratio times the picture's width. */
    public static Bitmap addLogo(Bitmap src, Bitmap logo, float ratio) {
        if (src == null || logo == null) {
            return src;
        }
        // Canvas needs a mutable bitmap, and the one createQRImage builds from pixels is
        // immutable; copying also leaves src unchanged.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = (int) (src.getWidth() * ratio);
        // The height keeps the logo's aspect. A 500-wide code at 0.2 gives w 100, and a 64 by 32
        // logo then gives h 50, placed at left 200. A zero-width logo gets height 0 instead of a
        // division by zero.
        int h = logo.getWidth() == 0 ? 0 : w * logo.getHeight() / logo.getWidth();
        int left = (src.getWidth() - w) / 2, top = (src.getHeight() - h) / 2;
        new Canvas(result).drawBitmap(logo, null, new Rect(left, top, left + w, top + h), null);
        return result;
    }
}
