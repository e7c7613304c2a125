/*
 * Stand-in for the label printer's SDK (a Bluetooth device, not rebuilt here): it "connects" to
 * any address, keeps the commands drawn on the page, moves them to the printed pages on print,
 * and reports its status.
 */
package printpp.printpp;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrintPP_CPCL {
    private String address;
    private final List<String> page = new ArrayList<String>();
    public final List<List<String>> printed = new ArrayList<List<String>>();

    public void connect(String address) {
        this.address = address == null || address.isEmpty() ? null : address;
    }

    public void disconnect() {
        address = null;
    }

    public boolean isConnected() {
        return address != null;
    }

    public String printerStatus() {
        return isConnected() ? "OK" : "NotConnected";
    }

    public void pageSetup(int pageWidth, int pageHeight) {
        page.clear();
        page.add("page " + pageWidth + "x" + pageHeight);
    }

    public void drawBox(int lineWidth, int x0, int y0, int x1, int y1) {
        page.add("box " + x0 + "," + y0 + " " + x1 + "," + y1 + " w" + lineWidth);
    }

    public void drawLine(int lineWidth, int x0, int y0, int x1, int y1, boolean fullline) {
        page.add("line " + x0 + "," + y0 + " " + x1 + "," + y1 + " w" + lineWidth + (fullline ? "" : " dashed"));
    }

    /**
     * Only the position and text are kept here, so font size, rotation, bold, reverse and
     * underline leave no trace for a test to check, though a CPCL printer draws the text with
     * them.
     */
    public void drawText(int x, int y, String text, int fontSize, int rotate, int bold, boolean reverse, boolean underline) {
        page.add("text " + x + "," + y + " " + text);
    }

    public void drawText(int x, int y, int width, int height, String text, int fontSize, int rotate, int bold,
                         boolean underline, boolean reverse) {
        page.add("text " + x + "," + y + " " + width + "x" + height + " " + text);
    }

    public void drawBarCode(int x, int y, String text, int type, int rotate, int lineWidth, int height) {
        page.add("barcode " + x + "," + y + " " + text);
    }

    public void drawQrCode(int x, int y, String text, int rotate, int ver, int lel) {
        page.add("qrcode " + x + "," + y + " " + text);
    }

    public void drawGraphic(int x, int y, int width, int height, Bitmap bmp) {
        page.add("graphic " + x + "," + y + " " + width + "x" + height);
    }

    public void feed() {
        page.add("feed");
    }

    public void print(int horizontal, int skip) {
        if (isConnected()) {
            printed.add(new ArrayList<String>(page));
        }
        page.clear();
    }
}
