/*
 * One lettered answer choice. The letter comes from OPTION_LABELS at the given position, and the
 * body is HTML with images fetched over HTTP. The checked flag drives the letter's style (1 when
 * checked, 0 when not), while setAnswerStatus applies any other style, such as result marking.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.util.AnswerStyle;
import com.minobex.uzlearning.util.StringUtil;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class OptionView extends LinearLayout {
    private String optionHtml;
    private boolean checked;
    @Bind(R.id.tv_option_text)
    HtmlTextView tvOptionText;

    @Bind(R.id.tv_option_no)
    TextView tvOptionNo;

    private int position;

    public OptionView(Context context, String optionHtml, int position) {
        this(context, null, optionHtml, position);
    }

    /**
     * Needs the bound fields, so it runs after ButterKnife.bind; every option starts unchecked.
     */
    private void setupView() {
        tvOptionNo.setText(StringUtil.OPTION_LABELS[position]);
        tvOptionText.setHtml(optionHtml, new HtmlHttpImageGetter(tvOptionText));
        checked = false;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns the rendered text as displayed, not the HTML source.
     */
    public String getOptionText() {
        return tvOptionText.getText().toString();
    }

    /**
     * The zero-based position given at construction, e.g. 0 for the first option.
     */
    public int getSelectedNo() {
        return position;
    }

    public void setAnswerStatus(int status) {
        AnswerStyle.setAnswerStyle(tvOptionNo, status);
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checked) {
            AnswerStyle.setAnswerStyle(tvOptionNo, 1);
        } else {
            AnswerStyle.setAnswerStyle(tvOptionNo, 0);
        }
    }

    public OptionView(Context context, AttributeSet attrs, String optionHtml, int position) {
        super(context, attrs);
        this.optionHtml = optionHtml;
        this.position = position;
        inflate(context, R.layout.widget_option, this);
        // Binding must follow inflate so the ids resolve inside this view.
        ButterKnife.bind(this);
        setupView();
    }

}
