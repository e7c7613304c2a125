/*
 * Declares what a label printer driver offers, so callers can build a label without knowing the
 * device. That covers connecting by address, checking the connection, setting the page size,
 * drawing boxes, lines, text, bar codes, QR codes and bitmaps, and then printing, feeding and
 * reading the printer's status.
 */
package com.norbeto.ttk.view.tool;

import android.graphics.Bitmap;

/**
 * A label printer: connect to it, set up a page, draw on it, print.
 */
public interface BasePrinter {
    boolean connect(String address);

    void disconnect();

    boolean isConnected();

    void print(int horizontal, int skip);

    void pageSetup(int pageWidth, int pageHeight);

    void drawBox(int lineWidth, int top_left_x, int top_left_y, int bottom_right_x, int bottom_right_y);

    void drawLine(int lineWidth, int start_x, int start_y, int end_x, int end_y, boolean fullline);

    void drawText(int text_x, int text_y, String text, int fontSize, int rotate, int bold, boolean reverse, boolean underline);

    /**
     * Same as the other drawText, with a width and height added for the text.
     */
    void drawText(int text_x, int text_y, int width, int height, String str, int fontSize, int rotate, int bold, boolean reverse, boolean underline);

    void drawBarCode(int start_x, int start_y, String text, int type, int rotate, int linewidth, int height);

    void drawQrCode(int start_x, int start_y, String text, int rotate, int ver, int lel);

    void drawGraphic(int start_x, int start_y, int bmp_size_x, int bmp_size_y, Bitmap bmp);

    String printerStatus();

    void feed();
}
