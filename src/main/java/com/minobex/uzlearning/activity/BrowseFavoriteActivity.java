/*
 * Shows a user's error-book or favorite questions for one skill in a ViewPager, fetched from the
 * server one page at a time. initViews reads the intent extras and chooses favoriteType and mode.
 * loadData then requests the first page and adds a page listener that requests the next page when
 * the user reaches the last loaded item. A successful reply is turned back into JSON, cached under
 * a key built from page, type, skill and user, and passed to renderDetail. On network failure the
 * cached JSON for the same key is rendered instead, and renderDetail creates the adapter once and
 * appends later pages to it.
 */
package com.minobex.uzlearning.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.adapter.BrowseFavoriteAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.FavoriteDetail;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.event.CountHolder;
import com.minobex.uzlearning.fragment.FavoriteTaskFragment;
import com.minobex.uzlearning.util.AppPrefs;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.widget.ExerciseToolBar;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrowseFavoriteActivity extends BaseActivity implements View.OnClickListener, AnswerCallback {

    /**
     * Both AnswerCallback methods are empty, so answers given while browsing are not recorded
     * anywhere.
     */
    @Override
    public void onAnswerSubmitted(List<String> answers, String id) {
    }

    @Override
    public void onAnswersBatchUpdated(List<String> answers, String id) {

    }

    private String skillId;
    /**
     * 0 for the error book and 1 for favorites; it is sent with every request and is part of the
     * cache key.
     */
    private int favoriteType;
    private ExerciseToolBar toolBar;
    private ViewPager viewPager;
    private BrowseFavoriteAdapter adapter;
    /**
     * Total number of tasks reported by the server; onPageSelected compares against it so no page
     * is requested past the end.
     */
    private int totalCount;
    private String taskType;
    /**
     * 1-based page number, incremented before each further request; it also forms the start of the
     * cache key.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    protected int initialType = 0;
    /**
     * Value returned by getExerciseType: 2 for the error book, 3 for favorites, 0 when the intent
     * gave any other type.
     */
    protected int mode = 0;
    /**
     * Shared by renderDetail to parse each page's JSON.
     */
    private Gson gson = new Gson();

    private FavoriteDetail favoriteDetail;
    protected String currentTag;

    @Override
    public void onClick(View v) {
        if (v == toolBar.getBackView()) {
            finish();
        } else if (v == toolBar.getFavoriteView()) {
            if (adapter == null || !(adapter.getCurrentFragment() instanceof FavoriteTaskFragment)) {
                return;
            }

            Question question = ((FavoriteTaskFragment) adapter.getCurrentFragment()).getCurrentQuestion();
            if (question != null) {
                // The new state to apply: true when the question is currently not marked as
                // favorite.
                boolean isFavorite = question.getFavoriteType() != Question.FAVORITE_ON;
                toolBar.toggleFavorite(question.getItemId(), isFavorite);
                // Stores the new state on the question itself, 1 when just turned on and 0 when
                // off, so the next tap and refreshFavoriteState read it.
                question.setFavoriteType(isFavorite ? 1 : 0);
            }
        }
    }

    private void loadFavoriteDetail() {

        // Both callbacks build their cache key from pageIndex as it is when the reply arrives, not
        // when this call was made.
        Call<ResultInfo<FavoriteDetail>> call = ApiClient.exerciseApi.getFavoriteDetail(UZXApp.getCurrentUserId(), skillId, favoriteType,
                pageIndex, pageSize, UZXApp.getUserToken());
        call.enqueue(new Callback<ResultInfo<FavoriteDetail>>() {
            @Override
            public void onResponse(Call<ResultInfo<FavoriteDetail>> call,
                                   Response<ResultInfo<FavoriteDetail>> response) {
                ResultInfo<FavoriteDetail> info = response.body();
                // An HTTP error or an empty body only shows a toast and reports to the crash
                // reporter; the cache is not consulted on this path.
                if (!response.isSuccessful() || info == null) {
                    ToastUtil.showToast(BrowseFavoriteActivity.this, R.string.msg_response_500);
                    CrashReport.postCatchedException(new Throwable("服务器异常"));
                    return;
                }

                // Only status 1 counts as success; a null payload under success shows the empty
                // message instead of rendering.
                if (info.getStatus() == 1) {
                    if (info.getData() != null) {
                        String json = new Gson().toJson(info.getData());
                        // The key is a plain concatenation: page 2, type 1, skill "s9" and user
                        // "u3" give "21s9u3".
                        AppPrefs.putCache(UZXApp.getAppContext(), String.valueOf(pageIndex) + favoriteType + skillId + UZXApp.getCurrentUserId(), json);
                        renderDetail(json);
                    } else {
                        ToastUtil.showToast(BrowseFavoriteActivity.this, R.string.msg_empty);
                    }

                } else {
                    ToastUtil.showToast(BrowseFavoriteActivity.this, R.string.msg_data_load_failed);
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<FavoriteDetail>> call, Throwable t) {
                // Falls back to whatever was cached for the same page, type, skill and user; a
                // missing or empty entry only shows a toast.
                String json = AppPrefs.getCache(UZXApp.getAppContext(), String.valueOf(pageIndex) + favoriteType + skillId + UZXApp.getCurrentUserId(), null);
                if (!TextUtils.isEmpty(json)) {
                    renderDetail(json);
                }else {
                    ToastUtil.showToast("无数据");
                }
            }
        });
    }

    @Override
    protected void loadData() {
        loadFavoriteDetail();
        // The listener is attached after the first request starts; the adapter only arrives later
        // in renderDetail.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            //翻到已加载的最后一页时加载下一页
            @Override
            public void onPageSelected(int position) {
                // Fires on the last loaded position while more tasks exist. With pageSize 10 and
                // pageIndex 1 that is position 9: with totalCount 25 page 2 is requested, with
                // totalCount 10 the test 9 < 9 fails and nothing loads.
                if (position == (pageSize * pageIndex - 1) && position < totalCount - 1) {
                    pageIndex ++;
                    loadFavoriteDetail();
                }

                // When listen views are registered, each page change posts a CountHolder(1) event
                // on the default EventBus.
                if (UZXApp.getListenViewCount() > 0) {
                    EventBus.getDefault().post(new CountHolder(1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_browse_favorite);
        // Binding runs after setContentView so the layout's views exist; the toolbar and pager are
        // then looked up by id.
        ButterKnife.bind(this);

        toolBar = (ExerciseToolBar) findViewById(R.id.etb_title_bar);
        viewPager = (ViewPager) findViewById(R.id.vp_task);

        toolBar.getBackView().setOnClickListener(this);
        toolBar.getFavoriteView().setOnClickListener(this);

        Intent intent = getIntent();
        skillId = intent.getStringExtra("skill");
        initialType = intent.getIntExtra("favorite_type", 0);
        taskType = intent.getStringExtra("Type");
        // Type 0 selects the error-book title, favoriteType 0 and mode 2; type 1 selects
        // favorites, favoriteType 1 and mode 3; any other value leaves favoriteType and mode at 0
        // and no title is set.
        if (initialType == 0) {
            toolBar.setTitle(getString(R.string.title_error) + "--" + taskType);
            favoriteType = 0;
            mode = 2;
        } else if (initialType == 1) {
            toolBar.setTitle(getString(R.string.title_favorite) + "--" + taskType);
            favoriteType = 1;
            mode = 3;
        }
    }

    public int getFavoriteType() {
        return favoriteType;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * Syncs the toolbar flag with the question shown by the current page; does nothing before the
     * adapter exists or when that page is not a FavoriteTaskFragment.
     */
    public void refreshFavoriteState() {
        if (adapter != null && adapter.getCurrentFragment() instanceof FavoriteTaskFragment) {
            Question question = ((FavoriteTaskFragment) adapter.getCurrentFragment()).getCurrentQuestion();
            if (question != null) {
                toolBar.setFavoriteFlag(question.getFavoriteType() == Question.FAVORITE_ON);
            }
        }
    }

    /**
     * With one page left the pager's views are cleared and the empty message shown. Otherwise the
     * pager first moves to the next page, resetting that page's inner position to 0, or to the
     * previous page when on the last one, and only then the id is removed from the adapter.
     */
    public void removeCurrentPage(String itemId) {
        if (adapter.getCount() <= 1) {
            viewPager.removeAllViews();
            ToastUtil.showToast(BrowseFavoriteActivity.this, R.string.msg_empty);
        } else {
            int current = viewPager.getCurrentItem();
            if (current + 1 < adapter.getCount()) {
                viewPager.setCurrentItem(current + 1);
                jumpToTask(0);
            } else {
                viewPager.setCurrentItem(current - 1);
            }

            adapter.removeTaskId(itemId);
        }
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    /**
     * Forwards the inner page index to the current page, only when it is a FavoriteTaskFragment.
     */
    public void jumpToTask(int currentPage) {
        if (adapter.getCurrentFragment() instanceof FavoriteTaskFragment) {
            ((FavoriteTaskFragment) adapter.getCurrentFragment()).setCurrentPage(currentPage);
        }
    }

    @Override
    public int getExerciseType() {
        return mode;
    }

    public void setFavoriteState(boolean favoriteState) {
        toolBar.setFavoriteFlag(favoriteState);
    }

    /**
     * The first result creates the adapter and sets totalCount from the reply; later pages append
     * task ids to the existing adapter and take the reply's totalTask, the count of all tasks.
     */
    private void renderDetail(String data) {
        favoriteDetail = gson.fromJson(data, FavoriteDetail.class);
        if (adapter == null) {
            adapter = new BrowseFavoriteAdapter(this, getSupportFragmentManager(), favoriteDetail);
            viewPager.setAdapter(adapter);
            // The total arrives as a string; null gives 0, which stops any further page requests.
            if (favoriteDetail.getTotalTask() != null) {
                totalCount = Integer.parseInt(favoriteDetail.getTotalTask());
            } else {
                totalCount = 0;
            }
        } else {
            // Later pages add their task ids, replace the adapter's task with this reply's task0
            // and notify the pager so the new pages appear.
            adapter.addTaskIds(favoriteDetail.getTaskIds());
            adapter.setTask(favoriteDetail.getTask0());
            adapter.notifyDataSetChanged();
            totalCount = Integer.parseInt(favoriteDetail.getTotalTask());
        }


    }
}
