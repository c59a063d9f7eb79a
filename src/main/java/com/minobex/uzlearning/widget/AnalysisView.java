/*
 * Compound view that inflates widget_analysis into itself and shows three texts: material
 * analysis, subject analysis and learning advice. The views are looked up once in the constructor,
 * so each setter only writes text into a TextView found earlier.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;

public class AnalysisView extends RelativeLayout {
    private TextView adviceView;
    private TextView materialView;
    private TextView subjectView;

    /**
     * Code-only construction path; it passes null attributes to the two-argument constructor so
     * inflation and view lookup happen in one place.
     */
    public AnalysisView(Context context) {
        this(context, null);
    }

    public AnalysisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_analysis, this);
        findViews();
    }

    private void findViews() {
        RelativeLayout suggestionView = (RelativeLayout) findViewById(R.id.rl_check);
        TextView suggestion = (TextView) findViewById(R.id.tv_check);
        materialView = (TextView) findViewById(R.id.tv_material);
        subjectView = (TextView) findViewById(R.id.tv_subject);
        adviceView = (TextView) findViewById(R.id.tv_advice);
    }

    public void setAdvice(String advice) {
        adviceView.setText(advice);
    }

    public void setMaterial(String material) {
        materialView.setText(material);
    }

    public void setSubject(String subject) {
        subjectView.setText(subject);
    }
}
