package com.minobex.uzlearning.util;

import android.content.Context;

import java.io.File;

public class PdfPaths {

	/**
	 * The folder of downloaded PDFs; callers make it.
	 */
	public static String getPdfDir(Context context) {
		// Inside app-private storage, so it needs no storage permission and is removed with the
		// app.
		return new File(context.getFilesDir(), "pdf").getAbsolutePath();
	}
}
