/*
 * Binds the home screen's views and tab click handlers onto a HomeActivity through ButterKnife's
 * Finder, and clears those references again. bind looks up each view by resource id in the given
 * source, casts it to the field's type and stores it on the target. The three tab containers also
 * get a debouncing click listener that forwards to the target's onClick. unbind nulls each field
 * that bind sets, so the two methods must cover the same list of fields.
 */
package com.minobex.uzlearning.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minobex.uzlearning.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout missing any of these ids fails the whole bind.
   * The quoted text names the field, and for the tab containers also the method, in that failure
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.vp_view_pager, "field 'vpViewPager'");
    target.vpViewPager = finder.castView(view, R.id.vp_view_pager, "field 'vpViewPager'");
    view = finder.findRequiredView(source, R.id.tab_line, "field 'tabLine'");
    // tabLine is declared as a plain View, so it is stored without a cast.
    target.tabLine = view;
    view = finder.findRequiredView(source, R.id.iv_tab_practice, "field 'ivTabPractice'");
    target.ivTabPractice = finder.castView(view, R.id.iv_tab_practice, "field 'ivTabPractice'");
    view = finder.findRequiredView(source, R.id.tv_tab_practice, "field 'tvTabPractice'");
    target.tvTabPractice = finder.castView(view, R.id.tv_tab_practice, "field 'tvTabPractice'");
    view = finder.findRequiredView(source, R.id.tv_tab_practice_unread, "field 'tvTabPracticeUnread'");
    target.tvTabPracticeUnread = finder.castView(view, R.id.tv_tab_practice_unread, "field 'tvTabPracticeUnread'");
    // The container view is both the field value and the click source, so the listener sits on the
    // same view that rlTabPractice refers to.
    view = finder.findRequiredView(source, R.id.rl_tab_practice, "field 'rlTabPractice' and method 'onClick'");
    target.rlTabPractice = finder.castView(view, R.id.rl_tab_practice, "field 'rlTabPractice'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a fast double
    // tap runs target.onClick once. The clicked view is passed on so onClick can tell the tabs
    // apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_tab_homework, "field 'ivTabHomework'");
    target.ivTabHomework = finder.castView(view, R.id.iv_tab_homework, "field 'ivTabHomework'");
    view = finder.findRequiredView(source, R.id.tv_tab_homework, "field 'tvTabHomework'");
    target.tvTabHomework = finder.castView(view, R.id.tv_tab_homework, "field 'tvTabHomework'");
    view = finder.findRequiredView(source, R.id.tv_tab_homework_unread, "field 'tvTabHomeworkUnread'");
    target.tvTabHomeworkUnread = finder.castView(view, R.id.tv_tab_homework_unread, "field 'tvTabHomeworkUnread'");
    // Same pattern as the practice tab: the homework container gets its own listener that forwards
    // to the shared onClick.
    view = finder.findRequiredView(source, R.id.rl_tab_homework, "field 'rlTabHomework' and method 'onClick'");
    target.rlTabHomework = finder.castView(view, R.id.rl_tab_homework, "field 'rlTabHomework'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_tab_me, "field 'ivTabMe'");
    target.ivTabMe = finder.castView(view, R.id.iv_tab_me, "field 'ivTabMe'");
    view = finder.findRequiredView(source, R.id.tv_tab_me, "field 'tvTabMe'");
    target.tvTabMe = finder.castView(view, R.id.tv_tab_me, "field 'tvTabMe'");
    view = finder.findRequiredView(source, R.id.tv_tab_me_unread, "field 'tvTabMeUnread'");
    target.tvTabMeUnread = finder.castView(view, R.id.tv_tab_me_unread, "field 'tvTabMeUnread'");
    // Same pattern again for the me tab, the last of the three containers routed to onClick.
    view = finder.findRequiredView(source, R.id.rl_tab_me, "field 'rlTabMe' and method 'onClick'");
    target.rlTabMe = finder.castView(view, R.id.rl_tab_me, "field 'rlTabMe'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.ly_tab_menu, "field 'lyTabMenu'");
    target.lyTabMenu = finder.castView(view, R.id.ly_tab_menu, "field 'lyTabMenu'");
    view = finder.findRequiredView(source, R.id.iv_red, "field 'redCircle'");
    target.redCircle = finder.castView(view, R.id.iv_red, "field 'redCircle'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.vpViewPager = null;
    target.tabLine = null;
    target.ivTabPractice = null;
    target.tvTabPractice = null;
    target.tvTabPracticeUnread = null;
    target.rlTabPractice = null;
    target.ivTabHomework = null;
    target.tvTabHomework = null;
    target.tvTabHomeworkUnread = null;
    target.rlTabHomework = null;
    target.ivTabMe = null;
    target.tvTabMe = null;
    target.tvTabMeUnread = null;
    target.rlTabMe = null;
    target.lyTabMenu = null;
    target.redCircle = null;
  }
}
