package com.minobex.uzlearning.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileOpener {

	/**
	 * Opens the PDF at path in a viewer app, through the app's FileProvider. Throws
	 * ActivityNotFoundException when no viewer is installed.
	 */
	public static void openFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority must match the provider's declared one, and path must lie in a folder it
		// shares, or getUriForFile throws.
		intent.setDataAndType(FileProvider.getUriForFile(context, "com.minobex.uzlearning.fileProvider", new File(path)), "application/pdf");
		// NEW_TASK lets a non-activity context start the viewer; the read grant lets the viewer
		// open the file.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
