/*
 * One row of a matching question: a spinner of options beside a text view that shows either the
 * HTML stem or the chosen option. Position 0 means no answer. Choosing an item writes the answer
 * into the shared AnswerEntry at index and reports the whole answer list to the hosting context,
 * which must implement AnswerCallback. setAnswerStatus locks the spinner and colors it for status
 * 3 or 4, and unlocks it for status 0.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.callback.AnswerCallback;

import java.util.List;

import org.angmarch.views.LongNiceSpinner;

public class MatchingItemView extends LinearLayout {
    private LongNiceSpinner spinner;
    private TextView stemView;

    private List<String> options;
    private String stem;
    private int questionNo;
    private AnswerEntry entry;
    private int index;

    public MatchingItemView(Context context, List<String> options, String stem, int questionNo,
                            AnswerEntry entry, int index) {
        this(context, null, options, stem, questionNo, entry, index);
    }

    public int getSelectedIndex() {
        return spinner.getSelectedIndex();
    }

    /**
     * Any status other than 3, 4 or 0 leaves the spinner unchanged.
     */
    public void setAnswerStatus(int status) {
        if (status == 3) {
            spinner.setClickable(false);
            spinner.setTextColor(getContext().getResources().getColor(R.color.bg_answer_right));
        } else if (status == 4) {
            spinner.setClickable(false);
            spinner.setTextColor(getContext().getResources().getColor(R.color.bg_answer_wrong));
        } else if (status == 0) {
            spinner.setClickable(true);
            spinner.setTextColor(getContext().getResources().getColor(R.color.text_content));
        }
    }

    /**
     * Only the display changes here; this method does not write to the entry. Index 0 brings back
     * the stem.
     */
    public void setSelectedIndex(int selectedIndex) {
        spinner.setSelectedIndex(selectedIndex);
        if (selectedIndex == 0) {
            stemView.setText(Html.fromHtml(stem));
        } else {
            // options is the spinner's own data source, so spinner positions index it directly.
            stemView.setText(options.get(selectedIndex));
        }
    }

    public MatchingItemView(Context context, AttributeSet attrs,
                            List<String> options, String stem, int questionNo,
                            AnswerEntry entry, int index) {
        super(context, attrs);
        this.options = options;
        this.stem = stem;
        this.questionNo = questionNo;
        this.entry = entry;
        this.index = index;

        inflate(context, R.layout.widget_matching_item, this);
        bindViews();

        setupSpinner();
    }

    private void bindViews() {
        spinner = (LongNiceSpinner) findViewById(R.id.lns_spinner);
        stemView = (TextView) findViewById(R.id.tv_stem);
    }

    private void setupSpinner() {
        spinner.setQuestionNo(questionNo);

        spinner.attachDataSource(options);
        spinner.setBackgroundColor(getContext().getResources().getColor(R.color.bg_primary_light));
        spinner.setOnItemSelectedListener(new SelectionListener(spinner));

        stemView.setText(Html.fromHtml(stem));
    }

    /**
     * The constructor argument is not kept; the listener uses the enclosing view's fields.
     */
    public class SelectionListener implements AdapterView.OnItemSelectedListener {
        public SelectionListener(LongNiceSpinner spinner) {}

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Throws ClassCastException if the context does not implement AnswerCallback.
            AnswerCallback activity = (AnswerCallback) getContext();
            if (position == 0) {
                stemView.setText(Html.fromHtml(stem));
                // Two spaces mark a blank answer at this index.
                entry.getUserAnswer().set(index, "  ");
                activity.onAnswersBatchUpdated(entry.getUserAnswer(), entry.getOriginalID());
            } else {
                stemView.setText(options.get(position));
                // Stored answers are zero-based over the real options, since position 0 is the
                // blank entry: position 2 stores "1".
                entry.getUserAnswer().set(index, String.valueOf(position-1));
                activity.onAnswersBatchUpdated(entry.getUserAnswer(), entry.getOriginalID());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }
}
