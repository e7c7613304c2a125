/*
 * A RecyclerView ViewHolder that gives rows direct access to their context, resources and views.
 * Rows can start activities and use their screen's progress dialog, which requires that screen to
 * implement Display. They can also read the module's shared preferences from CNSDK. Subclasses
 * override setObject to bind their data.
 */
package milavan.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import milavan.cpsdk.CNSDK;

/**
 * A list row of the module: its view, given or inflated into the list, and what rows ask of their
 * screen (start a page, the screen's progress dialog, the module's preferences).
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflated against the parent for its layout params but not attached, since the
        // RecyclerView attaches item views itself.
        this(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        // This is the context the row was inflated with; the progress dialog methods cast it to
        // Display.
        return itemView.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public void startActivity(Intent intent) {
        getContext().startActivity(intent);
    }

    /** The screen's progress dialog; the rows' screens are the module's (ToolbarActivity). */
    public void showProgressDialog(String msg) {
        ((Display) getContext()).showProgressDialog(msg);
    }

    /**
     * Fails with a ClassCastException when the row's context is not a Display.
     */
    public void dismissProgressDialog() {
        ((Display) getContext()).dismissProgressDialog();
    }

    /** Shows the row's data; rows that show data override it. */
    public void setObject(Object object) {
    }

    protected SharedPreferences preferences() {
        // The module's "cnsdk" preferences; CNSDK.init must have run first, or the context it uses
        // is null.
        return CNSDK.instance().preferences();
    }
}
