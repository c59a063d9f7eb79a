package com.minobex.uzlearning.util;

import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows an image from an address or a file Uri, through Universal Image Loader (UZXApp
 * initialises it).
 */
public class ImageLoadUtil {

	public static void loadImage(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view);
	}

	public static void loadImage(ImageView view, Uri uri) {
		ImageLoader.getInstance().displayImage(uri.toString(), view);
	}
}
