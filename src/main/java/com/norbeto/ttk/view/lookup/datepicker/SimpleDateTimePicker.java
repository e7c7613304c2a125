/*
 * A support DialogFragment that shows a DateTimePicker in an AlertDialog. make builds it with its
 * start date, listener and fragment manager, and show() then adds it through that manager. The
 * picker is built each time the dialog is created. OK passes picker.getDate() to the listener, and
 * Cancel only closes the dialog.
 */
package com.norbeto.ttk.view.lookup.datepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * A dialog with a DateTimePicker; OK hands the day picked to the listener.
 */
public class SimpleDateTimePicker extends DialogFragment {
    /**
     * Defaults to the current time when make does not set it; make always replaces it with its
     * argument.
     */
    private Date date = new Date();
    private DateTimePicker.OnDateTimeSetListener listener;
    private FragmentManager fragmentManager;
    private DateTimePicker picker;

    /**
     * Sets the fields directly on the new instance, so show() can be called on the result without
     * further setup.
     */
    public static SimpleDateTimePicker make(Date date, DateTimePicker.OnDateTimeSetListener listener,
                                            FragmentManager fragmentManager) {
        SimpleDateTimePicker dialog = new SimpleDateTimePicker();
        dialog.date = date;
        dialog.listener = listener;
        dialog.fragmentManager = fragmentManager;
        return dialog;
    }

    public void show() {
        // Uses the manager given to make, with a fixed tag; make must have supplied a non-null
        // manager.
        show(fragmentManager, "SimpleDateTimePicker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new picker is made on every dialog creation, always starting from the stored date, so
        // the OK handler reads from the picker of the dialog currently shown.
        picker = new DateTimePicker(getActivity(), date);
        return new AlertDialog.Builder(getActivity()).setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed, and OK then only closes the dialog.
                        if (listener != null) {
                            listener.DateTimeSet(picker.getDate());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
