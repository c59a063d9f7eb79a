// Stand-in for org.angmarch.views.NiceSpinner (NiceSpinner library, served by no registry here):
// a drop-down shown as a text; a tap offers its items in a list dialog.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {
    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    private int questionNo;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spinner locked with setClickable(false) stays shut.
                if (isClickable()) {
                    showList();
                }
            }
        });
    }

    /**
     * Sets the items; index 0 is the blank entry.
     */
    public void attachDataSource(List<String> items) {
        this.items = new ArrayList<>(items);
        showSelected();
    }

    public void setQuestionNo(int questionNo) {
        this.questionNo = questionNo;
        showSelected();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Shows the item at this index without calling the listener.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        showSelected();
    }

    // While the blank entry is selected the blank's number is shown.
    private void showSelected() {
        if (selectedIndex == 0) {
            setText(String.valueOf(questionNo));
        } else {
            setText(items.get(selectedIndex));
        }
    }

    private void showList() {
        // The dialog lists every item, the selected one too; the library's NiceSpinner leaves the
        // selected item out of its drop-down.
        new AlertDialog.Builder(getContext())
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelectedIndex(which);
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(((AlertDialog) dialog).getListView(),
                                    NiceSpinner.this, which, which);
                        }
                    }
                })
                .show();
    }
}
