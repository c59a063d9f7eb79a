/*
 * ButterKnife ViewBinder for ChoiceView. It resolves the stem, choice container, prompt and
 * question-number views by id and assigns them to the target's package-private fields; unbind sets
 * the same four fields back to null.
 */
package com.minobex.uzlearning.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;

public class ChoiceView$$ViewBinder<T extends ChoiceView> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        // Every lookup is required, so widget_choice has to contain all four ids; castView then
        // converts each found view to its field's type.
        view = finder.findRequiredView(source, R.id.tv_stem, "field 'tvStem'");
        target.tvStem = finder.castView(view, R.id.tv_stem, "field 'tvStem'");
        view = finder.findRequiredView(source, R.id.ll_choice, "field 'llChoice'");
        target.llChoice = finder.castView(view, R.id.ll_choice, "field 'llChoice'");
        view = finder.findRequiredView(source, R.id.tv_prompt, "field 'tvPrompt'");
        target.tvPrompt = finder.castView(view, R.id.tv_prompt, "field 'tvPrompt'");
        view = finder.findRequiredView(source, R.id.tv_question_no, "field 'tvQuestionNo'");
        target.tvQuestionNo = finder.castView(view, R.id.tv_question_no, "field 'tvQuestionNo'");

    }

    @Override
    public void unbind(T target)
    {
        target.tvStem = null;
        target.llChoice = null;
        target.tvPrompt = null;
        target.tvQuestionNo = null;
    }
}
