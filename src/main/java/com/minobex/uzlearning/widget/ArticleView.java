/*
 * LinearLayout holding an instruction TextView and a content TextView, whose fields ButterKnife
 * fills by id through the matching ViewBinder.
 */
package com.minobex.uzlearning.widget;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.minobex.uzlearning.R;

public class ArticleView extends LinearLayout {
    @Bind(R.id.tv_content)
    TextView tvContent;
    @Bind(R.id.tv_instruction)
    TextView tvInstruction;

    protected ArticleView() {
        super(null);
    }
}
