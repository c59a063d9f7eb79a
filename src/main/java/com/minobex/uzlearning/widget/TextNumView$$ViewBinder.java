/*
 * ButterKnife binder for TextNumView. bind looks up each of the four required views by id in the
 * source, casts it to its field's type and assigns it to the target; the quoted field name is used
 * in the error when a view is missing. unbind clears the same four fields.
 */
package com.minobex.uzlearning.widget;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;

public class TextNumView$$ViewBinder<T extends TextNumView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.tvTitle = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
        target.ivArrow = finder.castView(finder.findRequiredView(source, R.id.iv_arrow, "field 'ivArrow'"), R.id.iv_arrow, "field 'ivArrow'");
        target.tvNum = finder.castView(finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'"), R.id.tv_num, "field 'tvNum'");
        target.rlTextNum = finder.castView(finder.findRequiredView(source, R.id.rl_text_num, "field 'rlTextNum'"), R.id.rl_text_num, "field 'rlTextNum'");
    }

    @Override public void unbind(T target) {
        target.tvTitle = null;
        target.ivArrow = null;
        target.tvNum = null;
        target.rlTextNum = null;
    }
}
