/*
 * A support Fragment whose whole view is a ZBarScannerView. The camera runs only while the
 * fragment is resumed. Each resume sets the host activity as the result handler, so the activity
 * must implement ZBarScannerView.ResultHandler. torch and getScannerView use the view created in
 * onCreateView.
 */
package milavan.capture.zbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the camera's scanner and hands each code read to the activity, which is its
 * ZBarScannerView.ResultHandler.
 */
public class ScannerFragment extends Fragment {
    private ZBarScannerView scannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scannerView = new ZBarScannerView(getActivity());
        return scannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fails with a ClassCastException when the host activity does not implement ResultHandler.
        scannerView.setResultHandler((ZBarScannerView.ResultHandler) getActivity());
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera on every pause, so other apps can use it while this screen is hidden.
        scannerView.stopCamera();
    }

    public void torch(boolean on) {
        // Works only after onCreateView has run; before that scannerView is null.
        scannerView.setFlash(on);
    }

    public ZBarScannerView getScannerView() {
        return scannerView;
    }
}
