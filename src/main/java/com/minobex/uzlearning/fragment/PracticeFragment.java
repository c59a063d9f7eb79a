/*
 * Shows the user's recommended practice as an arc progress card and opens that practice when the
 * card is tapped. loadData requests the recommendation and stores it in recommend and finishFlag.
 * It then sets icons from the status and flag, and calls updateRecommendView to fill the arc from
 * cached answers or from the server's finish count. The fragment registers with EventBus in
 * createView and unregisters in onDestroy, so an UpdateRecommendPracticeEvent that arrives in
 * between reloads the card on the main thread. informIcon is not in this layout; it is the red
 * circle taken from the host, so the host must be a HomeActivity.
 */
package com.minobex.uzlearning.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.event.UpdateRecommendPracticeEvent;
import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.WriteExerciseActivity;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseFragment;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Recommend;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.SkillCatalog;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.LoadingDialog;
import com.minobex.uzlearning.widget.ArcProgress;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PracticeFragment extends BaseFragment {

    /**
     * Application context from createView; the toasts, the cache read and both intents in this
     * class use it.
     */
    private Context context;

    private View rootView;
    private ImageView informIcon;
    private ArcProgress progressView;
    private RelativeLayout recommendLayout;
    private TextView skillText;
    /**
     * Set only by a status 1 response. updateRecommendView, recordRecommendView and the click
     * handler each check it for null before use.
     */
    private Recommend recommend;
    private ImageView finishIcon;
    /**
     * Copied from the recommendation. "-1", "0" and "1" each select icons in loadData; any other
     * value leaves the icons as they are.
     */
    private String finishFlag;
    private ImageView editIcon;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * SheetFragment posts this event after a recommended practice is submitted, so the card's
     * progress and flags are fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecommendPracticeEvent(UpdateRecommendPracticeEvent event) {
        loadData();
    }

    /**
     * Reports the start of the recommended exercise with its id, the user id and the token.
     * Neither the response nor a failure changes anything on screen.
     */
    private void recordRecommendView() {
        if(null != recommend){
            ApiClient.exerciseApi.startRecommendExercise(this.recommend.getExerciseId(),
                    UZXApp.getCurrentUserId(),
                    UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<String>>() {
                @Override
                public void onResponse(Call<ResultInfo<String>> call, Response<ResultInfo<String>> response) {

                }

                @Override
                public void onFailure(Call<ResultInfo<String>> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Dismisses the loading dialog, then sets the arc's max to the recommendation's count and its
     * label to the skill name. Progress counts entries with a status other than 0 in the answers
     * cached by SheetFragment under "answer_" with a key built from the exercise id and the user
     * id. For example, count 10 and cached statuses 1, 0, 2 show 2 with suffix "/ 10". With no
     * cache the server's finish value is shown; an empty cached list shows 0.
     */
    private void updateRecommendView() {
        LoadingDialog.dismiss();
        if(null != recommend) {
            ArrayList<AnswerEntry> answers = (ArrayList<AnswerEntry>) CacheHelper
                    .readCache(context, "answer_", this.recommend.getExerciseId() + UZXApp.getCurrentUserId());
            int answered = 0;
            if (null != answers) {
                for (int i = 0; i < answers.size(); i++) {
                    if (answers.get(i).getAnswerStatus() != 0) {
                        answered++;
                    }
                }
            }

            progressView.setMax(this.recommend.getCount());
            progressView.setBottomText(SkillCatalog.getSkillName(this.recommend.getSkill().trim()));
            if (null != answers) {
                progressView.setProgress(answered);
            } else {
                progressView.setProgress(this.recommend.getFinish());
            }

            progressView.setSuffixText("/ " + this.recommend.getCount());
            // Replaces the skill text that loadData set just before, so the card shows the
            // exercise name.
            skillText.setText(this.recommend.getExerciseName());
        }
    }

    /**
     * Every response and failure first dismisses the loading dialog shown in createView. A status
     * of -1 shows an error and hides the red circle, and 1 stores the data and updates the card.
     * Statuses 999 and 0 show a no-recommendation message. An unsuccessful response or empty body
     * shows a toast and reports the HTTP message to the crash reporter, while a network failure
     * shows a toast only.
     */
    @Override
    protected void loadData() {
        ApiClient.exerciseApi.getRecommend(
                UZXApp.getCurrentUserId(), UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<Recommend>>() {
            @Override
            public void onResponse(Call<ResultInfo<Recommend>> call, Response<ResultInfo<Recommend>> response) {
                LoadingDialog.dismiss();
                ResultInfo<Recommend> result = response.body();
                if(!response.isSuccessful() || null == result){
                    Toast.makeText(context, "服务器出错！", Toast.LENGTH_SHORT).show();
                    //异常捕获上传
                    CrashReport.postCatchedException(new Throwable("获取推荐练习出错"+response.message()));
                } else {
                    if (result.getStatus() == -1) {
                        ToastUtil.showToast(context, R.string.msg_error);
                        informIcon.setVisibility(View.INVISIBLE);
                    } else if (result.getStatus() == 1) {
                        recommend = result.getData();
                        finishFlag = recommend.getFinish_flag();
                        if (finishFlag.equals("-1")) {
                            informIcon.setVisibility(View.VISIBLE);
                            editIcon.setVisibility(View.VISIBLE);
                        } else if (finishFlag.equals("0")) {
                            editIcon.setVisibility(View.VISIBLE);
                        } else if (finishFlag.equals("1")) {
                            finishIcon.setVisibility(View.VISIBLE);
                            editIcon.setVisibility(View.INVISIBLE);
                        }
                        skillText.setText(recommend.getSkill());
                        updateRecommendView();
                    } else if (result.getStatus() == 999) {
                        skillText.setText("暂无习题推荐");
                        informIcon.setVisibility(View.INVISIBLE);
                    } else if (result.getStatus() == 0) {
                        skillText.setText("今日无推荐练习");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<Recommend>> call, Throwable t) {
                LoadingDialog.dismiss();
                Toast.makeText(context, "加载失败,请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });

        // Set on each loadData call, replacing the previous listener. It reads recommend at tap
        // time, so it acts on the latest recommendation. A tap always hides the red circle; a
        // finished flag "1" only shows a toast.
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informIcon.setVisibility(View.INVISIBLE);
                if (null != recommend) {
                    if ("1".equals(recommend.getFinish_flag())) {
                        ToastUtil.showToast(context, "推荐练习已提交！");
                    } else {
                        recordRecommendView();
                        Task task = null;
                        if(recommend.getTasks() != null && recommend.getTasks().size() > 0) {
                            task = recommend.getTasks().get(0);
                        }
                        // The writing screen opens only when the first task has items, the skill
                        // is exactly "S4" and the first item's subskill is a catalog skill code.
                        // Every other case, including no tasks, opens the general exercise screen;
                        // both screens get the id under "EXERCISE_ID".
                        if (null != task && task.getItemList().size() > 0 && "S4".equals(recommend.getSkill())
                                && SkillCatalog.isSkillCode(task.getItemList().get(0).getSubskill())) {
                            Intent writeIntent = new Intent(context, WriteExerciseActivity.class);
                            writeIntent.putExtra("EXERCISE_ID", recommend.getExerciseId());
                            startActivity(writeIntent);
                        } else {
                            Intent intent = new Intent(context, ExerciseActivity.class);
                            intent.putExtra("EXERCISE_ID", recommend.getExerciseId());
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_practice, container, false);
        initViews(rootView);
        EventBus.getDefault().register(this);
        context = getActivity().getApplicationContext();
        informIcon = ((HomeActivity) getActivity()).getRedCircle();
        LoadingDialog.show(getActivity(), "", false);
        return rootView;
    }

    private void initViews(View rootView) {
        progressView = (ArcProgress) rootView.findViewById(R.id.arc_progress);
        recommendLayout = (RelativeLayout) rootView.findViewById(R.id.rl_recommend);
        skillText = (TextView) rootView.findViewById(R.id.tv_recommend_skill);
        finishIcon = (ImageView) rootView.findViewById(R.id.iv_finish);
        editIcon = (ImageView) rootView.findViewById(R.id.iv_recommend_edit);
    }
}
