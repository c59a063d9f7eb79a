/*
 * Wires HistoryActivity's six @Bind fields: bind looks up each id in source through the finder and
 * casts it to the field's type, and unbind sets the same fields back to null.
 */
package com.minobex.uzlearning.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.widget.NormalTopBar;

public class HistoryActivity$$ViewBinder<T extends HistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so the
    // layout must contain all six views.
    view = finder.findRequiredView(source, R.id.ntb_title_bar, "field 'ntbTitleBar'");
    target.ntbTitleBar = finder.castView(view, R.id.ntb_title_bar, "field 'ntbTitleBar'");
    view = finder.findRequiredView(source, R.id.tv_label_answer_accuracy, "field 'tvLabelAnswerAccuracy'");
    target.tvLabelAnswerAccuracy = finder.castView(view, R.id.tv_label_answer_accuracy, "field 'tvLabelAnswerAccuracy'");
    view = finder.findRequiredView(source, R.id.tv_answer_accuracy, "field 'tvAnswerAccuracy'");
    target.tvAnswerAccuracy = finder.castView(view, R.id.tv_answer_accuracy, "field 'tvAnswerAccuracy'");
    view = finder.findRequiredView(source, R.id.tv_label_accuracy, "field 'tvLabelAccuracy'");
    target.tvLabelAccuracy = finder.castView(view, R.id.tv_label_accuracy, "field 'tvLabelAccuracy'");
    view = finder.findRequiredView(source, R.id.tv_accuracy, "field 'tvAccuracy'");
    target.tvAccuracy = finder.castView(view, R.id.tv_accuracy, "field 'tvAccuracy'");
    view = finder.findRequiredView(source, R.id.fl_history, "field 'flHistory'");
    target.flHistory = finder.castView(view, R.id.fl_history, "field 'flHistory'");
  }

  @Override
  public void unbind(T target) {
    // Clears every bound reference so the activity no longer holds the views after unbinding.
    target.ntbTitleBar = null;
    target.tvLabelAnswerAccuracy = null;
    target.tvAnswerAccuracy = null;
    target.tvLabelAccuracy = null;
    target.tvAccuracy = null;
    target.flHistory = null;
  }
}
