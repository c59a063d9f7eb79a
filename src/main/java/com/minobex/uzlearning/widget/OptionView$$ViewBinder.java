/*
 * Binds an OptionView's two text fields. bind looks up each required view by id in the source and
 * casts it into the target's package-private field, and unbind clears both fields. The quoted
 * field names appear only in the error raised when a view is missing.
 */
package com.minobex.uzlearning.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;

public class OptionView$$ViewBinder<T extends com.minobex.uzlearning.widget.OptionView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_option_no, "field 'tvOptionNo'");
    target.tvOptionNo = finder.castView(view, R.id.tv_option_no, "field 'tvOptionNo'");
    view = finder.findRequiredView(source, R.id.tv_option_text, "field 'tvOptionText'");
    target.tvOptionText = finder.castView(view, R.id.tv_option_text, "field 'tvOptionText'");
  }

  @Override
  public void unbind(T target) {
    target.tvOptionNo = null;
    target.tvOptionText = null;
  }
}
