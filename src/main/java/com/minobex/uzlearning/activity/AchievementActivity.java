/*
 * Rank screen showing the user's rank, point total and a paged list of rank sheets in a
 * pull-to-refresh list inside a FrameLayout. loadData fetches page pageCount. On a network failure
 * it lays an error page with a retry button over the list, and a later success rebuilds the views
 * through initViews. Pull-down calls loadPage(0), which refetches page 1 and replaces the rows;
 * load-more calls loadPage(1), which fetches pageCount and appends. Both paths share pageCount,
 * loadedCount and sheets to track the next page to request.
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
import com.minobex.uzlearning.adapter.RankListAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.Rank;
import com.minobex.uzlearning.bean.ResultInfo;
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

public class AchievementActivity extends BaseActivity {

  @Bind(R.id.ntb_title_bar)
  NormalTopBar ntbTitleBar;
  @Bind(R.id.tv_point_count)
  TextView tvPointCount;
  @Bind(R.id.tv_rank_label)
  TextView tvRankLabel;
  @Bind(R.id.tv_rank)
  TextView tvRank;
  private RefreshListView listView;
  private RankListAdapter adapter;

  private Rank rank;
  private List<Rank.SheetsBean> sheets = new ArrayList<>();

  private FrameLayout container;
  private View errorView;

  /**
   * The inflated view is stored in errorView so the next successful load knows to tear down and
   * rebuild the layout. The retry button runs loadData again.
   */
  private View createErrorView() {
    errorView = View.inflate(UZXApp.getAppContext(), R.layout.loading_error_page, null);
    Button load = (Button) errorView.findViewById(R.id.page_bt);
    load.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        loadData();
      }
    });
    return errorView;
  }

  /**
   * pageCount is the 1-based page to request next. loadedCount keeps the previous pageCount so
   * loadPage can tell whether a load added a page.
   */
  private int pageCount = 1;
  private int pageSize = 10;
  private int loadedCount = 1;

  @Override
  protected void loadData() {
    ApiClient.infoApi.getRankList(UZXApp.getCurrentUserId(), pageCount, pageSize, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<Rank>>() {
      @Override
      public void onResponse(Call<ResultInfo<Rank>> call, Response<ResultInfo<Rank>> response) {
        // initViews must have run before this callback, because listView and container are created
        // there.
        listView.setRefreshComplete(true);
        ResultInfo<Rank> result = response.body();
        if (response.isSuccessful() && result != null) {
          if (result.getData() != null) {
            // errorView is only ever set, never cleared. Once any failure has happened, every
            // later success removes all views and calls initViews, which sets the content view
            // again and builds a new list.
            if (errorView != null) {
              container.removeAllViews();
              initViews();
            }
            rank = result.getData();
            tvRank.setText(rank.getRanks());
            tvPointCount.setText(rank.getTotal());
            sheets = rank.getSheets();
            adapter = new RankListAdapter(rank.getSheets(), getApplicationContext());
            listView.setAdapter(adapter);
            // The next page number comes from the number of rows held. With pageSize 10, 10 rows
            // give ceil(1.0)+1 = 2, and 7 rows give ceil(0.7)+1 = 2.
            pageCount = (int) Math.ceil((double) sheets.size() / (double) pageSize) + 1;
            loadedCount = sheets.size();
          }
        } else {
          ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_response_500);
          CrashReport.postCatchedException(new Throwable("服务器异常"));
        }
      }

      @Override
      public void onFailure(Call<ResultInfo<Rank>> call, Throwable t) {
        listView.setRefreshComplete(false);
        DebugLog.log("SSSS", " t = " + t.toString());
        // The error page is stacked over the list inside the FrameLayout at full size.
        container.addView(createErrorView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      }
    });
  }

  @Override
  protected void initViews() {
    setContentView(R.layout.activity_achievement);
    ButterKnife.bind(this);
    ntbTitleBar.setActivity(this);
    container = (FrameLayout)findViewById(R.id.fl_achievement);

    listView = new RefreshListView(getApplicationContext());
    listView.setVerticalScrollBarEnabled(false);
    listView.setCacheColorHint(getResources().getColor(R.color.bg_content_gray));
    listView.setDivider(getResources().getDrawable(R.drawable.nothing));
    listView.setDividerHeight(10);
    listView.setPadding(10, 0, 10, 0);
    container.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
      @Override
      public void onLoadMore() {
        // Load more uses jumpType 1 and appends to the sheet list; refresh uses 0 and puts page 1
        // in its place.
        loadPage(1);
      }

      @Override
      public void onRefresh() {
        loadPage(0);
      }
    });
  }

  /**
   * @param jumpType 0:Refresh 1:loadMore
   */
  private void loadPage(final int jumpType) {
    // A refresh always asks for page 1; load-more asks for pageCount.
    ApiClient.infoApi.getRankList(UZXApp.getCurrentUserId(), jumpType == 0 ? 1 : pageCount, pageSize, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<Rank>>() {
      @Override
      public void onResponse(Call<ResultInfo<Rank>> call, Response<ResultInfo<Rank>> response) {
        ResultInfo<Rank> result = response.body();
        if (response.isSuccessful() && result != null) {
          if (result.getData() != null) {
            rank = result.getData();
            List<Rank.SheetsBean> outSheets = rank.getSheets();
            switch (jumpType) {
              case 0:// 刷新
                  // In every branch of this method, setRefreshComplete gets true for a refresh and
                  // false for a load-more.
                  listView.setRefreshComplete(true);
                  tvRank.setText(rank.getRanks());
                  tvPointCount.setText(rank.getTotal());
                  // The list object is emptied and refilled in place rather than replaced, and the
                  // adapter below is only told that its data changed.
                  sheets.clear();
                  sheets.addAll(outSheets);
                  break;
              case 1:// 加载更多
                listView.setRefreshComplete(false);
                sheets.addAll(outSheets);
                break;
            }
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
            // Example: before a load-more there are 10 rows and pageCount is 2. If 3 new rows
            // arrive, there are 13 rows and pageCount becomes ceil(1.3)+1 = 3. If the page is
            // empty, there are still 10 rows, pageCount stays 2 and equals loadedCount, and the
            // no-more-data toast appears.
            loadedCount = pageCount;
            if (sheets != null) {
              pageCount = (int) Math.ceil((double) sheets.size() / (double) pageSize) + 1;
            }
            if (pageCount == loadedCount && jumpType == 1) {
              ToastUtil.showToast(getApplicationContext(), "没有更多数据！");
            }
          }
        } else {
          // On a server error the loading state still ends, using the same flag rule as the
          // success path.
          listView.setRefreshComplete(jumpType == 0);
          ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_response_500);
          CrashReport.postCatchedException(new Throwable("服务器异常"));
        }
      }

      @Override
      public void onFailure(Call<ResultInfo<Rank>> call, Throwable t) {
        // A network failure ends the loading state without the error page that loadData shows.
        listView.setRefreshComplete(jumpType == 0);
      }
    });
  }
}
