/*
 * Shows one picture full-screen in a zoomable view and closes on any tap. loadData reads the
 * "picture_url" extra and loads the bitmap with Universal Image Loader, then hands it to
 * imageView, so initViews must have set that view first.
 */
package com.minobex.uzlearning.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.minobex.uzlearning.R;
import com.minobex.uzlearning.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ShowPictureActivity extends BaseActivity implements View.OnClickListener {

    private String pictureUrl;
    private RelativeLayout container;
    private SubsamplingScaleImageView imageView;


    @Override
    protected void loadData() {

        pictureUrl = getIntent().getStringExtra("picture_url");

        // With no URL in the intent nothing is loaded and the view stays empty.
        if (pictureUrl != null) {
            ImageLoader.getInstance().loadImage(pictureUrl, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setImage(ImageSource.bitmap(loadedImage));
                }
            });
        }
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_show_picture);

        container = (RelativeLayout) findViewById(R.id.rl_show_picture);
        imageView = (SubsamplingScaleImageView) findViewById(R.id.iv_show_picture);

        // Both the background and the image use this listener, so a tap anywhere finishes the
        // activity.
        container.setOnClickListener(this);
        imageView.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
