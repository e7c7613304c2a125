/*
 * Shows the names of a list of CPInfo as a single-choice list. setData fills the adapter and
 * checks the first row, and a tap checks that row and reports it through endSelect. The getters
 * read the name or code of the checked entry from the kept list, returning "" when the list is
 * empty.
 */
package milavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import milavan.module.CPInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of courier companies to pick one from: a tap selects a row and tells the listener.
 */
public class ScrollerNumberPicker extends ListView {
    public interface OnSelectListener {
        void selecting(int id, String text);

        void endSelect(int id, String text);
    }

    private List<CPInfo> data = new ArrayList<CPInfo>();
    private OnSelectListener onSelectListener;
    /**
     * Index into data of the checked row. It is changed only through setDefault, which also checks
     * that row in the ListView.
     */
    private int selected;

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setDefault(position);
                if (onSelectListener != null) {
                    onSelectListener.endSelect(position, getSelectedText());
                }
            }
        });
    }

    public void setData(List<CPInfo> data) {
        // Keeps the caller's list itself. Later changes to it reach the getters but not the
        // adapter, whose names were copied here.
        this.data = data;
        List<String> names = new ArrayList<String>();
        for (CPInfo cp : data) {
            names.add(cp.getCpName());
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        // Row 0 is checked even for empty data; the getters test isEmpty before they use the
        // index.
        setDefault(0);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public int getListSize() {
        return data.size();
    }

    public void setDefault(int index) {
        selected = index;
        setItemChecked(index, true);
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected).getCpName();
    }

    public String getSelectedCode() {
        return data.isEmpty() ? "" : data.get(selected).getCpCode();
    }
}
