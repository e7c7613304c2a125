/*
 * Shows the screen for a cancelled order. It inflates a fixed layout and sets the wave-line strip
 * to repeat its bitmap along the width instead of stretching it.
 */
package milavan.orderdetail;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.BaseFragment;
import milavan.cpsdk.R;

public class OrderCancelFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cn_order_cancel_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onCreate (Bundle savedinstanceState) {
        super.onCreate (savedinstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View mWaveLineView = view.findViewById(R.id.cn_order_detail_cancel_fragment_dropdown_wave_line);
        // Only a BitmapDrawable background has a tile mode; a missing view or any other kind of
        // drawable leaves the strip as the layout draws it.
        if (mWaveLineView != null && mWaveLineView.getBackground() != null && mWaveLineView.getBackground()instanceof BitmapDrawable) {
            BitmapDrawable bmp = (BitmapDrawable) mWaveLineView.getBackground();
            bmp.mutate();  // make sure that we aren't sharing state anymore
            bmp.setTileModeX(Shader.TileMode.REPEAT);
        }
    }
}
