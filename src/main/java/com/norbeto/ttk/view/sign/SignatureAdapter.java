/*
 * Spinner adapter for signature names that adds a trailing row for adding a new name. Its list
 * holds the original names plus at most one name added by the user; name rows show centred text
 * and the extra row shows an image. Clicking the extra row opens a dialog, and a name of 1 to 12
 * characters that passes the bad-word check is appended, the drop-down is closed and the new name
 * selected. The listener set in the constructor left-aligns the view shown for the selection.
 */
package com.norbeto.ttk.view.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignatureAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	private LayoutInflater inflater = null;
	private Activity activity;
	private Spinner spinner;
	private String[] originalObjects;
	private List<String> objects;

	public SignatureAdapter(final Activity activity, Spinner spinner, String[] objects) {
		// The array also goes to ArrayAdapter, but getCount and getItem are overridden to read the
		// objects list instead.
		super(activity, android.R.layout.simple_spinner_item, objects);
		this.activity = activity;
		this.spinner = spinner;
		this.originalObjects = objects;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A mutable copy lets addItem append, while originalObjects is kept to rebuild the list.
		this.objects = new ArrayList<String>(Arrays.asList(originalObjects));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// getCustomView centres every name row, so the selected view is switched back to
				// left alignment here.
				TextView selection = (TextView) view.findViewById(R.id.textViewSignature);
				selection.setGravity(Gravity.LEFT);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public int getCount() {
		// one extra row for adding a new signature
		return objects.size() + 1;
	}

	@Override
	public String getItem(int position) {
		// Valid only for positions below objects.size(); the add row sits at index objects.size().
		return objects.get(position);
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getCustomView(position, cnvtView, prnt);
	}

	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		return getCustomView(pos, cnvtView, prnt);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sign_signature_item, parent, false);
		}

		TextView textViewSignature = (TextView) convertView.findViewById(R.id.textViewSignature);
		ImageView imageButtonSignature = (ImageView) convertView.findViewById(R.id.imageButtonSignature);

		// Example with 3 names: positions 0 to 2 show text and position 3, the add row, shows only
		// the image.
		textViewSignature.setVisibility(position < objects.size() ? View.VISIBLE : View.GONE);
		imageButtonSignature.setVisibility(position >= objects.size() ? View.VISIBLE : View.GONE);

		if (position < objects.size()) {
			textViewSignature.setGravity(Gravity.CENTER_HORIZONTAL);
			textViewSignature.setText(getItem(position));
			// Clearing the listener does not undo the clickable state an earlier listener set, so
			// it is cleared explicitly, letting the drop-down handle the tap as a selection.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			// Only the add row gets the click listener; a recycled view has it cleared when
			// reused for a name row.
			convertView.setOnClickListener(this);
		}

		return convertView;
	}

	@Override
	public void onClick(final View v) {
		final EditText input = new EditText(getContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.sign_name).setView(input).setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null);

		final AlertDialog alertDialog = builder.create();

		// The positive button gets its own listener once the dialog is shown, so a rejected name
		// keeps the dialog open instead of letting the default handler dismiss it.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String signature = input.getText().toString();
						// Accepts 1 to 12 characters; an empty or 13-character name shows the
						// length error and keeps the dialog open.
						if (!signature.isEmpty() && signature.length() <= 12) {
							try {
								// A bad word makes this throw; its message is shown on the field
								// and nothing is added.
								TTKApp.getModel().getBadWordMgr().checkBadWord(signature);
							} catch (TTKException ex) {
								input.setError(ex.getLocalizedMessage());
								return;
							}
							addItem(signature);
							// close the spinner drop-down by simulating a back key press
							final View root = v.getRootView();
							root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
							root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
							alertDialog.dismiss();
						} else {
							input.setError("1-12位字符");
						}
					}
				});
			}
		});
		alertDialog.show();
	}

	private void addItem(String item) {
		// The list is rebuilt from the originals before adding, so an earlier added name is
		// replaced: originals [A, B], adding C then D gives [A, B, D].
		objects.clear();
		objects.addAll(Arrays.asList(originalObjects));
		objects.add(item);
		notifyDataSetChanged();
		// Index size minus one is the new name, not the add row; false selects it without
		// animation.
		spinner.setSelection(objects.size() - 1, false);
	}
}
