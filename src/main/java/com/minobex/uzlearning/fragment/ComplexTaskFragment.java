/*
 * Shows one exercise task inside an ExerciseActivity. The upper pane, which can be resized by
 * dragging, holds the instruction, the first media file and a passage rendered according to the
 * first question's method. The lower ViewPager pages through the questions with a QuestionAdapter.
 * A task passed in the arguments is shown directly; otherwise loadData requests it by id with the
 * endpoint that matches the activity's exercise type. A successful response is cached as JSON
 * under the task id, and on a network failure the cache is used instead. Showing a question, and a
 * goToQuestion that moves the pager, both hand the task to activity.applyTaskMethods.
 */
package com.minobex.uzlearning.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.adapter.QuestionAdapter;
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
import com.minobex.uzlearning.widget.LinkTextView;
import com.minobex.uzlearning.widget.ListenView;
import com.minobex.uzlearning.widget.SpinnerTextView;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * 先取指令、多媒体文件、题文显示在上面，任选题目类型（ mcq, saq, writing, mm, sequencing,
 * formation-hollow, saq-hollow, mcq-hollow, mm-hollow）中的第一个显示，
 * 选中的题目高亮显示。所有题文显示在底部，底部的ViewPager与题目一一对应。
 *
 */
public class ComplexTaskFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Builds a fragment whose task is requested in loadData, either from the network or, on
     * failure, from the cache.
     */
    public static ComplexTaskFragment newInstance(String taskId) {
        ComplexTaskFragment fragment = new ComplexTaskFragment();
        Bundle args = new Bundle();
        args.putString("taskId", taskId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment around a task already in hand; createView takes the id from it and
     * loadData skips the network.
     */
    public static ComplexTaskFragment newInstance(Task task) {
        ComplexTaskFragment fragment = new ComplexTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        fragment.setArguments(args);
        return fragment;
    }

    private FrameLayout upperFrame;// 上部容器

    private ScrollView scrollView;// 上部容器中的滚动视图

    private LinearLayout contentLayout;// 上部容器中的内容，包括素材、文本等

    private TextView instructionView;// 指令

    private ImageView dragHandle;

    private RelativeLayout headerLayout;// 头布局

    private TextView microSkillView;// 微技能

    private TextView questionCountView;// 题目总数

    private TextView questionNoView;// 题号

    private ViewPager viewPager;// 题目列表

    private QuestionAdapter adapter;

    private Task task;

    private String taskId;

    /**
     * Cast from getActivity() in createView, so the host must be an ExerciseActivity.
     */
    private ExerciseActivity activity;

    /**
     * Exercise type read from the activity in createView; loadData picks a request for types 1, 0
     * and 5, and any other type loads nothing.
     */
    private int taskType = 0;

    /**
     * Resolves the widgets of fragment_complex_task; it must run before any field below is used.
     */
    private void bindViews(View rootView) {
        upperFrame = (FrameLayout) rootView.findViewById(R.id.fl_up_view);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_up_view);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        instructionView = (TextView) rootView.findViewById(R.id.tv_instruction);

        dragHandle = (ImageView) rootView.findViewById(R.id.iv_drag);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_header);
        microSkillView = (TextView) rootView.findViewById(R.id.tv_micro_skill);
        questionCountView = (TextView) rootView.findViewById(R.id.tv_question_count);
        questionNoView = (TextView) rootView.findViewById(R.id.tv_question_no);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_question);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_complex_task, container, false);
        bindViews(rootView);
        activity = (ExerciseActivity) getActivity();
        taskId = getArguments().getString("taskId");
        taskType = activity.getExerciseType();
        // Either an id or a serialized task is expected; when both are absent, getTaskId() throws
        // a NullPointerException.
        if (taskId == null) {
            task = (Task) getArguments().getSerializable("task");
            taskId = task.getTaskId();
        }
        // Handle and header share onTouch, so dragging either one resizes the upper pane.
        dragHandle.setOnTouchListener(this);
        headerLayout.setOnTouchListener(this);
        return rootView;
    }

    @Override
    protected void loadData() {
        // A task given in the arguments needs no request and no caching.
        if (task != null) {
            loadTask(task);
            return;
        }
        // 按类型请求任务，成功时缓存，失败时读取缓存
        switch (taskType) {
            // Type 1 uses getTaskByType with type 1, while types 0 and 5 use getTask; both
            // branches cache and fall back in the same way.
            case 1:
                ApiClient.exerciseApi.getTaskByType(taskId, UZXApp.getCurrentUserId(), 1, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<Task>>() {
                    @Override
                    public void onResponse(Call<ResultInfo<Task>> call, Response<ResultInfo<Task>> response) {
                        ResultInfo<Task> resultInfo = response.body();
                        // Only a result with status 1 and data is cached and shown. Any other
                        // response leaves the panes empty, shows no toast and does not read the
                        // cache.
                        if (resultInfo != null && resultInfo.getData() != null && resultInfo.getStatus() == 1) {
                            // The task is turned into JSON and parsed back, so a fresh network
                            // result and a cached one both reach loadTask through the same Gson
                            // parsing.
                            String taskJson = new Gson().toJson(resultInfo.getData());
                            AppPrefs.putCache(UZXApp.getAppContext(), taskId, taskJson);
                            loadTaskFromJson(taskJson);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultInfo<Task>> call, Throwable t) {
                        // Falls back to the JSON last stored for this task id; with none stored, a
                        // load-failure toast is shown.
                        String cache = AppPrefs.getCache(UZXApp.getAppContext(), taskId, null);
                        if (!TextUtils.isEmpty(cache)) {
                            loadTaskFromJson(cache);
                        } else {
                            ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_load_failed);
                        }
                    }
                });
                break;
            case 0:
            case 5:
                // getTask takes the user id before the task id, unlike getTaskByType.
                ApiClient.exerciseApi.getTask(UZXApp.getCurrentUserId(), taskId, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<Task>>() {
                    @Override
                    public void onResponse(Call<ResultInfo<Task>> call, Response<ResultInfo<Task>> response) {
                        ResultInfo<Task> resultInfo = response.body();
                        if (resultInfo != null && resultInfo.getData() != null && resultInfo.getStatus() == 1) {
                            String taskJson = new Gson().toJson(resultInfo.getData());
                            AppPrefs.putCache(UZXApp.getAppContext(), taskId, taskJson);
                            loadTaskFromJson(taskJson);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultInfo<Task>> call, Throwable t) {
                        String cache = AppPrefs.getCache(UZXApp.getAppContext(), taskId, null);
                        if (!TextUtils.isEmpty(cache)) {
                            loadTaskFromJson(cache);
                        } else {
                            ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_load_failed);
                        }
                    }
                });
                break;
        }
    }

    /**
     * 加载任务，显示任务内容
     *
     * @param taskJson
     *            任务的JSON字符串
     */
    private void loadTaskFromJson(String taskJson) {
        // Gson rebuilds a Task from JSON written either by the success branch or earlier into the
        // cache; malformed JSON makes Gson throw.
        loadTask(new Gson().fromJson(taskJson, Task.class));
    }

    /**
     * 跳转到指定题号位置
     *
     * @param position
     *            题号位置
     */
    public void goToQuestion(int position) {
        // Stored unconditionally, so loadTask can apply the position if the data has not arrived
        // yet.
        pendingPosition = position;
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(position);
            // Also applied here, because setCurrentItem to the page already shown triggers no page
            // change and so no showQuestion call.
            activity.applyTaskMethods(task);
            pendingSelect = false;
        } else {
            pendingSelect = true;
        }
    }

    /**
     * 获取当前显示的Question
     *
     * @return 当前显示的Question
     */
    public Question getCurrentQuestion() {
        // Page index and itemList index agree because the adapter wraps this list; returns null
        // before loading or for a task without questions.
        if (viewPager != null && task != null && task.getItemList() != null && task.getItemList().size() > 0) {
            return task.getItemList().get(viewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * Counts the instruction, the media view and a plain passage added in the current load; when
     * it is still 0 for a plain question method, the upper pane is hidden.
     */
    private int addedCount = 0;

    /**
     * 加载任务，显示任务内容
     *
     * @param task
     *            任务
     */
    public void loadTask(Task task) {
        AnswerEntry entry;
        this.task = task;
        // Cleared before the helpers that increment it run, so the count belongs to this task
        // only.
        addedCount = 0;
        // Checked before anything is drawn, so a null or empty task shows only the empty-task
        // toast and leaves both panes untouched.
        if (task == null || task.getItemList() == null || task.getItemList().size() == 0) {
            ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_task_empty);
            return;
        }
        showInstruction(task.getInstruction());

        addMediaViews(task.getMedias());

        LinkTextView ltv;
        TextView tv;
        // 设置上半部分内容，视获取到的模板的类型确定用哪一个模板
        setUpperVisible(true);
        // 设置题目列表
        Question question = task.getItemList().get(0);
        SpinnerTextView stv;
        entry = activity.findEntry(question.getItemId());
        switch (question.getMethod()) {
            case "formation-hollow":
            case "saq-hollow":
            case "mcq-hollow":
                ltv = new LinkTextView(UZXApp.getAppContext());
                ltv.setScrollView(scrollView);
                // Passage links are numbered from the first question's index in the activity, and
                // a click passes that number to jumpToQuestion.
                ltv.setBaseID(activity.findQuestionIndex(question.getItemId()));
                ltv.setHtml(task.getTextContent(), new LinkTextView.LinkClickListener() {
                    @Override
                    public void onLinkClick(String leftText, int questionNumber, Object obj) {
                        activity.jumpToQuestion(questionNumber);
                    }
                });
                // getResources() requires an attached fragment, so the text color is only set when
                // isAdded() is true.
                if (isAdded()) {
                    ltv.setTextColor(getResources().getColor(R.color.textcolor));
                }
                contentLayout.addView(ltv);
                break;
            case "mcq":
            case "saq":
            case "writing":
            case "mm":
            case "sequencing":
                if (!StringUtil.isEmpty(task.getTextContent())) {
                    tv = new TextView(UZXApp.getAppContext());
                    tv.setText(Html.fromHtml(task.getTextContent(), new HtmlImageGetter(tv, UZXApp.getAppContext()), null));
                    tv.setMovementMethod(new LinkImageMovementMethod(activity));
                    if (isAdded()) {
                        tv.setTextColor(getResources().getColor(R.color.textcolor));
                    }
                    contentLayout.addView(tv);
                    addedCount++;
                }
                // Example: a task with no instruction, no media and empty text content keeps
                // addedCount at 0, so setUpperVisible(false) leaves just the pager.
                if (addedCount < 1) {
                    setUpperVisible(false);
                }
                break;
            case "mm-hollow":
                stv = new SpinnerTextView(activity);
                // The spinners are bound to the first question, its answer entry and its index, so
                // they reflect the stored answer.
                stv.bind(question, entry, activity.findQuestionIndex(question.getItemId()));
                stv.setSpinnerText(task.getTextContent());
                contentLayout.addView(stv);
                break;
        }
        // Once the adapter exists, goToQuestion moves the pager directly instead of only recording
        // the position.
        adapter = new QuestionAdapter(activity, task.getItemList());
        viewPager.setAdapter(adapter);
        // 设置显示的选中的题号
        if (pendingSelect) {
            // Honors a goToQuestion call that arrived before the task was loaded.
            viewPager.setCurrentItem(pendingPosition);
        }
        // 显示选中的题号
        showQuestion(viewPager.getCurrentItem());
        // 设置总题数
        questionCountView.setText("/" + activity.getAnswerCount());
        // 切换页面时更新题号
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each page change refreshes the header, the favorite state and the passage
                // highlight for the new question.
                showQuestion(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Raw Y of the previous touch, from which each move's delta is taken; a clamp sets it to the
     * raw Y minus the height change actually applied.
     */
    private int lastTouchY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The height follows the raw Y delta and is kept between 50 and contentHeight - 150.
        // Example with contentHeight 800 and a height of 100, as the finger moves from 500 to 420:
        // 100 - 80 gives 20, which is raised to 50, and lastTouchY becomes 420 - 50 + 100 = 470.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dY = (int) event.getRawY() - lastTouchY;
                ViewGroup.LayoutParams params = upperFrame.getLayoutParams();
                int contentHeight = UZXApp.getContentHeight();
                int upperHeight = params.height + dY;
                lastTouchY = (int) event.getRawY();
                if (upperHeight + 150 > contentHeight) {
                    upperHeight = contentHeight - 150;
                    lastTouchY = (int) event.getRawY() - upperHeight + params.height;
                } else if (upperHeight < 50) {
                    upperHeight = 50;
                    lastTouchY = (int) event.getRawY() - upperHeight + params.height;
                }
                // Changing the height on the existing params and passing them back through
                // setLayoutParams triggers the relayout.
                params.height = upperHeight;
                upperFrame.setLayoutParams(params);

                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN is required for Android to keep sending this gesture's
        // ACTION_MOVE events here.
        return true;
    }

    /**
     * 显示指令，为空时隐藏
     *
     * @param instruction
     */
    private void showInstruction(String instruction) {
        // An empty instruction hides the view and does not count; otherwise the markup is
        // stripped, surrounding whitespace trimmed, and it counts toward addedCount.
        if (StringUtil.isEmpty(instruction)) {
            instructionView.setVisibility(View.GONE);
        } else {
            instructionView.setVisibility(View.VISIBLE);
            instructionView.setText(Html.fromHtml(instruction).toString().trim());
            addedCount++;
        }
    }

    /**
     * 显示的音频视频就一个
     * @param videos
     */
    private void addMediaViews(List<String> videos) {
        // Only the first media URL is loaded into a ListenView; later entries are not shown.
        if (videos != null && videos.size() > 0) {
            ListenView listenView = new ListenView(UZXApp.getAppContext());
            listenView.setUrl(videos.get(0));
            listenView.loadAudio();
            contentLayout.addView(listenView);
            addedCount++;
        }
    }

    /**
     * Set by goToQuestion while the pager has no adapter; loadTask then moves to pendingPosition.
     */
    private boolean pendingSelect = false;

    /**
     * Last position asked for through goToQuestion, kept until loadTask can apply it.
     */
    private int pendingPosition = 0;

    /**
     * 显示指定问题
     *
     * @param position
     *            问题位置
     */
    private void showQuestion(int position) {
        // The position comes from the pager, whose pages correspond one to one with itemList.
        Question question = task.getItemList().get(position);
        // Runs on every question shown, including the first one shown in loadTask and each page
        // change.
        activity.applyTaskMethods(task);
        String originalNumber = activity.getOriginalNumberRange(question.getItemId());
        String taskNumber = activity.getTaskNumberRange(question.getTaskId());
        questionNoView.setText(taskNumber);
        microSkillView.setText(SkillCatalog.getSkillName(question.getSubskill()));
        // The favorite indicator is updated only when the activity has no current tag or the tag
        // equals this task id, so it does not overwrite the state for another task.
        if (activity.getCurrentTag() == null || activity.getCurrentTag().equals(taskId)) {
            activity.setFavoriteState(question.getFavoriteType() == Question.FAVORITE_ON);
        }
        // 同步hollow的MCQ、SAQ、MM选中状态
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            // Only LinkTextView children are synced. The original-number label must parse as an
            // integer and is selected when it differs from the link's current id.
            View contentView = contentLayout.getChildAt(i);
            if (contentView instanceof LinkTextView) {
                LinkTextView linkTv = (LinkTextView) contentView;
                if (!originalNumber.equals(String.valueOf(linkTv.getCurrentID()))) {
                    linkTv.setLinkSelected(Integer.parseInt(originalNumber));
                }
            }
        }
    }

    /**
     * GONE takes the upper pane out of the layout entirely.
     */
    public void setUpperVisible(boolean isVisible) {
        upperFrame.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
