/*
 * A header row holder that adds nothing to BaseViewHolder, since its setupViews step is empty.
 */
package milavan.pickorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;

public class PickOrderHeaderViewHolder extends BaseViewHolder{

    public PickOrderHeaderViewHolder(View itemView) {
        super(itemView);
    }
    public PickOrderHeaderViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        setupViews();
    }

    private void setupViews(){

    }


}
