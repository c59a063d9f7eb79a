/*
 * ButterKnife ViewBinder for ArticleView. bind looks up tv_instruction and tv_content in the
 * source and assigns them to the target's fields, and unbind sets both fields back to null.
 */
package com.minobex.uzlearning.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;

public class ArticleView$$ViewBinder<T extends ArticleView> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        // Both views are required; the quoted field name is used in the error ButterKnife raises
        // when the id is not found.
        view = finder.findRequiredView(source, R.id.tv_instruction, "field 'tvInstruction'");
        target.tvInstruction = finder.castView(view, R.id.tv_instruction, "field 'tvInstruction'");
        view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
        target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");

    }

    @Override
    public void unbind(T target)
    {
        target.tvInstruction = null;
        target.tvContent = null;
    }
}
