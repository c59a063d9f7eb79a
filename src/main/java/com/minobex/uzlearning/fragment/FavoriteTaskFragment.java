/*
 * Shows one favorited task in BrowseFavoriteActivity. An upper area, resized by dragging, holds
 * the instruction, media and passage, and a ViewPager holds the task's favorite questions. A task
 * passed in the arguments is shown directly; otherwise loadData fetches it with the activity's
 * favorite type, caches the JSON in AppPrefs under taskId, and falls back to that cache when the
 * request fails. Both paths end in showTask. The fragment registers with EventBus in createView
 * and unregisters in onDestroy, and in between it reacts to LabelHolder events by removing a
 * deleted favorite from the pager.
 */
package com.minobex.uzlearning.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.event.LabelHolder;
import com.minobex.uzlearning.event.UpdateFavoriteNumEvent;
import com.minobex.uzlearning.event.TextHolder;
import com.minobex.uzlearning.activity.BrowseFavoriteActivity;
import com.minobex.uzlearning.adapter.FavoriteQuestionAdapter;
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
import com.minobex.uzlearning.widget.LinkIDTextView;
import com.minobex.uzlearning.widget.ListenView;
import com.minobex.uzlearning.widget.SpinnerTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteTaskFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Raw Y of the last handled touch, used by onTouch as the base for the next move delta.
     */
    private int lastTouchY;
    /**
     * Host activity, cast in createView. It supplies the favorite indicator, the current tag and
     * page removal.
     */
    private BrowseFavoriteActivity activity;
    /**
     * Comes from the arguments or, for newInstanceForTask, from the task. It is also the key for
     * the cached JSON.
     */
    private String taskId;
    private Task task;

    private FavoriteQuestionAdapter adapter;


    // 题目前指令，文本，对话，音频视频等
    private TextView instructionView;

    // 拖动布局，所有前指令，文本，对话，音频视频等放在此处
    private FrameLayout upContainer;

    // 显示微技能，题号，总题数P
    private TextView microSkillView;
    private TextView questionCountView;
    private TextView questionNoView;

    private LinearLayout contentLayout;
    private ImageView dragView;

    private ViewPager questionPager;

    // 文本内容显示ScrollView
    private ScrollView upScrollView;
    private RelativeLayout headerLayout;

    /**
     * Counts the items placed in the upper area. showTask resets it, and a plain-method task that
     * leaves it at 0 hides the area.
     */
    private int contentCount = 0;

    /**
     * Factory for the fetch path: loadData requests the task by this id and falls back to the
     * cache stored under it.
     */
    public static FavoriteTaskFragment newInstanceForTaskId(String taskId) {
        FavoriteTaskFragment fragment = new FavoriteTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putString("taskId", taskId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Factory for a task already loaded. createView reads taskId from it, and loadData skips the
     * request.
     */
    public static FavoriteTaskFragment newInstanceForTask(Task task) {
        FavoriteTaskFragment fragment = new FavoriteTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", task);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void loadData() {
        // The favorite type sent with the request is 0 when the fragment is no longer attached.
        BrowseFavoriteActivity activity = (BrowseFavoriteActivity) getActivity();
        int favoriteType = 0;
        if(activity != null) {
            favoriteType = activity.getFavoriteType();
        }

        if(task == null) {
            ApiClient.exerciseApi.getFavoriteTask(taskId,UZXApp.getCurrentUserId(), favoriteType,UZXApp.getUserToken()).enqueue(
                    new Callback<ResultInfo<Task>>() {
                        @Override
                        public void onResponse(Call<ResultInfo<Task>> call, Response<ResultInfo<Task>> response) {
                            ResultInfo<Task> resultInfo = response.body();
                            if (response.isSuccessful() && resultInfo != null) {
                                // Only status 1 is shown. The data is turned into JSON, cached
                                // under taskId and parsed back, so fresh and cached tasks go
                                // through the same loadTaskFromJson path. Any other status does
                                // nothing.
                                if(resultInfo.getStatus() == 1) {
                                    Gson gson = new Gson();
                                    String dataJson = gson.toJson(resultInfo.getData());
                                    AppPrefs.putCache(UZXApp.getAppContext(),taskId,dataJson);
                                    loadTaskFromJson(dataJson);
                                }
                            } else {
                                // A non-2xx response or a missing body shows a server error toast
                                // and does not read the cache.
                                ToastUtil.showToast(UZXApp.getAppContext(),"服务器异常");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultInfo<Task>> call, Throwable t) {
                            // On a network failure the last cached JSON for this taskId is shown
                            // instead. Without a cached copy, a no-data toast appears.
                            String cachedData = AppPrefs.getCache(UZXApp.getAppContext(), taskId,null);
                            if(!TextUtils.isEmpty(cachedData)) {
                                loadTaskFromJson(cachedData);
                            } else {
                                ToastUtil.showToast(UZXApp.getAppContext(),"无数据");
                            }
                        }
                    });
        } else {
            showTask(task);
        }
    }

    /**
     * Parses a Task from JSON, either the Gson output built in loadData or the cached copy, then
     * shows it.
     */
    private void loadTaskFromJson(String json) {
        Gson gson = new Gson();
        Task task = gson.fromJson(json,Task.class);
        showTask(task);
    }

    /**
     * Handles deletion of a favorite, but only when it targets the question currently shown. An
     * UpdateFavoriteNumEvent is always posted, even when adapter is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteFavorite(LabelHolder holder) {
        if(adapter != null) {
            // Every registered fragment receives the event, so only the one whose current page
            // holds the labelled item acts on it.
            int position = questionPager.getCurrentItem();
            if (!holder.getLabel().equals(task.getItemList().get(position).getItemId())) {
                // Returning here also skips the UpdateFavoriteNumEvent post at the end.
                return;
            }
            BrowseFavoriteActivity activity = (BrowseFavoriteActivity) getActivity();
            // With one question left, the activity removes this task's whole page instead of
            // emptying the pager.
            if(adapter.getCount() <= 1) {
                activity.removeCurrentPage(task.getTaskId());
            } else {
                // Moves off the deleted page first: forward when a later page exists, otherwise
                // back. Example: with 3 pages, page 2 goes to page 1 and page 0 goes to page 1.
                int newPosition = position + 1;
                if(newPosition<adapter.getCount()) {
                    questionPager.setCurrentItem(newPosition);
                } else {
                    questionPager.setCurrentItem(position-1);
                }
                // The removal runs after the move. TextHolder tells other subscribers which item
                // id left, and the count label is refreshed from the adapter.
                adapter.removeQuestion(holder.getLabel());
                EventBus.getDefault().post(new TextHolder(holder.getLabel()));
                questionCountView.setText("/" + adapter.getCount());
            }
        }
        EventBus.getDefault().post(new UpdateFavoriteNumEvent());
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in createView. Without it, EventBus would keep delivering
        // events to this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    // 拖动显示的微技能，题号，总题数P区域
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each MOVE adds the finger's vertical travel to upContainer's height. The height is
        // clamped to at least 50 px and at most the content height minus 150. Returning true
        // consumes every event.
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
                if (newHeight + 150 > contentHeight) {
                    newHeight = contentHeight - 150;
                    // lastTouchY becomes the raw Y minus the change actually applied. Example:
                    // height 800, content 1000, finger from 500 to 600 gives a height of 850 and a
                    // lastTouchY of 550.
                    lastTouchY = (int) event.getRawY() - newHeight + params.height;
                } else if (newHeight < 50) {
                    newHeight = 50;
                    // Example: height 80, finger from 400 to 300 gives a height of 50 and a
                    // lastTouchY of 330.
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
     * Shows the instruction as plain text, with markup stripped and the ends trimmed, and counts
     * it toward contentCount. An empty instruction hides the view.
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
     * Resolves the view fields from the inflated layout; everything after createView relies on
     * them.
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

        questionPager=(ViewPager)rootView.findViewById(R.id.vp_question);
    }

    /**
     * Refreshes the header for the page at index and moves the passage highlight to its item.
     */
    private void updateQuestionInfo(int index) {
        Question question = task.getItemList().get(index);
        String microSkill = SkillCatalog.getSkillName(question.getSubskill());
        microSkillView.setText(microSkill);
        // Only the fragment for the activity's current tag updates the favorite indicator. When no
        // tag is set, any fragment may update it.
        if(activity.getCurrentTag() == null || activity.getCurrentTag().equals(taskId)) {
            activity.setFavoriteState(question.getFavoriteType() == Question.FAVORITE_ON);
        }
        // The number is the page position plus one within this task's favorites; for example,
        // index 0 shows "1".
        questionNoView.setText(String.valueOf(index + 1));

        // LinkIDTextView links are keyed by item id strings, so the current question's id selects
        // its link. A view already on that id is left alone.
        for(int i=0; i<contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            if(child instanceof LinkIDTextView) {
                LinkIDTextView linkView = (LinkIDTextView) child;
                if(!question.getItemId().equals(linkView.getCurrentID())) {
                    linkView.setLinkSelected(question.getItemId());
                }
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_favorite_task, container, false);

        bindViews(rootView);
        // Registered here and unregistered in onDestroy, so deleteFavorite only receives events
        // between the two.
        EventBus.getDefault().register(this);

        // The cast is unchecked, so the host must be BrowseFavoriteActivity.
        activity = (BrowseFavoriteActivity) getActivity();
        taskId = getArguments().getString("taskId");

        // No taskId means the arguments hold a Serializable task, as newInstanceForTask stores it.
        if(taskId==null) {
            task = (Task) getArguments().getSerializable("task");
            taskId = task.getTaskId();
        }

        dragView.setOnTouchListener(this);
        headerLayout.setOnTouchListener(this);
        return rootView;
    }

    /**
     * Builds the page from a task. It resets contentCount, fills the upper area, picks the passage
     * view by the first question's method and installs the pager. The task must not be null. An
     * empty item list still shows the instruction and media but stops before the pager is set up.
     */
    public void showTask(Task task) {
        contentCount = 0;
        this.task = task;

        showInstruction(task.getInstruction());
        addMediaViews(task.getMedias());
        setUpViewVisible(true);

        if (task.getItemList() == null || task.getItemList().size() == 0) {
            return;
        }

        Question firstQuestion = task.getItemList().get(0);

        // The total here is this task's own question count.
        questionCountView.setText("/" + task.getItemList().size());
        // A fresh entry, not one held by the activity, seeded with the saved answer for the
        // mm-hollow branch.
        AnswerEntry entry = new AnswerEntry();
        entry.setUserAnswer(firstQuestion.getUserAnswer());
        entry.setAnswerStatus(1);

        switch (firstQuestion.getMethod()) {
            case "mcq-hollow":
            case "saq-hollow":
            case "formation-hollow": {
                // Item ids are collected in list order and handed to the passage view with a start
                // number of 1, so each blank link is identified by its question's id.
                List<String> itemIds = new ArrayList<>();
                for (int i = 0; i < task.getItemList().size(); i++) {
                    Question question = task.getItemList().get(i);
                    itemIds.add(question.getItemId());
                }

                LinkIDTextView contentView = new LinkIDTextView(UZXApp.getAppContext());
                contentView.setScrollView(upScrollView);

                contentView.setContent(task.getTextContent(), 1, itemIds, new LinkIDTextView.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String html, String currentID, Object extraData) {
                        // Reads the task field at click time and maps the clicked id to its page.
                        // An id that is not found lands on page 0.
                        questionPager.setCurrentItem(indexOfQuestion(currentID,FavoriteTaskFragment.this.task.getItemList()));
                    }
                });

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
            case "sequencing": {
                if(!StringUtil.isEmpty(task.getTextContent())) {
                    TextView contentView = new TextView(UZXApp.getAppContext());
                    Spanned spanned = Html.fromHtml(task.getTextContent(), new HtmlImageGetter(contentView, UZXApp.getAppContext()), null);
                    contentView.setText(spanned);
                    contentView.setMovementMethod(new LinkImageMovementMethod(activity));

                    // getResources throws when the fragment is detached, which can occur when the
                    // task arrives by a late callback.
                    if(isAdded()) {
                        contentView.setTextColor(getResources().getColor(R.color.textcolor));
                    }

                    contentLayout.addView(contentView);
                    contentCount++;
                }

                // A count of 0 means nothing went into the upper area, so the area is hidden and
                // the pager takes the space.
                if(contentCount<1) {
                    setUpViewVisible(false);
                }

                break;
            }
            case "mm-hollow": {
                SpinnerTextView contentView = new SpinnerTextView(activity);
                // Numbered from 1, since favorites are numbered within this task only.
                contentView.bind(firstQuestion,entry,1);
                contentView.setSpinnerText(task.getTextContent());
                contentLayout.addView(contentView);
                break;
            }
            default:{
                break;
            }
        }

        adapter = new FavoriteQuestionAdapter(activity, task.getItemList());
        questionPager.setAdapter(adapter);
        // Called directly because the listener is added afterwards and does not report the initial
        // page.
        updateQuestionInfo(questionPager.getCurrentItem());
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
     * A page requested before showTask installs the adapter is dropped, not deferred.
     */
    public void setCurrentPage(int page) {
        if(questionPager.getAdapter()!=null) {
            questionPager.setCurrentItem(page);
        }
    }

    /**
     * Linear search for the first question with itemId. Example: with ids a, b, c, "c" gives 2,
     * and "x" gives 0, the same result as a match on the first page.
     */
    private int indexOfQuestion(String itemId, List<Question> questions) {
        int index = 0;
        for(int i=0; i<questions.size(); i++) {
            if (itemId.equals(questions.get(i).getItemId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * GONE frees the upper area's space in the layout rather than only hiding it.
     */
    public void setUpViewVisible(boolean isVisible) {
        upContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first media URL gets a ListenView, and loadAudio is called right away. The view
     * counts toward contentCount.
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
