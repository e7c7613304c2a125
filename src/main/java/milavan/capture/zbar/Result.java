/*
 * Holds one scan: the decoded text and its BarcodeFormat, both fixed at construction.
 */
package milavan.capture.zbar;

/**
 * A code read by the scanner: its text and its kind.
 */
public class Result {
    private final String contents;
    private final BarcodeFormat barcodeFormat;

    public Result(String contents, BarcodeFormat barcodeFormat) {
        this.contents = contents;
        this.barcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
