/*
 * Adapts the PrintPP_CPCL printer library to the BasePrinter interface, so screens such as
 * PrintPriviewActivity drive the printer through BasePrinter calls. Most methods pass their
 * arguments straight to the one PrintPP_CPCL instance made in the constructor and return its
 * result.
 */
package com.norbeto.ttk.view.tool;

import android.graphics.Bitmap;

import printpp.printpp.PrintPP_CPCL;

public class QrPrinterImpl implements BasePrinter {
	/**
	 * Created once in the constructor and never replaced, so one wrapper owns one library
	 * connection.
	 */
	private PrintPP_CPCL print;

	public QrPrinterImpl() {
		print = new PrintPP_CPCL();
	}

	@Override
	public boolean connect(String address) {
		// The library's own connect result is ignored; success is read back from isConnected right
		// after the call.
		print.connect(address);
		return isConnected();
	}

	@Override
	public void disconnect() {
		if (print != null)
			print.disconnect();
	}

	@Override
	public boolean isConnected() {
		return print.isConnected();
	}

	@Override
	public void print(int horizontal, int skip) {
		print.print(horizontal, skip);
	}

	@Override
	public void pageSetup(int pageWidth, int pageHeight) {
		print.pageSetup(pageWidth, pageHeight);
	}

	@Override
	public void drawBox(int lineWidth, int top_left_x, int top_left_y, int bottom_right_x, int bottom_right_y) {
		print.drawBox(lineWidth, top_left_x, top_left_y, bottom_right_x, bottom_right_y);
	}

	@Override
	public void drawLine(int lineWidth, int start_x, int start_y, int end_x, int end_y, boolean fullline) {
		print.drawLine(lineWidth, start_x, start_y, end_x, end_y, fullline);
	}

	@Override
	public void drawText(int text_x, int text_y, String text, int fontSize, int rotate, int bold, boolean reverse, boolean underline) {
		print.drawText(text_x, text_y, text, fontSize, rotate, bold, reverse, underline);
	}

	@Override
	public void drawText(int text_x, int text_y, int width, int height, String str, int fontSize, int rotate, int bold, boolean reverse, boolean underline) {
		print.drawText(text_x, text_y, width, height, str, fontSize, rotate, bold, underline, reverse);

	}

	@Override
	public void drawBarCode(int start_x, int start_y, String text, int type, int rotate, int linewidth, int height) {
		print.drawBarCode(start_x, start_y, text, type, rotate, linewidth, height);

	}

	@Override
	public void drawQrCode(int start_x, int start_y, String text, int rotate, int ver, int lel) {
		print.drawQrCode(start_x, start_y, text, rotate, ver, lel);

	}

	@Override
	public void drawGraphic(int start_x, int start_y, int bmp_size_x, int bmp_size_y, Bitmap bmp) {
		print.drawGraphic(start_x, start_y, bmp_size_x, bmp_size_y, bmp);

	}

	@Override
	public String printerStatus() {
		// Returns the library's status text as is. PrintPriviewActivity treats "OK" as ready and
		// "Printing" as busy.
		return print.printerStatus();
	}

	@Override
	public void feed() {
		print.feed();
	}

}
