/*
 * Array adapter for auto-complete fields that keeps its own full copy of the entries. The shown
 * list is cleared and refilled by the filter, while filtering always runs over the complete copy.
 * A match is any entry whose toString contains the typed text. getSelectedItem maps typed text
 * back to an entry by exact toString equality and throws TTKException when nothing matches.
 */
package com.norbeto.ttk.view.unreach;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.norbeto.ttk.model.TTKException;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter<T> extends ArrayAdapter<T> implements Filterable {
    private Context context;
    private List<T> entries;

    public AutoCompleteAdapter(Context context, int textViewResourceId, List<T> entries) {
    	super(context, textViewResourceId, entries);
        // A separate copy is needed because publishResults clears and refills the list that
        // ArrayAdapter shows. Without it, every entry filtered out once would be lost.
        this.entries = new ArrayList<T>(entries);
    }

    /**
     * Checks the full copy, not the currently filtered list.
     */
    public boolean contains(T entry) {
    	return entries.contains(entry);
    }
    
    @Override
    public Filter getFilter() {
        // Created lazily on first use, and the same filter instance is returned after that.
        if (myFilter == null) {
            myFilter = new ArrayFilter();
        }
        return myFilter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Null or empty text yields every entry, as when the field is cleared.
            if (prefix == null || prefix.length() == 0) {
                results.values = new ArrayList<T>(entries);
                results.count = entries.size();
            } else {
                List<T> fitedEntries = new ArrayList<T>();
                for (T entry : entries) {
                    // This is a case-sensitive match anywhere in the text, not only at the start.
                    // For example, typing "B" matches an entry shown as "ABC".
                    if (entry.toString().contains(prefix)) {
                        fitedEntries.add(entry);
                    }
                }
                results.values = fitedEntries;
                results.count = fitedEntries.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // The list is cleared first, so if results.values is null the drop-down stays empty.
            clear();
            List<T> newValues = (List<T>) results.values;
            if (newValues != null) {
                addAll(newValues);
                notifyDataSetChanged();
            }
        }
    }

    private AutoCompleteAdapter<T>.ArrayFilter myFilter;
	
	/**
	 * The text must match an entry's toString exactly. Among duplicates, the first match is
	 * returned.
	 */
	public T getSelectedItem(String contentStr) throws TTKException { 
        for (T entry : entries) {
            if (entry.toString().equals(contentStr)) {
            	return entry;
            }
        }
        throw new TTKException("输入不完整"); 
	}
	
}
