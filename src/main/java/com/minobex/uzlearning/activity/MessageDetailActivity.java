/*
 * Shows one message handed over by the starting intent. initViews sets the layout, binds the views
 * and gives the activity to the top bar. loadData then fills the title and content from the
 * "message" extra, writing into the bound text views.
 */
package com.minobex.uzlearning.activity;

import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.Message;
import com.minobex.uzlearning.widget.NormalTopBar;

public class MessageDetailActivity extends BaseActivity {

    @Bind(R.id.ntb_title_bar)
    NormalTopBar ntbTitleBar;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_content)
    TextView tvContent;

    private Message message;

    @Override
    protected void loadData() {
        message = (Message) getIntent().getSerializableExtra("message");
        // With no "message" extra, both text views keep whatever text the layout gives them.
        if (null != message) {
            tvTitle.setText(message.getMsg_title());
            tvContent.setText(message.getMsg_content());
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_message_detail);
        ButterKnife.bind(this);
        ntbTitleBar.setActivity(this);
    }
}
