/*
 * Shows one task from an exercise history inside ExerciseHistoryActivity. An upper area, resized
 * by dragging, holds the instruction, the first media clip and the passage; a ViewPager below
 * holds the task's questions. The task arrives either serialized in the arguments or by id, and in
 * the id case loadData fetches it. Both paths end in showTask, which builds the passage view
 * chosen by the first question's method, installs the adapter and keeps the header and passage
 * links in step with the page. createView must run first because it binds the views and resolves
 * task and taskId, and page requests made before the adapter exists wait in pendingPage until
 * showTask applies them.
 */
package com.minobex.uzlearning.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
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
import com.minobex.uzlearning.activity.ExerciseHistoryActivity;
import com.minobex.uzlearning.adapter.ExerciseHistoryAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseFragment;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.util.SkillCatalog;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.HtmlImageGetter;
import com.minobex.uzlearning.view.LinkImageMovementMethod;
import com.minobex.uzlearning.widget.LinkTextView;
import com.minobex.uzlearning.widget.ListenView;
import com.minobex.uzlearning.widget.SpinnerTextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExerciseHistoryTaskFragment extends BaseFragment implements View.OnTouchListener {
    /**
     * Raw screen Y of the last handled touch. onTouch uses it as the base for the next move delta,
     * and it is reset differently after a clamp.
     */
    private int lastTouchY;

    /**
     * Host activity, cast in createView. It supplies answer entries, question numbering,
     * navigation and the favorite indicator.
     */
    private ExerciseHistoryActivity activity;
    /**
     * Comes from the arguments, or from the task when newInstanceForTask built the fragment, so it
     * is set once createView has run.
     */
    private String taskId;
    /**
     * Null until showTask runs, unless it was passed in the arguments; loadData fetches only while
     * it is still null.
     */
    private Task task;
    private ExerciseHistoryAdapter adapter;

    // 题目前指令，文本，对话，音频视频等
    private TextView instructionView;
    // 拖动布局，所有前指令，文本，对话，音频视频等放在此处
    private FrameLayout upContainer;
    // 文本内容显示ScrollView
    private ScrollView upScrollView;
    private RelativeLayout headerLayout;
    private LinearLayout contentLayout;
    private ViewPager questionPager;
    // 显示微技能，题号，总题数P
    private TextView microSkillView;
    private TextView questionCountView;
    private TextView questionNoView;
    private ImageView dragView;

    /**
     * Counts the items placed in the upper area (instruction, media, plain passage). showTask
     * resets it and hides the area when a plain-method task leaves it at 0.
     */
    private int contentCount = 0;

    /**
     * Set by setCurrentPage while the pager has no adapter; showTask then jumps to pendingPage
     * once the adapter is installed.
     */
    private boolean pendingPageSelect = false;
    private int pendingPage = 0;

    /**
     * Factory for the fetch path: only taskId is stored, so loadData requests the task from the
     * server.
     */
    public static ExerciseHistoryTaskFragment newInstanceForTaskId(String taskId) {
        ExerciseHistoryTaskFragment fragment = new ExerciseHistoryTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putString("taskId", taskId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Factory for a task already in hand. Task must be Serializable to go in the Bundle, and
     * createView derives taskId from it.
     */
    public static ExerciseHistoryTaskFragment newInstanceForTask(Task task) {
        ExerciseHistoryTaskFragment fragment = new ExerciseHistoryTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", task);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void loadData() {
        // A null task here means the fragment was built from an id. A failed request shows a load
        // failure; an empty body leaves the fragment blank, with no message.
        if(task == null) {
            ApiClient.exerciseApi.getTask(UZXApp.getCurrentUserId(),taskId,UZXApp.getUserToken()).enqueue(
                    new Callback<ResultInfo<Task>>() {
                        @Override
                        public void onResponse(Call<ResultInfo<Task>> call, Response<ResultInfo<Task>> response) {
                            ResultInfo<Task> resultInfo = response.body();
                            if (resultInfo != null) {
                                showTask(resultInfo.getData());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultInfo<Task>> call, Throwable t) {
                            ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_load_failed);
                        }
                    });
        } else {
            showTask(task);
        }
    }

    /**
     * Returns the question under the pager's current page, or null before a task with questions
     * has been shown.
     */
    public Question getCurrentQuestion() {
        if(questionPager != null && task!=null && task.getItemList()!=null && task.getItemList().size()>0) {
            return task.getItemList().get(questionPager.getCurrentItem());
        }
        return null;
    }
    // 拖动显示的微技能，题号，总题数P区域
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shared by the drag icon and the header. DOWN records the start, and each MOVE adds the
        // finger's vertical travel to upContainer's height. Returning true consumes every event,
        // so the drag is not passed on.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int deltaY = (int) event.getRawY() - lastTouchY;
                ViewGroup.LayoutParams params = upContainer.getLayoutParams();
                int newHeight = params.height + deltaY;
                int contentHeight = UZXApp.getContentHeight();
                lastTouchY = (int) event.getRawY();
                // Near the bottom the height is held 150 px short of the content height. For
                // example, a content height of 1000 and a new height of 900 gives 850, not 900.
                if (newHeight + 150 > contentHeight) {
                    newHeight = contentHeight - 150;
                    // lastTouchY becomes the raw Y minus the change actually applied. Example:
                    // height 800, content 1000, finger from 500 to 600 gives a height of 850 and a
                    // lastTouchY of 550 rather than 600.
                    lastTouchY = (int) event.getRawY() - newHeight + params.height;
                } else if (newHeight < 50) {
                    newHeight = 50;
                    // Lower bound of 50 px, where lastTouchY is again the raw Y minus the applied
                    // change. Example: height 80, finger from 400 to 300 gives a delta of -100, a
                    // height of 50 and a lastTouchY of 330.
                    lastTouchY = (int) event.getRawY() - 50 + params.height;
                }
                params.height = newHeight;
                upContainer.setLayoutParams(params);
                break;
            }
        }

        return true;
    }

    /**
     * Resolves the view fields from the inflated layout. Every later method assumes these fields
     * are set, so this must run before anything touches them.
     */
    private void bindViews(View rootView) {
        upContainer = (FrameLayout) rootView.findViewById(R.id.fl_up_view);
        upScrollView = (ScrollView) rootView.findViewById(R.id.sv_up_view);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        instructionView = (TextView) rootView.findViewById(R.id.tv_instruction);
        dragView = (ImageView) rootView.findViewById(R.id.iv_drag);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_header);
        microSkillView = (TextView) rootView.findViewById(R.id.tv_micro_skill);
        questionCountView = (TextView) rootView.findViewById(R.id.tv_question_count);
        questionNoView = (TextView) rootView.findViewById(R.id.tv_question_no);
        questionPager = (ViewPager) rootView.findViewById(R.id.vp_question);
    }

    /**
     * Refreshes the header and the passage highlight for the question at position. It is called
     * for the first shown page and on each page change.
     */
    private void updateQuestionInfo(int position) {
        Question question = task.getItemList().get(position);
        String questionNumber = activity.getQuestionNumberRange(question.getItemId());
        String microSkill = SkillCatalog.getSkillName(question.getSubskill());
        String taskNumber = activity.getTaskNumberRange(question.getTaskId());
        questionNoView.setText(taskNumber);
        microSkillView.setText(microSkill);

        // A fragment whose task is not the activity's current one leaves the activity's favorite
        // indicator alone. When no current id is set, any fragment may update it.
        if(activity.getCurrentId() == null || activity.getCurrentId().equals(taskId)) {
            activity.setFavoriteState(question.getFavoriteType() == Question.FAVORITE_ON);
        }
        // Moves the passage highlight to this question. Links in LinkTextView are numbered from
        // the base id set in showTask, and questionNumber must parse as an int here. Example:
        // questionNumber "7" and a view on 5 selects link 7, while a view already on 7 is left
        // alone.
        for(int i=0; i<contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            if(child instanceof LinkTextView) {
                LinkTextView linkView = (LinkTextView) child;
                if(!questionNumber.equals(String.valueOf(linkView.getCurrentID()))) {
                    linkView.setLinkSelected(Integer.parseInt(questionNumber));
                }
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_exercise_history_task, container, false);

        bindViews(rootView);

        // The cast is unchecked, so the host must be ExerciseHistoryActivity.
        activity = (ExerciseHistoryActivity) getActivity();
        taskId = getArguments().getString("taskId");
        activity.getExerciseType();

        // Without a taskId the arguments must hold a task, so the arguments have to come from one
        // of the two factories.
        if(taskId==null) {
            task = (Task)getArguments().getSerializable("task");
            taskId = task.getTaskId();
        }

        // Both the drag icon and the header act as handles for resizing the upper area.
        dragView.setOnTouchListener(this);
        headerLayout.setOnTouchListener(this);

        return rootView;
    }

    /**
     * Html.fromHtml followed by toString drops markup and spans, and trim removes the blank lines
     * that block tags leave at the ends. A shown instruction counts toward contentCount.
     */
    private void showInstruction(String instruction) {
        if(StringUtil.isEmpty(instruction)) {
            instructionView.setVisibility(View.GONE);
        } else {
            instructionView.setVisibility(View.VISIBLE);
            String instructionText = Html.fromHtml(instruction).toString().trim();
            instructionView.setText(instructionText);
            contentCount++;
        }
    }

    /**
     * Builds the whole page from a task. It resets contentCount, rejects a null or question-less
     * task with a toast, fills the upper area, picks the passage view by the first question's
     * method, then installs the pager adapter and header. It can run from a network callback, so
     * resource access is guarded with isAdded.
     */
    public void showTask(Task task) {
        this.task = task;
        contentCount = 0;

        if(task == null || task.getItemList() == null || task.getItemList().size() == 0) {
            ToastUtil.showToast(UZXApp.getAppContext(),R.string.msg_task_empty);
            return;
        }

        showInstruction(task.getInstruction());
        addMediaViews(task.getMedias());
        setUpViewVisible(true);

        // The first question's entry comes from the activity and is seeded with the saved user
        // answer and status 1 before the mm-hollow branch binds it.
        Question firstQuestion = task.getItemList().get(0);
        AnswerEntry entry = activity.getAnswerEntry(firstQuestion.getItemId());
        entry.setUserAnswer(firstQuestion.getUserAnswer());
        entry.setAnswerStatus(1);

        // Methods ending in -hollow embed their questions in the passage, so the upper area stays
        // visible. Plain methods show the passage as ordinary HTML and may hide the area. An
        // unknown method adds no passage view.
        switch (firstQuestion.getMethod()) {
            case "mcq-hollow":
            case "saq-hollow":
            case "formation-hollow": {
                LinkTextView contentView = new LinkTextView(UZXApp.getAppContext());
                contentView.setScrollView(upScrollView);
                // Links are numbered from the first question's position in the activity. A click
                // therefore hands activity.showQuestion a number in the activity's numbering, not
                // a page index in this pager.
                int startNumber = activity.findQuestionPosition(firstQuestion.getItemId());
                contentView.setBaseID(startNumber);
                contentView.setHtml(task.getTextContent(), new LinkTextView.LinkClickListener() {
                    @Override
                    public void onLinkClick(String html, int currentID, Object extraData) {
                        activity.showQuestion(currentID);
                    }
                });

                // getResources throws on a detached fragment, which can occur when the response
                // arrives late. In that case the color stays at its default.
                if(isAdded()) {
                    contentView.setTextColor(getResources().getColor(R.color.textcolor));
                }

                contentLayout.addView(contentView);
                break;
            }
            case "mcq":
            case "saq":
            case "writing":
            case "mm":
            case "sequencing":
            {
                if(!StringUtil.isEmpty(task.getTextContent())) {
                    TextView contentView = new TextView(UZXApp.getAppContext());

                    Spanned spanned = Html.fromHtml(task.getTextContent(), new HtmlImageGetter(contentView, UZXApp.getAppContext()), null);
                    contentView.setText(spanned);
                    contentView.setMovementMethod(new LinkImageMovementMethod(activity));

                    if(isAdded()) {
                        contentView.setTextColor(getResources().getColor(R.color.textcolor));
                    }

                    contentLayout.addView(contentView);
                    contentCount++;
                }

                // A count of 0 means no instruction, media or passage text went into the upper
                // area, so the area is hidden and the pager gets the space.
                if(contentCount<1) {
                    setUpViewVisible(false);
                }
                break;
            }
            case "mm-hollow": {
                SpinnerTextView contentView = new SpinnerTextView(activity);
                // The SpinnerTextView is bound to the first question's entry and numbered from
                // that question's position in the activity.
                int startNumber = activity.findQuestionPosition(firstQuestion.getItemId());
                contentView.bind(firstQuestion,entry,startNumber);
                contentView.setSpinnerText(task.getTextContent());
                contentLayout.addView(contentView);
                break;
            }
            default:{
                break;
            }
        }

        adapter = new ExerciseHistoryAdapter(activity, task.getItemList());
        questionPager.setAdapter(adapter);

        // Applies a page requested through setCurrentPage before the adapter existed.
        if(pendingPageSelect) {
            questionPager.setCurrentItem(pendingPage);
        }

        // Called directly because the page listener is added below and would not see the initial
        // or pending page.
        updateQuestionInfo(questionPager.getCurrentItem());
        // The total shown is the activity's answer count, not this task's question count.
        questionCountView.setText("/" + activity.getAnswerCount());

        questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateQuestionInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Jumps at once when the adapter is installed; otherwise it stores the page for showTask.
     * Example: setCurrentPage(3) while the task is loading sets pendingPageSelect, and showTask
     * then opens page 3 and shows its header.
     */
    public void setCurrentPage(int page) {
        pendingPage = page;
        if(questionPager!=null && questionPager.getAdapter()!=null) {
            questionPager.setCurrentItem(page);
            pendingPageSelect = false;
        } else {
            pendingPageSelect = true;
        }
    }

    /**
     * GONE takes the upper area out of the layout, not just out of sight.
     */
    public void setUpViewVisible(boolean isVisible) {
        upContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first media URL is used. It gets a ListenView, and loadAudio is called right away.
     */
    private void addMediaViews(List<String> medias) {
        if (medias != null && medias.size() > 0) {
            ListenView listenView = new ListenView(UZXApp.getAppContext());
            listenView.setUrl(medias.get(0));
            listenView.loadAudio();
            contentLayout.addView(listenView);
            contentCount++;
        }
    }
}
