package com.minobex.uzlearning.util;

import android.content.Context;

import com.minobex.uzlearning.executor.SharedExecutor;
import com.minobex.uzlearning.widget.ListenView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one listening file on the SharedExecutor threads. The file is written under a temporary
 * name and renamed when complete, so localPath exists only in full; the callback then runs on the
 * main thread. A failed download is only printed.
 */
public class ListenDownloader {

	public static String getListenDir(Context context) {
		return new File(context.getFilesDir(), "listen").getAbsolutePath();
	}

	/**
	 * The constructor starts the download itself; the object is not needed afterwards.
	 */
	public ListenDownloader(final String url, final String localPath, final ListenView.DownloadCallback callback) {
		SharedExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// FileOutputStream truncates, so any earlier .tmp for the same path is
				// overwritten.
				File temp = new File(localPath + ".tmp");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					conn.disconnect();
					// If the rename fails, the callback never runs and the .tmp file stays.
					if (temp.renameTo(new File(localPath))) {
						UiUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.execute();
							}
						});
					}
				} catch (Exception e) {
					// Any failure before the rename also leaves the callback uncalled.
					e.printStackTrace();
				}
			}
		});
	}
}
