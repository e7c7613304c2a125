/*
 * Shared base for RecyclerView adapters in this package: it defines view-type constants and three
 * ready-made holders that inflate the list's loading, empty and error rows. The header and footer
 * type constants are bit flags that subclasses OR with a row index. The mask picks those flag bits
 * back out of a view type.
 */
package milavan.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import milavan.base.BaseViewHolder;
import milavan.cpsdk.R;
import milavan.widget.LoadingErrorView;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder>
{
    public static final int ITEM_ID = 0x10;

    public static final int LOADING_ID = 0x0;
    public static final int EMPTY_ID = 0x1000;
    public static final int ERROR_ID = 0x100000;

    /**
     * Covers both the header and footer flag bits. ANDing a view type with it yields HEADER_TYPE,
     * FOOTER_TYPE or 0, and ANDing with its complement yields the row index; e.g. 0x10000003 gives
     * HEADER_TYPE and index 3.
     */
    public static final int HEADER_FOOTER_TYPE_MASK = 0x11000000;

    public static final int HEADER_TYPE = 0x10000000;
    public static final int FOOTER_TYPE = 0x01000000;

    public static class EmptyViewHolder extends BaseViewHolder
    {
        private TextView emptyTextView;

        public EmptyViewHolder(Context context, ViewGroup parent)
        {
            this(LayoutInflater.from(context).inflate(R.layout.cn_empty_item, parent, false));
        }

        public EmptyViewHolder(View root)
        {
            super(root);
            emptyTextView = (TextView) root.findViewById(android.R.id.empty);
        }

        public void setEmptyText(String emptyText)
        {
            // Null or empty text falls back to the default message string resource, so the empty
            // row never shows blank.
            if(!TextUtils.isEmpty(emptyText))
            {
                emptyTextView.setText(emptyText);
            } else
            {
                emptyTextView.setText(getResources().getString(R.string.cn_default_empty_msg));
            }
        }
    }

    public static class ErrorViewHolder extends BaseViewHolder
    {
        public LoadingErrorView loadingErrorView;

        public ErrorViewHolder(Context context, ViewGroup parent)
        {
            this(LayoutInflater.from(context).inflate(R.layout.cn_error_item, parent, false));
        }

        public ErrorViewHolder(View root)
        {
            super(root);
            // The inflated root (cn_error_item) is itself the LoadingErrorView.
            if(root instanceof LoadingErrorView)
            {
                loadingErrorView = (LoadingErrorView) root;
            }
        }

        /**
         * Both setRetry overloads need a holder whose root was a LoadingErrorView, the only case
         * in which the constructor sets this field.
         */
        public void setRetry(LoadingErrorView.LoadRetry callback)
        {
            loadingErrorView.setCallBack(callback);
        }

        public void setRetry(String error, LoadingErrorView.LoadRetry callback)
        {
            loadingErrorView.setErrorMessage(error);
            loadingErrorView.setCallBack(callback);
        }
    }

    public static class LoadingViewHolder extends BaseViewHolder
    {
        public LoadingViewHolder(Context context, ViewGroup parent)
        {
            this(LayoutInflater.from(context).inflate(R.layout.cn_loading_item, parent, false));
        }

        public LoadingViewHolder(View root)
        {
            super(root);
        }
    }
}
