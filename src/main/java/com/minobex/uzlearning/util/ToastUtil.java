package com.minobex.uzlearning.util;

import android.content.Context;
import android.widget.Toast;

import com.minobex.uzlearning.UZXApp;

/**
 * Short toasts; callable from any thread, as the toast is shown on the main thread. The forms
 * without a Context use the application context.
 */
public class ToastUtil {

	public static void showToast(String text) {
		showToast(UZXApp.getAppContext(), text);
	}

	public static void showToast(int resId) {
		showToast(UZXApp.getAppContext(), resId);
	}

	public static void showToast(Context context, int resId) {
		// The resource is read on the calling thread. Only the toast itself goes through
		// runOnUiThread.
		showToast(context, context.getString(resId));
	}

	public static void showToast(final Context context, final String text) {
		// On the main thread the toast is shown before this returns.
		UiUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
