/*
 * Names the symbology of a scanned code, as a plain string.
 */
package milavan.capture.zbar;

/**
 * The kind of code read, by name (QRCODE, CODE128 ...).
 */
public class BarcodeFormat {
    private final String name;

    public BarcodeFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
