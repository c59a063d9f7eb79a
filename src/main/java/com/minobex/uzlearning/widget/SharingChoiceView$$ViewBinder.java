/*
 * Binds SharingChoiceView's stem text, choice container and prompt fields. Each required id is
 * looked up in the source and cast into its field, and unbind sets all three back to null, so a
 * missing id fails at bind time rather than later.
 */
package com.minobex.uzlearning.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;

public class SharingChoiceView$$ViewBinder<T extends com.minobex.uzlearning.widget.SharingChoiceView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_stem, "field 'tvStem'");
    target.tvStem = finder.castView(view, R.id.tv_stem, "field 'tvStem'");
    view = finder.findRequiredView(source, R.id.ll_choice, "field 'llChoice'");
    target.llChoice = finder.castView(view, R.id.ll_choice, "field 'llChoice'");
    view = finder.findRequiredView(source, R.id.tv_prompt, "field 'tvPrompt'");
    target.tvPrompt = finder.castView(view, R.id.tv_prompt, "field 'tvPrompt'");
  }

  @Override
  public void unbind(T target) {
    target.tvStem = null;
    target.llChoice = null;
    target.tvPrompt = null;
  }
}
