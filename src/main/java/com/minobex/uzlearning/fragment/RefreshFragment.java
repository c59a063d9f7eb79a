/*
 * Base fragment that stacks loading, error, empty and content views in one FrameLayout and shows
 * only the view matching the integer state. Subclasses supply the content view and loadData. retry
 * runs a load and stores the code of the LoadResult it returns in state. resolveLoadResult turns a
 * homework-list response into such a result. The container is built once and returned again when
 * the view is recreated, so the state views and the current state are kept.
 */
package com.minobex.uzlearning.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.bean.HomeworkList;
import com.minobex.uzlearning.bean.ResultInfo;

import java.util.List;

public abstract class RefreshFragment extends Fragment{

    /** 当前状态 */
    public int state = 0;
    /**
     * Built on the first onCreateView. It holds the four state views, each added at full width and
     * height.
     */
    private FrameLayout container;
    private View loadingView;
    private View errorView;
    private View emptyView;
    private View successView;

    /**
     * 将给定的view从父指定中移除
     *
     * @param view
     */
    public static void detachFromParent(View view) {
        ViewParent parent = view.getParent();

        if (parent == null || !(parent instanceof ViewGroup)) {
            return;
        }

        ((ViewGroup) parent).removeView(view);
    }

    /**
     * Called once, from initStateViews. A null return leaves the success state with no view to
     * show.
     */
    protected abstract View createSuccessView();

    /**
     * 创建空对象View
     *
     * @return
     */
    private View createEmptyView() {
        return View.inflate(UZXApp.getAppContext(), R.layout.loading_empty_page, null);
    }

    /**
     * The codes continue after state 0 (not loaded) and state 1 (loading), so getCode can be
     * stored in state directly.
     */
    public enum LoadResult{
        error(2), empty(3), success(4);

        int code;

        LoadResult(int code){
            this.code = code;
        }

        public int getCode(){
            return code;
        }
    }


    /**
     * 创建错误页面
     *
     * @return
     */
    private View createErrorView() {
        // The retry button calls retry, which reloads only from the error or empty state.
        View errorView = View.inflate(UZXApp.getAppContext(), R.layout.loading_error_page, null);
        Button retryButton = (Button) errorView.findViewById(R.id.page_bt);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        return errorView;
    }

    /**
     * 创建加载页面
     *
     * @return
     */
    private View createLoadingView() {
        return View.inflate(UZXApp.getAppContext(), R.layout.loading_page, null);
    }

    /**
     * 初始化【加载页面、错误页面、空页面、内容页面】
     */
    public void initStateViews() {
        // Views are added in the order loading, error, empty, content, so later ones lie above
        // earlier ones. The null checks skip any factory that returns null. The final visibility
        // pass then hides all but one view.
        container.setBackgroundColor(getResources().getColor(R.color.bg_content_gray));

        loadingView = createLoadingView();
        if (loadingView != null) {
            container.addView(loadingView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        errorView = createErrorView();
        if (errorView != null) {
            container.addView(errorView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        emptyView = createEmptyView();
        if (emptyView != null) {
            container.addView(emptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        successView = createSuccessView();
        if (successView != null) {
            container.addView(successView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // 有了状态以后，更新UI的显示
        updateStateVisibility();

    }

    /**
     * 根据当前的状态重新显示页面
     */
    public void updateStateVisibility() {

        // States 0 and 1 show loading, and 2, 3 and 4 show error, empty and content; any other
        // value hides all four views.
        if (loadingView != null) {
            loadingView.setVisibility(state == 1 || state == 0 ? View.VISIBLE
                    : View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(state == LoadResult.error.getCode() ? View.VISIBLE : View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(state == LoadResult.empty.getCode() ? View.VISIBLE : View.GONE);
        }

        if (successView != null) {
            successView.setVisibility(state == LoadResult.success.getCode() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 重新加载
     */
    public void retry() {
        // Example: from error (2) state is reset to 0, set to 1, and a success result then makes
        // it 4 and shows the content. Called in state 1 or 4, it skips the load and only refreshes
        // visibility.
        if (state == LoadResult.error.getCode() || state == LoadResult.empty.getCode()) {
            // 当前状态处于retry可用允许重新加载数据
            state = 0;// 重新定义数据加载
        }

        // 重新加载数据
        if (state == 0) {
            // 重新加载数据
            state = 1;
            // State is set to 1 before loadData so a repeated retry during the load does not start
            // a second one. A null result means the load sets the state itself when it ends.
            LoadResult result = loadData();
            if (result != null) {
                state = result.getCode();
            }
        }
        updateStateVisibility();
    }


    /**Fragment也有创建view的方法 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //当第一次加载为null
        if (this.container == null) {
            // Later calls reach the else branch. They detach the same container from its old
            // parent so it can be attached again.
            this.container = new FrameLayout(getActivity());
            initStateViews();// 初始化状态view【加载页面、错误页面、空页面、内容页面】
        }else {
            //从父空间中移除
            detachFromParent(this.container);
        }

        return this.container;
    }

    /**
     * 加载数据
     */
    public abstract RefreshFragment.LoadResult loadData();

    /** 处理网络请求返回结果 */
    protected LoadResult resolveLoadResult(ResultInfo<List<HomeworkList>> result) {
        // A null response or null data gives error, an empty list gives empty, and a non-empty
        // list gives success.
        if (result == null || result.getData() == null){
            //请求失败
            return LoadResult.error;
        }

        int size = result.getData().size();
        if (size == 0) {
            //数据集合是空的
            return LoadResult.empty;
        }

        if (result.getData() != null) {
            //请求成功
            return LoadResult.success;
        }

        //服务器拿到数据有问题
        return LoadResult.error;
    }

}
