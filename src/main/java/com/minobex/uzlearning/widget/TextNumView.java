/*
 * A row that shows a title and a number. The constructor inflates the layout, binds the views
 * through ButterKnife, reads the tnvTitle and tnvNum attributes and displays them; setNum and
 * setTitle replace the shown text later.
 */
package com.minobex.uzlearning.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minobex.uzlearning.R;

public class TextNumView extends RelativeLayout {

    @Bind(R.id.tv_title)
    TextView tvTitle;

    @Bind(R.id.iv_arrow)
    ImageView ivArrow;

    @Bind(R.id.tv_num)
    TextView tvNum;

    @Bind(R.id.rl_text_num)
    RelativeLayout rlTextNum;

    /**
     * Values read from XML attributes; setNum and setTitle change only the views, not these
     * fields.
     */
    private String numText, titleText;


    public TextNumView(Context context) {
        this(context, null);
    }

    public TextNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.widget_text_num, this);
        ButterKnife.bind(this);
        // With null attrs, as from the one-argument constructor, both strings come back null and
        // the views show empty text. The TypedArray is recycled once both strings are read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextNumView);
        titleText = array.getString(R.styleable.TextNumView_tnvTitle);
        numText = array.getString(R.styleable.TextNumView_tnvNum);
        array.recycle();
        refreshViews();
    }

    private void refreshViews() {
        tvTitle.setText(titleText);
        tvNum.setText(numText);
    }

    public void setNum(String num) {
        tvNum.setText(num);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }


}
