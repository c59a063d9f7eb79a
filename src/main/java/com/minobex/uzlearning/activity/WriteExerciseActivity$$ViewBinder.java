/*
 * Binds the layout's title bar into the activity's etbTitleBar field when bind runs, where
 * findRequiredView rejects a layout without that id, and sets the field back to null on unbind.
 */
package com.minobex.uzlearning.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;

public class WriteExerciseActivity$$ViewBinder<T extends WriteExerciseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.etbTitleBar = finder.castView(finder.findRequiredView(source, R.id.etb_title_bar, "field 'etbTitleBar'"), R.id.etb_title_bar, "field 'etbTitleBar'");

    }

    @Override
    public void unbind(T target) {
        target.etbTitleBar = null;
    }
}
