/*
 * Answer-analysis screen. loadData reads a Task, the list of AnswerEntry records, an analysis type
 * and the current entry from the launching Intent. It then builds the ids of the tasks to show and
 * hands them to a ViewPager adapter of task fragments. The fragments call back through
 * AnswerCallback and the public helpers, which map question ids to 1-based positions in answerList
 * and build number labels. The title bar's back and favourite buttons act on whichever fragment
 * the adapter reports as current. Every helper reads answerList, so loadData must run first.
 */
package com.minobex.uzlearning.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.event.CountHolder;
import com.minobex.uzlearning.adapter.AnalysisPagerAdapter;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.AnswerEntry;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.bean.Task;
import com.minobex.uzlearning.callback.AnswerCallback;
import com.minobex.uzlearning.util.StringUtil;
import com.minobex.uzlearning.fragment.AnalysisTaskFragment;
import com.minobex.uzlearning.widget.ExerciseToolBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AnalysisActivity extends BaseActivity implements View.OnClickListener, AnswerCallback {

  @Bind(R.id.etb_title_bar)
  ExerciseToolBar etbTitleBar;
  @Bind(R.id.vp_task)
  ViewPager vpTask;

  private Task task;
  protected ArrayList<AnswerEntry> answerList;
  private ArrayList<String> taskIds;
  protected AnalysisPagerAdapter pagerAdapter;
  private int analysisType;
  private AnswerEntry answerEntry;
  private String pendingId;
  private boolean firstLoad = true;
  /**
   * Returned by getExerciseType; loadData sets it to 1.
   */
  protected int mode = 0;

  @Override
  protected void initViews() {
    setContentView(R.layout.activity_analysis);
    ButterKnife.bind(this);
    etbTitleBar.getBackView().setOnClickListener(this);
    etbTitleBar.getFavoriteView().setOnClickListener(this);
    etbTitleBar.setTitle(getString(R.string.title_analysis));
  }

  @Override
  public int getExerciseType() {
    return mode;
  }

  @Override
  protected void loadData() {
    Intent intent = getIntent();
    task = (Task) intent.getSerializableExtra("Analysis");
    answerList = (ArrayList<AnswerEntry>) intent.getSerializableExtra("AnswerList");
    // The type defaults to 2 when the extra is absent.
    analysisType = intent.getIntExtra("ANALYSIS_TYPE", 2);
    answerEntry = (AnswerEntry) intent.getSerializableExtra("answer_entry");
    taskIds = new ArrayList<>();

    // Type 2 collects every distinct task id in first-seen order. Type 0 keeps only tasks that
    // have an entry with answer status 4. Any other type leaves the list empty. For entries with
    // task ids A, A, B and type 2, the list is [A, B].
    for (int i = 0; i < answerList.size(); i++) {
      AnswerEntry answer = answerList.get(i);
      if (analysisType == 2) {
        if (!taskIds.contains(answer.getTaskId())) {
          taskIds.add(answer.getTaskId());
        }
      } else if (analysisType == 0 && answer.getAnswerStatus() == 4) {
        if (!taskIds.contains(answer.getTaskId())) {
          taskIds.add(answer.getTaskId());
        }
      }
    }

    mode = 1;

    if (task != null) {
      pagerAdapter = new AnalysisPagerAdapter(this, getSupportFragmentManager(), taskIds, task, answerEntry, analysisType);
      vpTask.setAdapter(pagerAdapter);
      // The jump happens only on the first load and only for a positive index, because index 0 is
      // already the pager's first page.
      if (analysisType == 2 && firstLoad) {
        if (answerEntry.getTaskIndex() > 0) {
          vpTask.setCurrentItem(answerEntry.getTaskIndex());
          firstLoad = false;
          vpTask.setCurrentItem(answerEntry.getTaskIndex());
        }
      }
      vpTask.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
          // A CountHolder of 1 is posted on EventBus only while at least one ListenView is
          // registered in UZXApp.
          if (UZXApp.getListenViewCount() > 0) {
            EventBus.getDefault().post(new CountHolder(1));
          }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });
    }
  }


  /**
   * 根据questionId的到题目的序号：取第几道题返回
   * @param questionId
   * @return
   */
  public int findQuestionPosition(String questionId) {
    // Returns the 1-based position of the first entry whose original id equals questionId, or size
    // plus 1 when none matches. With 5 entries, a miss yields 6.
    for (int i = 0; i < answerList.size(); i++) {
      if (answerList.get(i).getOriginalID().equals(questionId)) {
        return i + 1;
      }
    }
    return answerList.size() + 1;
  }

  public int getAnswerCount() {
    return answerList.size();
  }

  public void refreshFavoriteState() {
    // Syncs the title bar's favourite flag with the current fragment's current question. Nothing
    // happens if the current page is not an AnalysisTaskFragment or has no question.
    if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof AnalysisTaskFragment) {
      Question question = ((AnalysisTaskFragment) pagerAdapter.getCurrentFragment()).getCurrentQuestion();
      if (question != null) {
        etbTitleBar.setFavoriteFlag(question.getFavoriteType() == Question.FAVORITE_ON);
      }
    }
  }

  @Override
  public void onClick(View view) {
    if (view == etbTitleBar.getBackView()) {
      finish();
    } else if (view == etbTitleBar.getFavoriteView()) {
      if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof AnalysisTaskFragment) {
        Question question = ((AnalysisTaskFragment) pagerAdapter.getCurrentFragment()).getCurrentQuestion();
        if (question != null) {
          // favorite is the new state, the opposite of the question's present one. The title bar
          // gets the item id and the new state, then the question's local flag is updated to
          // match.
          boolean favorite = question.getFavoriteType() != Question.FAVORITE_ON;
          etbTitleBar.toggleFavorite(question.getItemId(), favorite);
          if (favorite) {
            question.setFavoriteType(Question.FAVORITE_ON);
          } else {
            question.setFavoriteType(Question.FAVORITE_OFF);
          }
        }
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        finish();
    }
    // Returns false even after finishing on back, so the key event is reported as not handled.
    return false;
  }

  /**
   * 跳转到某一道题
   * @param answerIndex
   */
  public void showQuestion(int answerIndex) {
    // answerIndex is 1-based, as findQuestionPosition produces. It is turned into that entry's
    // question index within its task and passed to the current fragment.
    int questionIndex = answerList.get(answerIndex - 1).getQuestionIndex();
    ((AnalysisTaskFragment) pagerAdapter.getCurrentFragment()).goToQuestion(questionIndex);
  }

  public void setPendingId(String id) {
    this.pendingId = id;
  }
  public String getPendingId() {
    return pendingId;
  }

  /**
   * 保存作答记录
   *
   * @param options
   * @param questionId
   */
  @Override
  public void onAnswerSubmitted(List<String> options, String questionId) {
    // Stores the selected options and marks the entry as answered with status 1.
    AnswerEntry entry = findAnswerEntry(questionId);
    entry.setUserAnswer(options);
    entry.setAnswerStatus(1);
  }

  /**
   * 获取任务对应的题号
   * @param taskId
   * @return
   */
  public String getTaskNumberLabel(String taskId) {

    // Positions are 1-based, and only the first and last matches are used. Entries for a task at
    // 3, 4 and 5 give "3-5", a single match at 3 gives "3", and no match gives an empty string.
    List<String> indexes = new ArrayList<>();

    for (int i = 0; i < answerList.size(); i++) {
      if (answerList.get(i).getTaskId().equals(taskId)) {
        indexes.add(String.valueOf(i+1));
      }
    }

    if (indexes.size() == 1) {
      return indexes.get(0);
    } else if (indexes.size() > 1) {
      return indexes.get(0) + "-" + indexes.get(indexes.size() - 1);
    } else {
      return "";
    }
  }

  /**
   * 获得作答记录
   * @param questionId
   * @return
   */
  public AnswerEntry findAnswerEntry(String questionId) {
    // When no entry matches, findQuestionPosition returns size plus 1. The index here then equals
    // size, and get throws IndexOutOfBoundsException.
    return answerList.get(findQuestionPosition(questionId)-1);
  }

  public void setFavoriteState(boolean favorite) {
    etbTitleBar.setFavoriteFlag(favorite);
  }

  /**
   * 根据试题的ID
   * @param questionId
   * @return
   */
  public String getOriginalNumberLabel(String questionId) {

    // Same scheme as getTaskNumberLabel but joined with "~", so matches at 2 and 4 give "2~4".
    List<String> nums = new ArrayList<>();

    for (int i = 0; i < answerList.size(); i++) {
      if (answerList.get(i).getOriginalID().equals(questionId)) {
        nums.add(String.valueOf(i + 1));
      }
    }

    if (nums.size() == 1) {
      return nums.get(0);
    } else if (nums.size() > 1) {
      return nums.get(0) + "~" + nums.get(nums.size() - 1);
    } else {
      return "";
    }
  }

  @Override
  public void onAnswersBatchUpdated(List<String> groupAnswers, String groupId) {
    List<AnswerEntry> entries = new ArrayList<>();

    for (int i = 0; i < answerList.size(); i++) {
      // Group membership is the first 36 characters of the question id. A question id shorter than
      // that makes substring throw.
      if (answerList.get(i).getQuestionID().substring(0,36).equals(groupId)) {
        entries.add(answerList.get(i));
      }
    }
    // The i-th answer is paired with the i-th matching entry in answerList order. Each entry
    // stores the whole group list as its answer, but its status comes from its own element: 0 when
    // empty and 1 otherwise. If there are more answers than matching entries, get throws.
    for (int i = 0; i < groupAnswers.size(); i++) {
      AnswerEntry entry = entries.get(i);
      entry.setUserAnswer(groupAnswers);
      if (StringUtil.isEmpty(groupAnswers.get(i))) {
        entry.setAnswerStatus(0);
      } else {
        entry.setAnswerStatus(1);
      }
    }
  }
}
