/*
 * Lets the signed-in user set a new password. The reset button reads both fields and checks that
 * they are non-empty and equal, then resetPassword encrypts the value and sends it with the user
 * id and token. On success the cached current user gets the encrypted password and is written back
 * to the cache before the screen closes. The close icon hides the keyboard and finishes the
 * activity.
 */
package com.minobex.uzlearning.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.api.UserApi;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.EncryptUtil;
import com.minobex.uzlearning.util.KeyboardUtil;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    // new password
    private EditText passwordEditText;
    // re-enter new password
    private EditText confirmPasswordEditText;
    // reset button
    private Button resetButton;
    // entered passwords and the encrypted one sent to the server
    private String newPassword, confirmPassword, encryptedPassword;

    /**
     * Created at the end of initViews; resetPassword only runs from the reset button, which is
     * wired up after the layout exists, so the field is set by then.
     */
    private UserApi resetApi;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            KeyboardUtil.hideKeyboard(this);
            finish();
        }
    }

    private void resetPassword() {

        // By this point confirmPassword equals newPassword; the encrypted value is kept in a field
        // because the callback stores it on the user.
        encryptedPassword = EncryptUtil.encrypt(confirmPassword);

        resetApi.resetPassword(UZXApp.getCurrentUserId(), encryptedPassword, UZXApp.getUserToken()).
                enqueue(new Callback<ResultInfo<String>>() {
                    @Override
                    public void onResponse(Call<ResultInfo<String>> call, Response<ResultInfo<String>> response) {
                        // The loading dialog opened by the button is closed in both callbacks.
                        LoadingDialog.dismiss();
                        ResultInfo<String> result = response.body();
                        // A null body, such as from a non-2xx reply, shows no message and leaves
                        // the screen open.
                        if (result != null) {
                            // Success needs both the "SUCCESS" message and status 1.
                            if (result.getMsg().equals("SUCCESS") && result.getStatus() == 1) {
                                ToastUtil.showToast("重置密码成功！");

                                UZXApp.getCurrentUser().setPassword(encryptedPassword);
                                // The user is cached under "user_" for 2592000 seconds, which is
                                // 30 days (30 * 24 * 3600).
                                CacheHelper.writeCache(context, "user_", UZXApp.getCurrentUser(), 2592000);

                                finish();
                            } else {
                                ToastUtil.showToast("重置密码失败！");
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ResultInfo<String>> call, Throwable t) {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast("重置密码失败，请检查网络！");
                    }
                });
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_reset_password);

        context = getApplicationContext();
        TextView titleView = (TextView) findViewById(R.id.tv_headtitle);
        titleView.setText(getString(R.string.title_reset_password));

        ImageView closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        passwordEditText = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordEditText = (EditText) findViewById(R.id.et_confirm_password);


        // focus and keyboard
        passwordEditText.setFocusable(true);

        // show the keyboard after a short delay
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(passwordEditText);
            }
        }, 500);

        resetButton = (Button) findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                newPassword = passwordEditText.getText().toString();
                confirmPassword = confirmPasswordEditText.getText().toString();

                // Exactly one branch runs: both filled and equal sends the request; either empty,
                // or both filled but different, clears both fields and moves the keyboard back to
                // the first one.
                if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword) &&
                        newPassword.equals(confirmPassword)) {

                    LoadingDialog.show(ResetPasswordActivity.this, "", false);
                    KeyboardUtil.hideKeyboard(ResetPasswordActivity.this);
                    resetPassword();

                } else if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    ToastUtil.showToast("密码不可为空");
                    passwordEditText.setText("");
                    confirmPasswordEditText.setText("");
                    KeyboardUtil.showKeyboard(passwordEditText);
                } else if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword) &&
                        !newPassword.equals(confirmPassword)) {
                    ToastUtil.showToast("两次密码输入不一致，请重新输入");
                    passwordEditText.setText("");
                    confirmPasswordEditText.setText("");
                    KeyboardUtil.showKeyboard(passwordEditText);
                }
            }
        });

        resetApi = ApiClient.createService(UserApi.class);

    }

    @Override
    protected void loadData() {

    }


}
