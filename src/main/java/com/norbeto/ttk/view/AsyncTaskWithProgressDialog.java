package com.norbeto.ttk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;

/**
 *
 * The utility class to implement a wrapper of {@link android.os.AsyncTask} which has automatic
 * progress dialog when executing.
 *
 * @param <P>
 */
public abstract class AsyncTaskWithProgressDialog<P> extends AsyncTask<P, Void, TTKException> {

    // ================================ Instance Variable ================================

    private ProgressDialog dialog;

    /**
     * The value is null if no ProgressDialog is needed.
     */
    private String waitingMessage;

    protected Context context;

    // ================================ Constructor public ================================

    public AsyncTaskWithProgressDialog(Context context) {
        // Uses the default waiting text, so a dialog is shown; pass null to the other constructor
        // to skip it.
        this(context, context.getString(R.string.waiting));
    }

    public AsyncTaskWithProgressDialog(Context context, String waitingMessage) {
        this.context = context;
        this.waitingMessage = waitingMessage;
    }

    // ================================ Override methods ================================

    /** @see android.os.AsyncTask#onPreExecute() **/
    @Override
    protected void onPreExecute() {
        if (waitingMessage != null) {
            // Indeterminate dialog with an empty title.
            dialog = ProgressDialog.show(context, "", waitingMessage, true);
        }
    }

    /**
     * Dismisses the progress dialog on the UI thread.
     * <p>
     * If no error is encountered, it calls the method {@link #onSuccess()}; otherwise, it displays
     * the error with {@link #onError(TTKException)}.
     *
     * @param e
     *            {@link TTKException} encountered in {@link #doInBackground(Object...)}.
     */
    @Override
    protected void onPostExecute(TTKException e) {
        // Dismissed before the callbacks so errors are not shown over the dialog.
        if (dialog != null)
            dialog.dismiss();
        if (e != null) {
            onError(e);
        } else {
            onSuccess();
        }
    }

    /**
     * Called when it is to stop the {@link #doInBackground(Object...)} and display the exception.
     * <p>
     * The default implementation is to toast a Toast displays
     * {@link TTKException#getLocalizedMessage()} if <code>waitingMessage != null</code>. The
     * subbclass may overrides it.
     * </p>
     *
     * @param e
     *            The TTKException to stop the execution.
     */
    protected void onError(TTKException e) {
        // Without a waiting message the task is silent and errors are not toasted.
        if (waitingMessage != null) {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called when it is successfully to stop the {@link #doInBackground(Object...)}.
     * <p>
     * The default implementation is to do nothing. The subbclass may overrides it.
     * </p>
     * 
     */
    protected void onSuccess() {
    }

    /**
     * Return null on success or the TTKException to report; onPostExecute picks onSuccess or
     * onError from it.
     */
    @Override
    protected abstract TTKException doInBackground(P... params);
}
