/*
 * Shows the current user's homework in a pull-to-refresh list. loadData enqueues a request for one
 * page and, when it succeeds, appends the results, caches them as JSON under a per-user key, and
 * sets the fragment state. A pull-to-refresh resets the page to 1 and replaces the list instead of
 * appending. Tapping an item records its position, marks the item read, and opens the exercise
 * screen. A broadcast from the practice report later writes a finish count back into that same
 * item. The receiver is registered in onActivityCreated before retry() is called, and unregistered
 * in onDestroy.
 */
package com.minobex.uzlearning.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.adapter.HomeworkListAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.bean.HomeworkList;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.util.AppPrefs;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.RefreshListView;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeworkFragment extends RefreshFragment {

    /**
     * Next page number to request; it is recomputed after each success as ceil(size / pageSize) +
     * 1, e.g. 7 items gives ceil(1.4) = 2, so page becomes 3.
     */
    private int page = 1;
    private int pageSize = 5;
    /**
     * Backing list shared with the adapter; it is only changed in place (addAll/clear) so the
     * adapter keeps seeing the same instance after notifyDataSetChanged.
     */
    private List<HomeworkList> homeworkList = new ArrayList<>();
    private RefreshListView listView;
    private HomeworkListAdapter adapter;
    /**
     * Set on each tap and read by reportReceiver, so a report broadcast updates whichever item was
     * tapped last.
     */
    private int selectedPosition;
    /**
     * Assigned only in parseHomeworkList (list size at that point) and compared with page to
     * decide the "no more data" toast.
     */
    private int dataCount;

    /**
     * Writes the FINISH extra into the last tapped item and redraws the list, but only for the
     * practice-report action string that registerReceiver also filters on.
     */
    private BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int finish = intent.getExtras().getInt("FINISH");
            if (action.equals("com.minobex.uzlearning.activity.PracticeReportActivity")) {
                homeworkList.get(selectedPosition).setFinish(finish);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected View createSuccessView() {
        listView = new RefreshListView(getContext());
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(getResources().getColor(R.color.bg_content_gray));
        listView.setDivider(getResources().getDrawable(R.drawable.nothing));
        // Divider height and padding are raw pixel values, as the ListView/View setters take
        // pixels.
        listView.setDividerHeight(10);
        listView.setPadding(10, 0, 10, 0);
        adapter = new HomeworkListAdapter(homeworkList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                //不加载更多，直接结束加载状态
                listView.setRefreshComplete(false);
            }

            @Override
            public void onRefresh() {
                // Reset to the first page, because refreshHomeworkList clears the list and fetches
                // from the start.
                page = 1;
                refreshHomeworkList();
            }
        });
        return listView;
    }

    /**
     * Enqueues the request and returns null at once; the outcome reaches the UI later through
     * state and updateStateVisibility in the callbacks.
     */
    @Override
    public LoadResult loadData() {

        ApiClient.exerciseApi.getHomeworkList(UZXApp.getCurrentUserId(), page, pageSize, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<List<HomeworkList>>>() {
            @Override
            public void onResponse(Call<ResultInfo<List<HomeworkList>>> call, Response<ResultInfo<List<HomeworkList>>> response) {
                ResultInfo<List<HomeworkList>> body = response.body();
                if (response.isSuccessful() && body != null) {
                    List<HomeworkList> data = body.getData();
                    if (data != null) {
                        String json = new Gson().toJson(body.getData());
                        //缓存数据
                        AppPrefs.putCache(UZXApp.getAppContext(), "HomeWorkList" + UZXApp.getCurrentUserId(), json);
                        // Appends rather than replaces, so successive loads accumulate pages in
                        // the list.
                        homeworkList.addAll(data);
                        adapter.notifyDataSetChanged();
                        if (homeworkList != null) {
                            page = (int) Math.ceil(homeworkList.size() / (double) pageSize) + 1;
                        }
                        if (page == dataCount) {
                            ToastUtil.showToast(UZXApp.getAppContext(), "没有更多数据！");
                        }
                    }
                    // The list's loading indicator is ended only when the response is successful
                    // with a body.
                    listView.setRefreshComplete(true);
                } else {
                    ToastUtil.showToast(UZXApp.getAppContext(), "服务器发生错误");
                    // Records the failed response's HTTP message as a caught exception in the
                    // crash report, without crashing.
                    CrashReport.postCatchedException(new Throwable("获取作业失败：" + response.message()));
                }

                RefreshFragment.LoadResult loadResult = resolveLoadResult(response.body());
                int code = loadResult.getCode();
                // A success code re-caches the same data and reparses it, which also recomputes page
                // and sets dataCount from the list size.
                if (code == LoadResult.success.getCode()) {
                    String json = new Gson().toJson(response.body().getData());
                    AppPrefs.putCache(UZXApp.getAppContext(), "HomeWorkList" + UZXApp.getCurrentUserId(), json);
                    parseHomeworkList(json);
                }
                // The resolved code becomes the fragment state that updateStateVisibility uses to
                // pick the visible view.
                state = code;
                updateStateVisibility();
            }

            @Override
            public void onFailure(Call<ResultInfo<List<HomeworkList>>> call, Throwable t) {
                // Network failure sets the error state to show the error view; the list's load
                // indicator is not reset on this path.
                state = LoadResult.error.getCode();
                updateStateVisibility();
            }
        });
        return null;
    }

    /**
     * 解析本地缓存的数据
     *
     * @param json 缓存的数据
     */
    private void parseHomeworkList(String json) {
        JSONArray jsonArray;
        try {
            // A malformed string throws here and is caught below, leaving page and dataCount
            // unchanged.
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HomeworkList hw = new HomeworkList();
                // getString/getInt throw when a key is missing, which ends the loop at that
                // element and skips the page and dataCount update.
                hw.setCreate_time(jsonObject.getString("create_time"));
                hw.setExercise_id(jsonObject.getString("exercise_id"));
                hw.setExercise_name(jsonObject.getString("exercise_name"));
                hw.setCreator(jsonObject.getString("creator"));
                hw.setBegin_date(jsonObject.getString("begin_date"));
                hw.setEnd_date(jsonObject.getString("end_date"));
                hw.setExercise_paper_id(jsonObject.getString("exercise_paper_id"));
                hw.setSubmit_time(jsonObject.getString("submit_time"));
                hw.setFinish_flag(jsonObject.getString("finish_flag"));
                hw.setFinish(jsonObject.getInt("finish"));
                hw.setTotal(jsonObject.getInt("total"));
            }
            // page is derived from homeworkList's current size, not from the array length; e.g. 10
            // items gives ceil(10 / 5) + 1 = 3 and dataCount 10.
            double size = homeworkList.size();
            double ceil = Math.ceil(size / pageSize);
            page = (int) ceil + 1;
            dataCount = homeworkList.size();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 刷新时重新获取作业列表
     */
    private void refreshHomeworkList() {
        // Requests with the current page, which onRefresh has just set to 1.
        ApiClient.exerciseApi.getHomeworkList(UZXApp.getCurrentUserId(), page, pageSize, UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<List<HomeworkList>>>() {
            @Override
            public void onResponse(Call<ResultInfo<List<HomeworkList>>> call, Response<ResultInfo<List<HomeworkList>>> response) {
                ResultInfo<List<HomeworkList>> body = response.body();
                if (response.isSuccessful() && body != null) {
                    List<HomeworkList> data = body.getData();
                    if (data != null) {
                        String json = new Gson().toJson(body.getData());
                        AppPrefs.putCache(UZXApp.getAppContext(), "HomeWorkList" + UZXApp.getCurrentUserId(), json);
                        // Clearing before addAll replaces the list contents with the fresh page.
                        homeworkList.clear();
                        homeworkList.addAll(data);
                        adapter.notifyDataSetChanged();
                        if (homeworkList != null) {
                            page = (int) Math.ceil(homeworkList.size() / (double) pageSize) + 1;
                        }
                        if (page == dataCount) {
                            ToastUtil.showToast(UZXApp.getAppContext(), "没有更多数据！");
                        }
                    }
                    // Every path through both callbacks ends the refresh indicator, so the
                    // pull-to-refresh header never stays stuck.
                    listView.setRefreshComplete(true);
                } else {
                    ToastUtil.showToast(UZXApp.getAppContext(), "服务器出错");
                    listView.setRefreshComplete(true);
                }
            }

            @Override
            public void onFailure(Call<ResultInfo<List<HomeworkList>>> call, Throwable t) {
                listView.setRefreshComplete(true);
            }
        });
    }

    /**
     * 标记作业已读
     *
     * @param exerciseId 作业id
     */
    private void markExerciseRead(String exerciseId) {
        // Result is ignored in both callbacks; the local flag was already changed by markItemRead.
        ApiClient.exerciseApi.markRead(exerciseId, UZXApp.getCurrentUserId(), UZXApp.getUserToken()).enqueue(new Callback<ResultInfo<String>>() {
            @Override
            public void onResponse(Call<ResultInfo<String>> call, Response<ResultInfo<String>> response) {

            }

            @Override
            public void onFailure(Call<ResultInfo<String>> call, Throwable t) {

            }
        });
    }

    /**
     * 已读标记操作
     *
     * @param position 位置
     * @param view     进行已读标志的view
     */
    private void markItemRead(int position, View view) {
        // Only items whose finish_flag is "-1" count as unread; other values skip both the icon
        // change and the server call.
        if (homeworkList.get(position).getFinish_flag().equals("-1")) {
            ImageView unreadIcon = (ImageView) view.findViewById(R.id.iv_unread);
            // Hides the unread icon on the tapped row directly, so the row updates without a
            // notifyDataSetChanged.
            if (unreadIcon.getVisibility() == View.VISIBLE) {
                unreadIcon.setVisibility(View.INVISIBLE);
            }
            // Setting the flag to "0" locally means a second tap on the same item does not send
            // markRead again.
            homeworkList.get(position).setFinish_flag("0");
            markExerciseRead(homeworkList.get(position).getExercise_id());
        }
    }

    /**
     * 跳转到答题界面
     *
     * @param position 列表位置
     */
    private void startExercise(int position) {
        Intent intent = new Intent(UZXApp.getAppContext(), ExerciseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the tapped item's exercise id; show_type is passed as a fixed value.
        intent.putExtra("EXERCISE_ID", homeworkList.get(position).getExercise_id());
        intent.putExtra("show_type", 5);
        startActivity(intent);
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Must match the action string that reportReceiver checks in onReceive.
        filter.addAction("com.minobex.uzlearning.activity.PracticeReportActivity");
        // Priority affects only ordered broadcasts, where this receiver is placed first.
        filter.setPriority(Integer.MAX_VALUE);
        // Registered on the host activity, so onDestroy unregisters it from that same activity.
        getActivity().registerReceiver(reportReceiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered before retry() so it is in place before any exercise is
        // opened.
        registerReceiver();
        retry();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(reportReceiver);
    }

    /**
     * Order matters: selectedPosition is stored first so a later report broadcast targets this
     * item, then the item is marked read, then the exercise opens.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            markItemRead(position, view);
            startExercise(position);
        }
    }
}
