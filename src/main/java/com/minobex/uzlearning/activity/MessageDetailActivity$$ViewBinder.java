/*
 * Connects MessageDetailActivity's three view fields to its layout through ButterKnife. bind finds
 * each view by resource id, casts it to the field's type and stores it, and unbind clears the same
 * fields. findRequiredView fails when an id is missing, so bind must run after the layout has been
 * set.
 */
package com.minobex.uzlearning.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.widget.NormalTopBar;

public class MessageDetailActivity$$ViewBinder<T extends MessageDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ntb_title_bar, "field 'ntbTitleBar'");
    target.ntbTitleBar = finder.castView(view, R.id.ntb_title_bar, "field 'ntbTitleBar'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
  }

  @Override public void unbind(T target) {
    target.ntbTitleBar = null;
    target.tvTitle = null;
    target.tvContent = null;
  }
}
