/*
 * Shows the current user's messages in a pull-to-refresh list built in code inside a FrameLayout.
 * When loadData fails, it lays an error page over the list whose button calls loadData again; on a
 * later success it clears the container and rebuilds the views with initViews. requestMessages
 * serves the list's refresh and load-more callbacks and edits the same messages list the adapter
 * holds. After each successful load, currentPage is recomputed from the number of messages held,
 * and both request paths read it.
 */
package com.minobex.uzlearning.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.adapter.MessageListAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.Message;
import com.minobex.uzlearning.bean.ResultInfo;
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
 * Paged message list. If the first load fails, an error page is laid over the list. A pull to
 * refresh requests page 1 again, and load more the page held in currentPage.
 */
public class MessageActivity extends BaseActivity {
    private RefreshListView listView;
    private List<Message> messages = new ArrayList<>();
    private MessageListAdapter messageAdapter;
    private FrameLayout container;
    private View errorView;

    private View createErrorView() {
        // Each call inflates a new error page whose retry button reruns loadData.
        View errorView = View.inflate(UZXApp.getAppContext(), R.layout.loading_error_page, null);
        Button btn = (Button) errorView.findViewById(R.id.page_bt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        return errorView;
    }

    @Override
    protected void loadData() {
        ApiClient.infoApi.getMessages(UZXApp.getCurrentUserId(), currentPage, pageSize, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<List<Message>>>() {
            @Override
            public void onFailure(Call<ResultInfo<List<Message>>> call, Throwable t) {
                // The list's refresh state is ended with false before the error page is placed
                // over the whole container.
                listView.setRefreshComplete(false);
                errorView = createErrorView();
                container.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onResponse(Call<ResultInfo<List<Message>>> call, Response<ResultInfo<List<Message>>> response) {
                listView.setRefreshComplete(true);
                ResultInfo<List<Message>> resultInfo = response.body();
                if (response.isSuccessful() && resultInfo != null) {
                    if (resultInfo.getData() != null && resultInfo.getData().size() != 0) {
                        // A non-null errorView means an error page was added at some point. So the
                        // container is emptied and initViews lays out a fresh list view, which is
                        // the one that receives the adapter below.
                        if (errorView != null) {
                            container.removeAllViews();
                            initViews();
                        }
                        // The received list becomes both the field and the adapter's data, so
                        // later refreshes and load-mores change it in place. An empty or null data
                        // list leaves the screen as it was.
                        messages = resultInfo.getData();
                        messageAdapter = new MessageListAdapter(MessageActivity.this, messages);
                        listView.setAdapter(messageAdapter);
                        // Gives the next page to request from the count held: 10 messages with
                        // pageSize 10 give ceil(1.0) + 1 = 2, and 7 messages give ceil(0.7) + 1 =
                        // 2.
                        currentPage = (int) Math.ceil((double) messages.size() / pageSize) + 1;
                        itemCount = messages.size();
                    }
                } else {
                    ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_response_500);
                    CrashReport.postCatchedException(new Throwable("服务器异常"));
                }
            }
        });
    }

    /**
     * The page number the next load-more asks for; it starts at 1.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Used two ways: loadData stores the message count in it, while requestMessages stores the
     * page number held before its own recount.
     */
    private int itemCount = 1;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_message); // 设置主视图
        NormalTopBar normalTopBar = (NormalTopBar) findViewById(R.id.ntb_title_bar);
        normalTopBar.setActivity(this);
        container = (FrameLayout) findViewById(R.id.fl_message);

        // The list view is created here rather than taken from the layout, so each initViews call
        // produces a new one.
        listView = new RefreshListView(getApplicationContext());
        listView.setVerticalScrollBarEnabled(false); // 不显示滚动条
        listView.setCacheColorHint(getResources().getColor(R.color.bg_content_gray)); // 设置缓存色
        listView.setDivider(getResources().getDrawable(R.drawable.nothing)); // 设置无分割线
        listView.setDividerHeight(10); // 设置分割线高度
        listView.setPadding(10, 0, 10, 0); // 设置边距
        container.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                requestMessages(1);
            }

            @Override
            public void onRefresh() {
                requestMessages(0);
            }

        });

    }

    /**
     * loadType 0 is a refresh and 1 is a load more. Other values skip the refresh-state change.
     */
    private void requestMessages(final int loadType) {
        // A refresh always asks for page 1; any other loadType asks for currentPage.
        ApiClient.infoApi.getMessages(UZXApp.getCurrentUserId(), loadType == 0 ? 1 : currentPage, pageSize, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<List<Message>>>() {
            @Override
            public void onFailure(Call<ResultInfo<List<Message>>> call, Throwable t) {
                listView.setRefreshComplete(loadType == 0);
            }

            @Override
            public void onResponse(Call<ResultInfo<List<Message>>> call, Response<ResultInfo<List<Message>>> response) {
                ResultInfo<List<Message>> resultInfo = response.body();
                if (response.isSuccessful() && resultInfo != null) {
                    if (resultInfo.getData() != null) {
                        if (loadType == 0) {
                            listView.setRefreshComplete(true);
                            messages.clear();
                        } else if (loadType == 1) {
                            listView.setRefreshComplete(false);
                        }
                        // The adapter's own list takes the page: a refresh starts it again.
                        messages.addAll(resultInfo.getData());
                        // The adapter exists only after a non-empty loadData result; before that,
                        // the page is only added to the list held in messages.
                        if (messageAdapter != null) {
                            messageAdapter.notifyDataSetChanged();
                        }
                        itemCount = currentPage;
                        if (messages != null) {
                            currentPage = (int) Math.ceil((double) messages.size() / pageSize) + 1;
                        }
                        // An unchanged page number means the total count did not cross into a new
                        // page. Example: 20 messages make currentPage 3. A load-more that returns
                        // nothing keeps the count at 20, so currentPage stays 3, equal to
                        // itemCount, and the toast shows.
                        if (currentPage == itemCount && loadType == 1) {
                            ToastUtil.showToast(UZXApp.getAppContext(), "没有更多数据！");
                        }
                    }
                } else {
                    // A failed HTTP status or an empty body ends the refresh state the same way
                    // onFailure does.
                    listView.setRefreshComplete(loadType == 0);
                    ToastUtil.showToast(UZXApp.getAppContext(), R.string.msg_response_500);
                    CrashReport.postCatchedException(new Throwable("服务器异常"));
                }
            }
        });

    }
}
