/*
 * Makes an auto-complete field act like a spinner. The drop-down opens on click and on gaining
 * focus, even with empty text, and focusing selects all the text so typing replaces it.
 * getSelectedItem and setSelectedItem resolve the field's text against the full entry list, and
 * they require the adapter to be an AutoCompleteAdapter.
 */
package com.norbeto.ttk.view.unreach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.norbeto.ttk.model.TTKException;

public class SpinnerAutoCompleteTextView extends AutoCompleteTextView {

	public SpinnerAutoCompleteTextView(Context context) {
		super(context);
		initClick();
	}

	public SpinnerAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClick();
	}

	public SpinnerAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initClick();
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	private void initClick() {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropDown();
			}
		});
		this.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showDropDown();
			}
		});
		this.setSelectAllOnFocus(true);
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears an error that an earlier failed getSelectedItem left on the field.
				SpinnerAutoCompleteTextView.this.setError(null);
			}
		});
	}

	/**
	 * When the text matches no entry, the exception's message is shown as the field's error before
	 * it is rethrown to the caller.
	 */
	public Object getSelectedItem() throws TTKException {
		AutoCompleteAdapter<?> adapter = (AutoCompleteAdapter<?>) getAdapter();
		try {
			return adapter.getSelectedItem(this.getText().toString());
		} catch (TTKException e) {
			this.setError(e.getLocalizedMessage());
			throw e;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setSelectedItem(Object object) {
		AutoCompleteAdapter adapter = (AutoCompleteAdapter) getAdapter();
		// Sets the text only when the object is in the full entry list, found through equals.
		// Otherwise the field is left as it is.
		if(adapter.contains(object)) 
			this.setText(object.toString()); 
	}
}
