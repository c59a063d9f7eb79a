package com.minobex.uzlearning.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard; showKeyboard may be called from a timer thread, as it does its work on the main
 * thread.
 */
public class KeyboardUtil {

	public static void showKeyboard(final View view) {
		UiUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Focus comes first, because showSoftInput is ignored for a view without focus.
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's token, so the keyboard hides whichever view has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
