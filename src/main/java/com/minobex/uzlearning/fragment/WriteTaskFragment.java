/*
 * Shows one writing task inside WriteExerciseActivity. The screen has an upper pane with the
 * instruction and an HTML passage, which the user resizes by dragging, and a WriteView bound to
 * the task's first item. The task either arrives serialized in the arguments or, for exercise type
 * 6, is fetched by id from the exercise API. The fetched JSON is cached in AppPrefs under that id
 * for offline use, and both paths end in showTask. createView binds the views and reads the
 * arguments and the host, so it must run before loadData or showTask. showTask fills the pane,
 * counts what it added in contentCount to decide whether the pane stays visible, binds the writer
 * and fills the header through showQuestion.
 */
package com.minobex.uzlearning.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.activity.WriteExerciseActivity;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseFragment;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.util.AppPrefs;
import com.minobex.uzlearning.util.SkillCatalog;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.HtmlImageGetter;
import com.minobex.uzlearning.view.LinkImageMovementMethod;
import com.minobex.uzlearning.widget.WriteView;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WriteTaskFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Host activity, cast in createView, so this fragment works only inside WriteExerciseActivity.
     * Answers, numbering, counts and the favorite state are all read from it or written to it.
     */
    private WriteExerciseActivity activity;
    /**
     * 显示内容容器
     */
    private LinearLayout contentLayout;
    /**
     * 显示指导文本
     */
    private TextView instructionView;
    /**
     * 显示微技能
     */
    private TextView microSkillView;
    /**
     * 拖拽点
     */
    private ImageView dragView;
    /**
     * 头部区域
     */
    private RelativeLayout headerLayout;
    /**
     * 题数
     */
    private TextView questionCountView;
    /**
     * 题号
     */
    private TextView questionNoView;
    /**
     * 写作控件
     */
    private WriteView writeView;

    /**
     * 记录容器中的元素个数
     */
    private int contentCount = 0;

    /**
     * 记录拖动点上次位置
     */
    private int lastTouchY;

    /**
     * 上半部分区域
     */
    private FrameLayout upView;

    /**
     * 练习编号
     */
    private String taskId;
    /**
     * 任务
     */
    private Task task;
    /**
     * Exercise type read from the host in createView; loadData goes to the network only when it is
     * 6.
     */
    private int sourceType = 0;

    /**
     * Only the id is stored here; the task is then fetched in loadData for the writing screen's
     * exercise type 6.
     */
    public static WriteTaskFragment createWithTaskId(String taskId) {
        WriteTaskFragment fragment = new WriteTaskFragment();
        Bundle args = new Bundle();
        args.putString("taskId", taskId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The task travels serialized in the arguments. createView reads it back only when there is no
     * taskId argument, and then takes the id from the task.
     */
    public static WriteTaskFragment createWithTask(Task task) {
        WriteTaskFragment fragment = new WriteTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 显示指导文本
     *
     * @param instruction
     */
    private void showInstruction(String instruction) {
        // An empty instruction hides the view and does not add to contentCount.
        if (StringUtil.isEmpty(instruction)) {
            instructionView.setVisibility(View.GONE);
        } else {
            instructionView.setVisibility(View.VISIBLE);
            // The HTML is parsed and then flattened to plain text by toString, so styling such as
            // bold is dropped and only the trimmed text is shown.
            Spanned text = Html.fromHtml(instruction);
            instructionView.setText(text.toString().trim());
            // Counts as one visible item of the upper pane; showTask hides the pane when the count
            // stays at zero.
            contentCount++;
        }
    }

    @Override
    protected void loadData() {
        // A task passed as an argument is shown directly. Otherwise it is loaded for sourceType 6,
        // the type WriteExerciseActivity reports.
        if (task == null) {
            if (sourceType == 6) {
                // The third argument is passed as 0; the user id and token come from the app
                // object.
                ApiClient.exerciseApi.getTaskByType(taskId, UZXApp.getCurrentUserId(), 0
                        , UZXApp.getUserToken())
                        .enqueue(new Callback<ResultInfo<Task>>() {
                            @Override
                            public void onFailure(Call<ResultInfo<Task>> call, Throwable t) {
                                // On a network failure the last cached JSON for this taskId is
                                // shown instead. With no cache a load failure is shown.
                                String cachedJson = AppPrefs.getCache(UZXApp.getAppContext()
                                        , taskId, null);
                                if (!TextUtils.isEmpty(cachedJson)) {
                                    loadTaskFromJson(cachedJson);
                                } else {
                                    ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_load_failed);
                                }
                            }

                            @Override
                            public void onResponse(Call<ResultInfo<Task>> call
                                    , Response<ResultInfo<Task>> response) {
                                // For an unsuccessful HTTP response Retrofit gives a null body,
                                // and this callback then leaves the screen unchanged.
                                ResultInfo<Task> resultInfo = response.body();
                                // Each body that holds a task is serialized and cached under
                                // taskId before display, so a later failure can fall back to it.
                                if (resultInfo != null) {
                                    String taskJson = new Gson().toJson(resultInfo.getData());
                                    // A body with null data is not cached. Gson turns null into
                                    // the string "null", which loadTaskFromJson parses back to a
                                    // null task, so showTask shows the empty-task message.
                                    if (resultInfo.getData() != null) {
                                        AppPrefs.putCache(UZXApp.getAppContext(), taskId, taskJson);
                                    }
                                    loadTaskFromJson(taskJson);
                                }
                            }
                        });
            }
        } else {
            showTask(task);
        }
    }

    /**
     * Returns null when no task is loaded yet or the task has no items; showTask likewise works
     * only with item 0.
     */
    public Question getFirstQuestion() {
        if (task != null && task.getItemList() != null && task.getItemList().size() > 0) {
            return task.getItemList().get(0);
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used so the delta does not depend on where the touched view
                // itself sits.
                lastTouchY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // The finger's movement since the last event is added to the pane's current
                // height, so dragging down 30 px grows the pane by 30 px.
                int dy = (int) event.getRawY() - lastTouchY;
                ViewGroup.LayoutParams layoutParams = upView.getLayoutParams();
                int height = layoutParams.height + dy;
                int windowHeight = UZXApp.getContentHeight();
                lastTouchY = (int) event.getRawY();
                // Keeps the pane at least 150 px short of the content height: past that limit it
                // is held at the limit, as it is held at 50 px at the top.
                if (height + 150 > windowHeight) {
                    height = windowHeight - 150;
                    // Example: content height 1000, pane 800, drag 100 gives 900, which is clamped
                    // to 850. lastTouchY becomes rawY minus 50, so the 50 px not applied are kept,
                    // and the finger must come back that far before the pane shrinks.
                    lastTouchY = (int) event.getRawY() - height + layoutParams.height;
                } else if (height < 50) {
                    height = 50;
                    // Example: pane 80 and drag -60 gives 20, which is clamped to 50. lastTouchY
                    // becomes rawY plus 30, so the 30 px of overshoot must be undone before the
                    // pane grows again.
                    lastTouchY = (int) event.getRawY() - 50 + layoutParams.height;
                }
                layoutParams.height = height;
                upView.setLayoutParams(layoutParams);
                break;
        }
        // Returning true consumes every event on the handle and the header, so neither gets click
        // handling of its own.
        return true;
    }

    private void bindViews(View rootView) {
        upView = (FrameLayout) rootView.findViewById(R.id.fl_up_view);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        instructionView = (TextView) rootView.findViewById(R.id.tv_instruction);
        dragView = (ImageView) rootView.findViewById(R.id.iv_drag);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_header);
        microSkillView = (TextView) rootView.findViewById(R.id.tv_micro_skill);
        questionCountView = (TextView) rootView.findViewById(R.id.tv_question_count);
        questionNoView = (TextView) rootView.findViewById(R.id.tv_question_no);
        writeView = (WriteView) rootView.findViewById(R.id.wv_write);
    }

    private void loadTaskFromJson(String data) {
        Gson gson = new Gson();
        Task task = gson.fromJson(data, Task.class);
        showTask(task);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_write_task, container, false);
        bindViews(rootView);
        activity = (WriteExerciseActivity) getActivity();
        // The arguments come from one of the two factories; with a taskId the task stays null
        // until loadData fetches it.
        taskId = getArguments().getString("taskId");
        sourceType = activity.getExerciseType();
        if (taskId == null) {
            task = (Task) getArguments().getSerializable("task");
            taskId = task.getTaskId();
        }
        // Both the drag handle and the header resize the upper pane.
        dragView.setOnTouchListener(this);
        headerLayout.setOnTouchListener(this);
        return rootView;
    }

    /**
     * 显示写作任务
     *
     * @param task
     */
    public void showTask(Task task) {
        this.task = task;
        // Reset so the count reflects only this task's instruction and passage.
        contentCount = 0;
        if (task != null && task.getItemList() != null && task.getItemList().size() != 0) {
            showInstruction(task.getInstruction());
            setUpViewVisibility(true);
            Question question = task.getItemList().get(0);
            // The saved answer is looked up by the first item's id and handed to the WriteView.
            AnswerEntry answerEntry = activity.getAnswerEntry(question.getItemId());
            if (!StringUtil.isEmpty(task.getTextContent())) {
                // The passage is rendered as HTML with inline images loaded through
                // HtmlImageGetter, and LinkImageMovementMethod opens a tapped image in
                // ShowPictureActivity.
                TextView textView = new TextView(UZXApp.getAppContext());
                textView.setText(Html.fromHtml(task.getTextContent(),
                        new HtmlImageGetter(textView, UZXApp.getAppContext()), null));
                textView.setMovementMethod(new LinkImageMovementMethod(activity));
                // getResources needs the fragment to be attached, and a network response can
                // arrive after it is gone; in that case the default text color stays.
                if (isAdded()) {
                    textView.setTextColor(getResources().getColor(R.color.textcolor));
                }
                contentLayout.addView(textView);
                contentCount++;
            }
            //少于1个，隐藏上半部分
            if (contentCount < 1) {
                setUpViewVisibility(false);
            }
            // WriteView receives the whole task, the stored answer and the host's exercise id.
            writeView.bind(this.task, answerEntry, activity.getExerciseId());
            showQuestion(0);
            // For example, an answer count of 5 shows "/5" next to the number set by showQuestion.
            questionCountView.setText("/" + activity.getAnswerCount());
            showQuestion(0);
        } else {
            ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_task_empty);
        }
    }

    /**
     * 显示题目状态
     *
     * @param index
     */
    private void showQuestion(int index) {
        // The index must lie inside the item list; showTask calls this only with 0, after checking
        // that the list is not empty.
        Question question = task.getItemList().get(index);
        activity.applyTaskMethods(task);
        activity.getOriginalIdNoRange(question.getItemId());
        // The number text for the header is taken from the host using the item's task id.
        String taskNo = activity.getTaskNoRange(question.getTaskId());
        questionNoView.setText(taskNo);
        // The item's subskill code is mapped to a display name.
        microSkillView.setText(SkillCatalog.getSkillName(question.getSubskill()));
        // The favorite state is passed to the host only when the host has no current item, or when
        // its current item id equals this fragment's taskId.
        if (activity.getCurrentItemId() == null || activity.getCurrentItemId().equals(taskId)) {
            activity.setFavorite(question.getFavoriteType() == Question.FAVORITE_ON);
        }
    }

    public void setUpViewVisibility(boolean display) {
        // GONE rather than INVISIBLE, so the hidden pane takes no space in the layout.
        upView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

}
