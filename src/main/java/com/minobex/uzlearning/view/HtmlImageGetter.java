/*
 * Supplies images for Html.fromHtml text by returning an empty placeholder drawable at once and
 * filling it when the shared ImageLoader finishes loading the url. The constructor fixes one
 * target width: the screen width less twice the content padding and 2 more pixels. Each loaded
 * bitmap is scaled to that width, stored in the placeholder with matching bounds, and the
 * TextView's text is set again so the new size is laid out.
 */
package com.minobex.uzlearning.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class HtmlImageGetter implements Html.ImageGetter {
    Context context;
    /**
     * Target width in pixels for every image; images narrower than this are scaled up as well as
     * down.
     */
    int maxWidth;
    TextView textView;

    public HtmlImageGetter(TextView textView, Context context) {
        this.context = context;
        this.textView = textView;
        int contentPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_content);
        maxWidth = this.context.getResources().getDisplayMetrics().widthPixels - contentPadding * 2 - 2;

    }

    public Drawable getDrawable(String url) {
        final UrlDrawable drawable = new UrlDrawable();

        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The same factor on both axes keeps the aspect ratio: a 400x300 image with
                // maxWidth 1000 gives factor 2.5 and becomes 1000x750.
                float maxScale = (float) maxWidth / loadedImage.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(maxScale, maxScale);

                Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
                drawable.bitmap = bitmap;
                // Until this runs the placeholder has empty bounds, so it takes no space in the
                // text; the bounds must be set before the text is refreshed below.
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap
                        .getHeight());

                textView.invalidate();
                // Setting the same text again makes the TextView measure its image spans anew, so
                // the enlarged bounds take effect rather than only a redraw at the old size.
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }

    /**
     * Placeholder handed to Html before the image exists; it draws nothing while bitmap is null
     * and draws the scaled bitmap at its origin once the loader sets it.
     */
    public class UrlDrawable extends BitmapDrawable{
        protected Bitmap bitmap;

        public void draw(Canvas canvas) {
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }

    }
}
