/*
 * Collects feedback text and an optional contact, then posts them to the server. The send button
 * is enabled only while the trimmed text is non-empty, and a tap within 500 ms of the last
 * accepted one is dropped. A non-empty contact must match the email pattern or the mobile pattern;
 * then buildFeedbackPayload wraps the text and contact in a one-element JSON array and
 * submitFeedback sends it with Retrofit. The text comes from suggestText, which the watcher
 * updates on every edit, so the payload uses the latest trimmed value.
 */
package com.minobex.uzlearning.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.api.UserApi;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.util.DebugLog;
import com.minobex.uzlearning.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleView;
    public TextView saveView;
    private EditText suggestEdit;
    private EditText emailEdit;
    /**
     * Holds the trimmed suggestion text and stays null until the first edit; the send button is
     * disabled until then.
     */
    private String suggestText;
    /**
     * Records the time of the last accepted send tap in ms and starts at 0, so the first tap is
     * always accepted.
     */
    private long lastClickTime;
    public ImageView closeView;

    @Override
    protected void loadData() {

    }

    /**
     * 校验联系方式（邮箱或手机号），通过后提交反馈
     */
    private void validateContact(String contact) {
        //邮箱，手机号验证
        if (!TextUtils.isEmpty(contact)) {
            // An empty contact skips both checks and is sent as is. The email pattern accepts
            // letters, digits, _, - and . before @, then either a bracketed three-number dotted
            // prefix or one or more domain labels, ending in 2–4 letters or 1–3 digits with an
            // optional closing bracket.
            String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            // An 11-digit mobile number with prefix 13x, 145–149, 15x without 154, 162 or 165–167,
            // 170–178, 18x, or 19x without 194.
            String mobileRegex = "^((13[0-9])|(14[5-9])|(15[^4,\\D])|(16[2567])|(17[0-8])|(18[0-9])|(19[0-35-9]))\\d{8}$";
            Pattern emailPattern = Pattern.compile(emailRegex);

            Pattern mobilePattern = Pattern.compile(mobileRegex);

            Matcher emailMatcher = emailPattern.matcher(contact);
            Matcher mobileMatcher = mobilePattern.matcher(contact);
            if (emailMatcher.matches()) {
                DebugLog.log("SSSS", "============是邮箱");

            } else {

                // The email check runs first, and a contact that fails both patterns shows a toast
                // and sends nothing.
                if (mobileMatcher.matches() && isDigitsOnly(contact)) {

                    DebugLog.log("SSSS", "============是手机号");

                } else {
                    DebugLog.log("SSSS", "============不是邮箱也不是手机号");
                    ToastUtil.showToast("邮箱/手机号码格式不正确！");
                    return;
                }
            }
            buildFeedbackPayload(contact);
        } else {
            buildFeedbackPayload(contact);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                this.finish();
                break;
            case R.id.tv_save:
                // The button stays disabled while the text is empty, so this check only guards
                // against repeated taps.
                if (isDoubleClick()) {
                    return;
                }
                String contact = emailEdit.getText().toString().trim();
                validateContact(contact);
                break;
            default:
                break;
        }
    }

    /**
     * 组装反馈内容并提交
     *
     * @param contact 联系方式
     */
    private void buildFeedbackPayload(String contact) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // org.json's put with a null value removes the key, so module, question and answer are
            // absent from the output, which becomes [{"suggestion":"..."}].
            jsonObject.put("module", null);

            jsonObject.put("question", null);

            jsonObject.put("suggestion", suggestText + "//" + contact);

            jsonObject.put("answer", null);

            jsonArray.put(jsonObject);

            String feedbackText = jsonArray.toString();
            submitFeedback(feedbackText);
        } catch (Exception e) {
            // On a JSON error nothing is sent and the user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.feed_back_layout);

        titleView = (TextView) findViewById(R.id.tv_headtitle);
        saveView = (TextView) findViewById(R.id.tv_save);
        closeView = (ImageView) findViewById(R.id.iv_close);
        TextView cancleView = (TextView) findViewById(R.id.tv_cancle);
        closeView.setOnClickListener(this);
        titleView.setText("意见反馈");

        saveView.setVisibility(View.VISIBLE);
        saveView.setText("发送");

        // The button starts disabled and gray, and the text watcher always toggles both properties
        // together.
        saveView.setEnabled(false);
        saveView.setTextColor(Color.GRAY);

        saveView.setOnClickListener(this);
        closeView.setVisibility(View.VISIBLE);

        // This listener replaces the activity listener set above, and both paths simply finish.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailEdit = (EditText) findViewById(R.id.et_email);

        suggestEdit = (EditText) findViewById(R.id.et_suggest);

        suggestEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                suggestText = suggestEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(suggestText)) {
                    saveView.setEnabled(true);
                    saveView.setTextColor(Color.WHITE);
                } else {
                    saveView.setEnabled(false);
                    saveView.setTextColor(Color.GRAY);
                }
            }
        });
    }

    /**
     * Returns true for strings made only of ASCII digits, including the empty string.
     */
    public boolean isDigitsOnly(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 重复点击事件
     *
     * @return 两次点击间隔小于500毫秒时返回true
     */
    public boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;

        // The lower bound lets a clock that moved backwards count as a new tap. Example: for taps
        // at 1000 and 1300 ms, the second is dropped and lastClickTime stays 1000, so a third tap
        // at 1600 is accepted.
        if (0 < timeInterval && timeInterval < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    //发送 结果处理
    private void submitFeedback(String feedbackText) {
        // Retrofit on Android runs the callback on the main thread, so it may clear the edit texts
        // and finish.
        UserApi feedbackApi = ApiClient.createService(UserApi.class);
        Call<ResultInfo<String>> call = feedbackApi.saveFeedback(UZXApp.getCurrentUserId(), feedbackText, UZXApp.getUserToken());
        call.enqueue(new Callback<ResultInfo<String>>() {
            @Override
            public void onResponse(Call<ResultInfo<String>> call,
                                   Response<ResultInfo<String>> response) {
                ResultInfo<String> result = response.body();
                if (result != null) {
                    // Only msg "SUCCESS" with status 1 clears the form and closes the screen.
                    // Other replies and failures are logged and shown as a failure. A null msg
                    // throws.
                    if (result.getMsg().equals("SUCCESS") && result.getStatus() == 1) {
                        DebugLog.log("SSSS", "=============== feedback response success ");
                        ToastUtil.showToast("感谢您的反馈!");
                        emailEdit.setText("");
                        suggestEdit.setText("");
                        finish();
                    } else {
                        ToastUtil.showToast("反馈失败！");
                    }

                } else {
                    DebugLog.log("SSSS", "=============== feedback response empty = " + result);
                    ToastUtil.showToast("反馈失败！");
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<String>> call, Throwable t) {
                DebugLog.log("SSSS", "=============== feedback response fail ");
                ToastUtil.showToast("反馈失败，请检查网络！");

            }
        });
    }

}
