/*
 * Lets the user edit their nickname and send it to the server. initViews builds the header, reads
 * the current nickname from the intent, pre-fills the input and raises the keyboard after a short
 * delay. A TextWatcher keeps newNickName in step with the trimmed input. It enables Save only when
 * that text is non-empty and differs from the original. Save shows a loading dialog and calls
 * submitNickName. On success its callback updates the in-memory user, rewrites the cached user,
 * posts an IndexHolder event and closes the screen. Close and Cancel just finish.
 */
package com.minobex.uzlearning.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.User;
import com.minobex.uzlearning.event.IndexHolder;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.KeyboardUtil;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyNickNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Nickname passed in by the caller, or "" when absent; the Save button's enabled state is
     * decided by comparing the edited text against it.
     */
    private String originalNickName;
    /**
     * Trimmed input, refreshed on every edit and sent by submitNickName; it is null until the
     * first edit, and Save stays disabled until then.
     */
    private String newNickName;
    /**
     * Application context, used to write the user cache from the network callback.
     */
    private Context context;
    public ImageView ivClose;
    public TextView tvHeadTitle;
    public TextView tvSave;
    public TextView tvCancel;
    private EditText nickNameInput;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_close:
            // Close and Cancel both discard the edit by finishing the screen.
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_save:
                // The dialog is shown before the request and dismissed in both callbacks of
                // submitNickName.
                LoadingDialog.show(this, "", false);
                KeyboardUtil.hideKeyboard(this);
                submitNickName();

                break;
            default:
                break;

        }
    }


    @Override
    protected void loadData() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly; returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * 提交昵称到服务器
     */
    private void submitNickName() {
        ApiClient.userApi.modifyNickName(UZXApp.getCurrentUserId(), newNickName, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<User>>() {
            @Override
            public void onFailure(Call<ResultInfo<User>> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtil.showToast("修改昵称失败，请检查网络！");
            }
            @Override
            public void onResponse(Call<ResultInfo<User>> call, Response<ResultInfo<User>> response) {
                LoadingDialog.dismiss();
                ResultInfo<User> result = response.body();
                if (result != null) {
                    // Success needs both the "SUCCESS" message and status 1, and any other body
                    // shows a failure toast. A null body shows nothing, and Retrofit gives one for
                    // a non-2xx response.
                    if (result.getMsg().equals("SUCCESS") && result.getStatus() == 1) {
                        ToastUtil.showToast("修改昵称成功！");
                        // The name stored locally is the one the server echoes back, not the text
                        // in the input.
                        UZXApp.getCurrentUser().setNickname(result.getData().getNickname());
                        // The updated user is cached under the key "user_" with a lifetime of
                        // 2592000, which is passed through to CacheHelper.
                        CacheHelper.writeCache(context, "user_", UZXApp.getCurrentUser(), 2592000);
                        // Posts an IndexHolder with 2 on the default EventBus so that subscribers
                        // elsewhere can react before this screen closes.
                        EventBus.getDefault().post(new IndexHolder(2));
                        finish();
                    } else {
                        ToastUtil.showToast("修改昵称失败！");
                    }
                }
            }
        });
    }


    @Override
    protected void initViews() {

        setContentView(R.layout.activity_modifynickname_layout);
        context = getApplicationContext();


        // A missing extra becomes "", so the equals calls below never meet null.
        originalNickName = getIntent().getStringExtra("nickName");
        if (originalNickName == null) {
            originalNickName = "";
        }

        tvHeadTitle = (TextView) findViewById(R.id.tv_headtitle);
        tvSave = (TextView) findViewById(R.id.tv_save);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvCancel = (TextView) findViewById(R.id.tv_cancle);

        ivClose.setOnClickListener(this);
        tvHeadTitle.setText("修改昵称");
        ivClose.setVisibility(View.GONE);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setEnabled(false);
        tvSave.setTextColor(Color.GRAY);
        tvSave.setOnClickListener(this);
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setOnClickListener(this);

        nickNameInput = (EditText) findViewById(R.id.et_nickname);

        // When the caller passes that fixed prompt instead of a real name, the input starts empty.
        // originalNickName keeps the prompt, so any non-empty entry enables Save.
        if (!originalNickName.equals("请设置昵称")) {
            nickNameInput.setText(originalNickName);
        } else {
            nickNameInput.setText("");
        }
        // Puts the cursor at the trimmed length of the pre-filled text; for example, "Tom" places
        // it after the third character.
        nickNameInput.setSelection(nickNameInput.getText().toString().trim().length());


        //延迟唤出键盘
        final Timer timer = new Timer();
        // The keyboard request is delayed 500 ms on a one-shot Timer, which cancels itself after
        // its single run.
        timer.schedule(new TimerTask() {
            public void run() {
                KeyboardUtil.showKeyboard(nickNameInput);
                timer.cancel();
            }
        }, 500);

        //设置输入框监听
        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                newNickName = nickNameInput.getText().toString().trim();

                // Example: with original "Tom", typing " Tom " trims to "Tom" and keeps Save
                // disabled, while "Tim" enables it.
                if (TextUtils.isEmpty(newNickName) || newNickName.equals(originalNickName)) {
                    tvSave.setEnabled(false);
                    tvSave.setTextColor(Color.GRAY);
                } else {
                    tvSave.setEnabled(true);
                    tvSave.setTextColor(Color.WHITE);
                }

            }
        });

    }
}
