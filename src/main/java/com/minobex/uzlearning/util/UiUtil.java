package com.minobex.uzlearning.util;

import com.minobex.uzlearning.UZXApp;

public class UiUtil {

	/**
	 * Runs at once on the main thread, and from any other thread posts to the main handler.
	 */
	public static void runOnUiThread(Runnable runnable) {
		// UZXApp.getTid() is taken as the main thread's id. Running inline keeps main-thread calls
		// synchronous.
		if (android.os.Process.myTid() == UZXApp.getTid()) {
			runnable.run();
		} else {
			UZXApp.getMainHandler().post(runnable);
		}
	}
}
