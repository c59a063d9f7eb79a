/*
 * Generated ButterKnife binder for ExerciseHistoryActivity. bind finds the title bar, the pager
 * and the parent layout in source by id, casts each one and assigns it to the target's
 * package-visible fields. unbind sets the same three fields back to null.
 */
package com.minobex.uzlearning.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.widget.ExerciseToolBar;

public class ExerciseHistoryActivity$$ViewBinder<T extends ExerciseHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.etb_title_bar, "field 'etbTitleBar'");
    target.etbTitleBar = finder.castView(view, R.id.etb_title_bar, "field 'etbTitleBar'");
    view = finder.findRequiredView(source, R.id.vp_task, "field 'vpTask'");
    target.vpTask = finder.castView(view, R.id.vp_task, "field 'vpTask'");
    view = finder.findRequiredView(source, R.id.ll_parent, "field 'llParent'");
    target.llParent = finder.castView(view, R.id.ll_parent, "field 'llParent'");
  }

  @Override public void unbind(T target) {
    target.etbTitleBar = null;
    target.vpTask = null;
    target.llParent = null;
  }
}
