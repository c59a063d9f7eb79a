/*
 * Top bar with a back icon and a title. The title comes from the ntbTitle layout attribute or from
 * setTitle, and tapping back finishes whichever Activity was passed to setActivity.
 */
package com.minobex.uzlearning.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;

public class NormalTopBar extends RelativeLayout implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;

    public NormalTopBar(Context context) {
        this(context, null);
    }

    public NormalTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_normal_top_bar, this);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_bar_title);

        // Attributes are read from the NormalTopBar styleable, and the TypedArray is recycled once
        // the title has been copied out.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NormalTopBar);
        // When no title is given, the title is set to null.
        tvTitle.setText(typedArray.getString(R.styleable.NormalTopBar_ntbTitle));
        ivBack.setOnClickListener(this);

        typedArray.recycle();
    }

    /**
     * Stays null until setActivity is called; until then the back icon does nothing.
     */
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            activity.finish();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the field only; the new view is not added to the layout and gets no click listener
     * from this class.
     */
    public void setIvBack(ImageView ivBack) {
        this.ivBack = ivBack;
    }


    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
