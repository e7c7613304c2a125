/*
 * Fixes BillListAdapter's item type to Bill. The class is abstract, so it is used only through
 * subclasses, which pass the activity and the bill list through this constructor.
 */
package com.norbeto.ttk.view.lookup.history;

import android.app.Activity;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.view.BillListAdapter;

import java.util.List;

/**
 * The bills not uploaded yet, of every type, as the bill lists show them.
 */
public abstract class LocalAdapter extends BillListAdapter<Bill> {

    public LocalAdapter(Activity activity, List<Bill> bills) {
        super(activity, bills);
    }
}
