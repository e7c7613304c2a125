/*
 * Callbacks through which fragments receive BaseActivity's barcode and photo results.
 */
package com.norbeto.ttk.view;

import android.graphics.Bitmap;

public interface BaseActivityListener {

	void onBarcodeScaned(String barCode);

	void onPhotoTook(boolean ok, Bitmap bitMap);
}
