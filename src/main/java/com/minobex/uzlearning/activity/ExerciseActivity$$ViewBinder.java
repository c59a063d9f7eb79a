/*
 * Puts the view with id etb_title_bar from an ExerciseActivity's layout into its etbTitleBar
 * field, cast to the field's type, and sets that field back to null on unbind.
 */
package com.minobex.uzlearning.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.widget.ExerciseToolBar;

public class ExerciseActivity$$ViewBinder<T extends ExerciseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etb_title_bar, "field 'etbTitleBar'");
    target.etbTitleBar = finder.castView(view, R.id.etb_title_bar, "field 'etbTitleBar'");
  }

  @Override
  public void unbind(T target) {
    target.etbTitleBar = null;
  }
}
