/*
 * Stand-in for the camera view and the ZBar decoder behind the scanner (a device and a native
 * library, not rebuilt here): a plain view that, while its camera is on, hands each text given to
 * scan() to its ResultHandler as a read code.
 */
package milavan.capture.zbar;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraOn;
    private boolean flash;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public boolean getFlash() {
        return flash;
    }

    /** The camera sees a code with this text. */
    public void scan(String text) {
        if (cameraOn && resultHandler != null) {
            // Every result is tagged CODE128 whatever text is scanned, while ZBar reports the
            // symbology it actually decoded.
            resultHandler.handleResult(new Result(text, new BarcodeFormat("CODE128")));
        }
    }
}
