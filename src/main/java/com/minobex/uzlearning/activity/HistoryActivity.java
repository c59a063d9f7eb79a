/*
 * Shows the user's submission history: answer and accuracy rates on top, and a paged,
 * pull-to-refresh list in the fl_history container. loadData sends two independent async requests,
 * one for the statistics and one for the first page of history, which it installs with a new
 * HistoryListAdapter. If that page fails, a retry page whose button calls loadData again covers
 * the list. loadPage serves pull-down refresh, which refetches page 1 and replaces the rows, and
 * pull-up load-more, which fetches pageIndex and appends. Both paths recompute pageIndex from the
 * number of rows held.
 */
package com.minobex.uzlearning.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.adapter.HistoryListAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.HistoryList;
import com.minobex.uzlearning.bean.RecommendStatic;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.util.AnswerStyle;
import com.minobex.uzlearning.util.DebugLog;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.RefreshListView;
import com.minobex.uzlearning.widget.NormalTopBar;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提交历史 页面
 */
public class HistoryActivity extends BaseActivity {

    @Bind(R.id.ntb_title_bar)
    NormalTopBar ntbTitleBar;
    @Bind(R.id.tv_label_answer_accuracy)
    TextView tvLabelAnswerAccuracy;
    @Bind(R.id.tv_answer_accuracy)
    TextView tvAnswerAccuracy;
    @Bind(R.id.tv_label_accuracy)
    TextView tvLabelAccuracy;
    @Bind(R.id.tv_accuracy)
    TextView tvAccuracy;
    @Bind(R.id.fl_history)
    FrameLayout flHistory;

    /**
     * The same view as flHistory, found by the same id; it hosts either the list or the error
     * page.
     */
    private FrameLayout container;
    private RefreshListView refreshListView;
    private HistoryListAdapter historyAdapter;

    private View errorView;
    /**
     * Becomes historyAdapter's backing list when the first page arrives; loadPage edits it in
     * place so the adapter sees the changes.
     */
    private List<HistoryList> historyList = new ArrayList<>();
    private RecommendStatic recommendStatic;
    /**
     * The next page number to request, recomputed as ceil(list size / pageSize) + 1, e.g. 20 rows
     * give 3.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Holds the list size after loadData but the old pageIndex during loadPage, where it detects a
     * load-more that added no page.
     */
    private int previousCount;

