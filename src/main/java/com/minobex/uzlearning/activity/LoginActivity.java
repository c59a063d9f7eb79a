/*
 * Login screen: the user enters a username and password, and the password is encrypted and sent
 * with a token derived from both. On success the returned user is kept in the app and cached, and
 * the home screen opens. loadData pre-fills the username saved by the last successful login; it
 * reads et_username, so initViews must have run first. Back from this screen exits the whole app.
 */
package com.minobex.uzlearning.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.User;
import com.minobex.uzlearning.util.AppManager;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.EncryptUtil;
import com.minobex.uzlearning.util.KeyboardUtil;
import com.minobex.uzlearning.util.PrefsUtil;
import com.minobex.uzlearning.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_login;
    private EditText et_username, et_password;

    /**
     * 加载数据
     */
    @Override
    protected void loadData() {
        // The key "login username" is the same one written after a successful login, so the field
        // shows the last name that logged in, or stays empty on first use.
        String username = PrefsUtil.getString(this, "login username", "");
        et_username.setText(username);
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_login); // 设置主视图
        TextView tv_title = (TextView) findViewById(R.id.tv_bar_title);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        et_username.setFocusable(true);

        // The keyboard is shown 500 ms later rather than immediately, from the Timer's thread,
        // which then ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(et_username);
                timer.cancel();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // Instead of returning to a previous screen, back closes the app through AppManager.
        AppManager.getInstance().exitApp(UZXApp.getAppContext());
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                KeyboardUtil.hideKeyboard(this);
                // A blank username or an empty password shows a hint and puts the keyboard back on
                // the username field.
                if (StringUtil.isEmpty(et_username.getText().toString()) || et_password.getText().toString().isEmpty()) {
                    Toast.makeText(UZXApp.getAppContext(), getString(R.string.msg_input_blank), Toast.LENGTH_SHORT).show();
                    KeyboardUtil.showKeyboard(et_username);
                } else {
                    // The encrypted form, not the typed text, is what gets sent, fed into the
                    // token and later stored on the user.
                    final String password = EncryptUtil.encrypt(et_password.getText().toString());
                    final String name = et_username.getText().toString();
                    final String token = UZXApp.generateToken(name, password);
                    Call<ResultInfo<User>> call = ApiClient.userApi.login(name, password, token);
                    call.enqueue(new Callback<ResultInfo<User>>() {
                        @Override
                        public void onFailure(Call<ResultInfo<User>> call, Throwable throwable) {
                            Toast.makeText(LoginActivity.this, "加载失败,请检查网络！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Call<ResultInfo<User>> call, Response<ResultInfo<User>> response) {
                            if (response.isSuccessful()) {
                                ResultInfo<User> resultInfo = response.body();
                                // Only status 1 counts as a successful login; any other status in
                                // a successful HTTP response is reported as a wrong username or
                                // password.
                                if (resultInfo.getStatus() == 1) {
                                    User user = resultInfo.getData();
                                    // The user object gets the encrypted password before it is
                                    // stored in the app and written to the cache.
                                    user.setPassword(password);
                                    UZXApp.setUser(user);
                                    // The expiry argument 30 * 24 * 60 * 60 is 2,592,000, which is
                                    // 30 days if the cache counts seconds.
                                    CacheHelper.writeCache(UZXApp.getAppContext(), "user_", user, 30 * 24 * 60 * 60);
                                    PrefsUtil.putString(LoginActivity.this, "login username", name);
                                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen, so back from the home
                                    // screen does not return here.
                                    LoginActivity.this.finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A non-2xx HTTP status ends here, apart from onFailure, which
                                // covers requests that failed without a usable response.
                                Toast.makeText(LoginActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;

            default:
                break;
        }
    }
}
