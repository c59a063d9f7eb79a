// Stand-in for org.sufficientlysecure.htmltextview.HtmlHttpImageGetter (HtmlTextView library,
// served by no registry here): fetches the img sources over HTTP with Universal Image Loader.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Returns an empty drawable at once; when the loader delivers the bitmap it becomes the
 * drawable's picture and the text is set again, so the line is laid out with the image's size.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {
    private TextView textView;

    public HtmlHttpImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), loadedImage));
                // A picture wider than the text is scaled down to its width, keeping the aspect.
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }
}