    private View createErrorView() {
        View errorView = View.inflate(UZXApp.getAppContext(), R.layout.loading_error_page, null);
        Button button = (Button) errorView.findViewById(R.id.page_bt);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats both requests of loadData; the error page stays until a successful
                // first page clears the container.
                loadData();
            }
        });
        return errorView;
    }

    @Override
    protected void loadData() {
        //获取答题率和正确率统计
        ApiClient.infoApi.getRecommendStatic(UZXApp.getCurrentUserId(), UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<RecommendStatic>>() {
            @Override
            public void onResponse(Call<ResultInfo<RecommendStatic>> call, Response<ResultInfo<RecommendStatic>> response) {
                ResultInfo<RecommendStatic> resultInfo = response.body();
                if(response.isSuccessful() && resultInfo != null){
                    recommendStatic = resultInfo.getData();
                    if(recommendStatic != null) {
                        // Both rates are RecommendStatic counts over getTotal, formatted by
                        // AnswerStyle.percentOf with a percent sign appended.
                        tvAnswerAccuracy.setText(AnswerStyle.percentOf(recommendStatic.getTotalFinish(), recommendStatic.getTotal())+"%");
                        tvAccuracy.setText(AnswerStyle.percentOf(recommendStatic.getTotalCorrect(), recommendStatic.getTotal())+"%");
                    }
                }else {
                    ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_response_500);
                    // Server errors are shown as a toast and also reported to Bugly as a caught
                    // exception.
                    CrashReport.postCatchedException(new Throwable("服务器异常"));
                }
            }
            @Override
            public void onFailure(Call<ResultInfo<RecommendStatic>> call, Throwable t) {

            }
        });

        ApiClient.infoApi.getHistoryList(UZXApp.getCurrentUserId(), pageIndex, pageSize, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<List<HistoryList>>>() {
            @Override
            public void onFailure(Call<ResultInfo<List<HistoryList>>> call, Throwable t) {
                // Without a first page the list would stay empty, so a full-size retry page is
                // laid over the container.
                errorView = createErrorView();
                container.addView(errorView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onResponse(Call<ResultInfo<List<HistoryList>>> call, Response<ResultInfo<List<HistoryList>>> response) {
                ResultInfo<List<HistoryList>> resultInfo = response.body();
                if(response.isSuccessful() && resultInfo != null){
                    if(resultInfo.getData() != null){
                        if(errorView != null){
                            // After an earlier failure the container is emptied and initViews
                            // rebuilds the screen with a fresh RefreshListView. This must come
                            // before setAdapter so the adapter lands on the new list view.
                            container.removeAllViews();
                            initViews();
                        }
                        historyList = resultInfo.getData();
                        historyAdapter = new HistoryListAdapter(historyList, getApplicationContext());
                        refreshListView.setAdapter(historyAdapter);
                        // Worked example: 10 rows with pageSize 10 give ceil(1.0) + 1 = 2, so the
                        // next load-more asks for page 2.
                        pageIndex =(int)Math.ceil(historyList.size()/(double)pageSize) + 1;
                        previousCount = historyList.size();
                    }

                }else {
                    ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_response_500);
                    CrashReport.postCatchedException(new Throwable("服务器异常"));
                }
            }
        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);

        // 交互动作绑定
        ntbTitleBar.setActivity(this);

        container = (FrameLayout) HistoryActivity.this.findViewById(R.id.fl_history);

        // Built in code with the application context and added to the container below, so
        // initViews must run again to restore it after removeAllViews.
        refreshListView = new RefreshListView(getApplicationContext());

        refreshListView.setVerticalScrollBarEnabled(false);
        refreshListView.setCacheColorHint(getResources().getColor(R.color.bg_content_gray));
        refreshListView.setDivider(getResources().getDrawable(R.drawable.nothing));
        refreshListView.setDividerHeight(10);
        refreshListView.setPadding(10, 0, 10, 0);
        refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(0);
            }

            @Override
            public void onLoadMore() {
                loadPage(1);
            }
        });
        container.addView(refreshListView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * 上拉加载更多或者下拉刷新的时候请求接口
     *
     * @param loadType 0 为下拉刷新，1 为上拉加载更多
     */
    private void loadPage(final int loadType) {
        //根据pageIndex请求对应数据
        ApiClient.infoApi.getHistoryList(UZXApp.getCurrentUserId(), loadType == 0 ? 1 : pageIndex, pageSize, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<List<HistoryList>>>() {
            @Override
            public void onFailure(Call<ResultInfo<List<HistoryList>>> call, Throwable t) {
                // Every outcome must end the loading state: true ends a refresh, false ends a
                // load-more. Otherwise the list stays stuck loading.
                refreshListView.setRefreshComplete(loadType == 0);
                DebugLog.log("SS", "---- t = " +t.toString());
            }

            @Override
            public void onResponse(Call<ResultInfo<List<HistoryList>>> call, Response<ResultInfo<List<HistoryList>>> response) {
                ResultInfo<List<HistoryList>> resultInfo = response.body();
                if(response.isSuccessful() && resultInfo != null){
                    if(resultInfo.getData() != null){
                        List<HistoryList> moreList = resultInfo.getData();
                        // A refresh (0) ends the header state and puts page 1 in place of the
                        // list; load-more (1) appends the new rows.
                        if(loadType == 0){
                            refreshListView.setRefreshComplete(true);
                            historyList.clear();
                            historyList.addAll(moreList);
                        }else if(loadType == 1){
                            refreshListView.setRefreshComplete(false);
                            historyList.addAll(moreList);
                        }
                        // Null until loadData's first page arrives; until then, rows added here
                        // are only kept in historyList.
                        if(historyAdapter != null){
                            historyAdapter.notifyDataSetChanged();
                        }

                        // Compares pages before and after. For example, 20 rows give pageIndex 3;
                        // a load-more that returns no rows leaves 20 rows, so pageIndex is 3
                        // again, equals previousCount, and the no-more-data toast appears.
                        previousCount = pageIndex;
                        if(historyList != null) {
                            pageIndex = (int) Math.ceil(historyList.size() / (double) pageSize) + 1;
                        }

                        if(pageIndex == previousCount && loadType == 1){
                            ToastUtil.showToast(UZXApp.getAppContext(), "没有更多数据！");
                        }
                    }else{
                        // A successful response with null data also counts as the end of the list.
                        refreshListView.setRefreshComplete(loadType == 0);
                        ToastUtil.showToast(UZXApp.getAppContext(), "没有更多数据！");
                    }
                }else {
                    refreshListView.setRefreshComplete(loadType == 0);
                    ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_response_500);
                    CrashReport.postCatchedException(new Throwable("服务器异常"));
                }
            }
        });
    }

}
