/*
 * Binds five child views of a CompletionView to its fields by resource id, and clears those fields
 * again on unbind.
 */
package com.minobex.uzlearning.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;

public class CompletionView$$ViewBinder<T extends com.minobex.uzlearning.widget.CompletionView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id fails here, and the quoted field name is used in that
   * failure's message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_stem, "field 'tvStem'");
    target.tvStem = finder.castView(view, R.id.tv_stem, "field 'tvStem'");
    view = finder.findRequiredView(source, R.id.ll_choice, "field 'llChoice'");
    target.llChoice = finder.castView(view, R.id.ll_choice, "field 'llChoice'");
    view = finder.findRequiredView(source, R.id.et_gap, "field 'etGap'");
    target.etGap = finder.castView(view, R.id.et_gap, "field 'etGap'");
    view = finder.findRequiredView(source, R.id.tv_prompt, "field 'tvPrompt'");
    target.tvPrompt = finder.castView(view, R.id.tv_prompt, "field 'tvPrompt'");
    view = finder.findRequiredView(source, R.id.tv_question_no, "field 'tvQuestionNo'");
    target.tvQuestionNo = finder.castView(view, R.id.tv_question_no, "field 'tvQuestionNo'");
  }

  /**
   * Nulls exactly the five fields that bind set, so the view no longer holds references to the
   * child views.
   */
  @Override public void unbind(T target) {
    target.tvStem = null;
    target.llChoice = null;
    target.etGap = null;
    target.tvPrompt = null;
    target.tvQuestionNo = null;
  }
}
