package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.uzlearning.activity.BrowseFavoriteActivity;
import com.minobex.uzlearning.activity.FavoriteListActivity;
import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.adapter.BrowseFavoriteAdapter;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.bean.FavoriteList;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.fragment.FavoriteTaskFragment;
import com.minobex.uzlearning.widget.ExerciseToolBar;
import com.minobex.uzlearning.widget.SpinnerTextView;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The wrong-answer book and the favourites, from the Me tab. student1's book holds the one wrong
 * answer of its ex5 submit and its favourites one fill-in question of ex5 (skill S2, 阅读).
 * student2's book holds the three wrong answers of its ex2 submit (skill S3, 语言运用); its
 * favourites one choice of ex5 and the fourteen questions of ex6 (S3) in eleven tasks: matching,
 * shared options, four choices in one task, a fill-in, then seven one-choice tasks.
 */
public class FavoriteTest extends AppTest {

  /** Me tab: each list shows one row per skill with the number of its questions. */
  @Test
  public void listsCountQuestionsBySkill() {
    HomeActivity home = login("student2", "654321");
    FavoriteListActivity book = openList(home, R.id.tv_wrong).get();
    assertEquals("错题本", ((TextView) book.findViewById(R.id.tv_headtitle)).getText().toString());
    assertRows(book, "语言运用", "3");
    FavoriteListActivity favourites = openList(home, R.id.tv_favorite).get();
    assertEquals("收藏", ((TextView) favourites.findViewById(R.id.tv_headtitle)).getText().toString());
    assertRows(favourites, "阅读", "1", "语言运用", "14");
  }

  /**
   * A row opens the skill's tasks: the first comes with the page, the others are fetched as they
   * show; each question offers "unfold" and "delete"; at the last task of the page the next page
   * comes.
   */
  @Test
  public void browseShowsTaskPagesAndLoadsTheNextPage() {
    BrowseFavoriteActivity browse = openRow(openList(login("student2", "654321"), R.id.tv_favorite), 1).get();
    assertEquals("收藏--语言运用", ((ExerciseToolBar) browse.findViewById(R.id.etb_title_bar)).getTitleView().getText().toString());
    ViewPager tasks = (ViewPager) browse.findViewById(R.id.vp_task);
    waitFor(() -> tasks.getAdapter() != null);
    // A page holds ten tasks: the eleventh of student2's ex6 comes with the second.
    assertEquals(10, tasks.getAdapter().getCount());
    assertTrue(hasText(shown(browse), "She is very tired."));
    assertTrue(hasText(shown(browse), "展开解析"));
    assertTrue(hasText(shown(browse), "删除"));

    tasks.setCurrentItem(1);
    // Tasks after the first fetch their questions only once shown.
    waitFor(() -> currentTask(browse).getCurrentQuestion() != null);
    assertTrue(hasText(currentTask(browse).getView(), "Then I"));
    assertTrue(hasText(shown(browse), "展开解析"));

    // Index 9 is the last task of the first page; showing it fetches the next page.
    tasks.setCurrentItem(9);
    waitFor(() -> tasks.getAdapter().getCount() == 11);
  }

  /**
   * "Unfold" marks the user's picks right or wrong and shows the analysis, for matching, shared
   * options, a choice and a fill-in; the matching row shows the option picked.
   */
  @Test
  public void unfoldShowsAnswerAndAnalysisForEveryKind() {
    BrowseFavoriteActivity browse = openRow(openList(login("student2", "654321"), R.id.tv_favorite), 1).get();
    ViewPager tasks = (ViewPager) browse.findViewById(R.id.vp_task);
    waitFor(() -> tasks.getAdapter() != null);
    int right = browse.getResources().getColor(R.color.bg_answer_right);
    int wrong = browse.getResources().getColor(R.color.bg_answer_wrong);

    // Matching, key C A B: the user picks C, A, C.
    View matching = shown(browse);
    List<View> rows = withId(matching, R.id.lns_spinner);
    // Item 1 is A, so 3, 1, 3 pick C, A, C.
    pick(rows.get(0), 3);
    pick(rows.get(1), 1);
    pick(rows.get(2), 3);
    click(withText(matching, "展开解析"));
    assertEquals(right, ((TextView) rows.get(0)).getCurrentTextColor());
    assertEquals(right, ((TextView) rows.get(1)).getCurrentTextColor());
    // C against key B.
    assertEquals(wrong, ((TextView) rows.get(2)).getCurrentTextColor());
    List<View> stems = withId(matching, R.id.tv_stem);
    // The row shows the picked option's text, not the key's.
    assertEquals("C. Go to bed early.", ((TextView) stems.get(2)).getText().toString());
    assertTrue(hasText(matching, "tired 对应早点睡觉，hungry 对应吃东西，cold 对应穿外套。"));

    // Shared options in a passage, key A B C: the user picks A, B, D.
    tasks.setCurrentItem(1);
    // The gaps are laid over the passage only after it loads, so wait for all three before
    // picking.
    waitFor(() -> currentTask(browse).getCurrentQuestion() != null && gaps(browse).size() == 3);
    List<TextView> gaps = gaps(browse);
    // 1, 2, 4 pick A, B, D.
    pick(gaps.get(0), 1);
    pick(gaps.get(1), 2);
    pick(gaps.get(2), 4);
    click(withText(shown(browse), "展开解析"));
    assertEquals(right, gaps.get(0).getCurrentTextColor());
    assertEquals(right, gaps.get(1).getCurrentTextColor());
    assertEquals(wrong, gaps.get(2).getCurrentTextColor());
    // The wrong gap keeps the user's D, not the key.
    assertEquals("D", gaps.get(2).getText().toString());
    assertTrue(hasText(shown(browse), "get up early；brush my teeth；eat breakfast。"));

    // A choice, key A, nothing picked: A is marked right.
    tasks.setCurrentItem(2);
    waitFor(() -> currentTask(browse).getCurrentQuestion() != null);
    View choice = shown(browse);
    click(withText(choice, "展开解析"));
    // The choice's colour is its background, not its text.
    assertEquals(right, ((ColorDrawable) withText(choice, "A").getBackground()).getColor());
    assertTrue(hasText(choice, "a book 是单数，用 is。"));

    // A fill-in, key "cold".
    tasks.setCurrentItem(3);
    waitFor(() -> currentTask(browse).getCurrentQuestion() != null);
    View fillIn = shown(browse);
    EditText gap = (EditText) fillIn.findViewById(R.id.et_gap);
    gap.setText("cold");
    click(withText(fillIn, "展开解析"));
    // The gap keeps its colour in a private field.
    assertEquals(right, (int) ReflectionHelpers.getField(gap, "primaryColor"));
    assertTrue(hasText(fillIn, "hot 的反义词是 cold。"));
  }

  /**
   * "Delete" takes the question off the server and the pages (here the fourth of four); a task left
   * empty goes (here the eleventh, on the second page); back on the list the count follows.
   */
  @Test
  public void deleteRemovesQuestionsAndEmptyTasks() {
    ActivityController<FavoriteListActivity> list = openList(login("student2", "654321"), R.id.tv_favorite);
    ActivityController<BrowseFavoriteActivity> controller = openRow(list, 1);
    BrowseFavoriteActivity browse = controller.get();
    ViewPager tasks = (ViewPager) browse.findViewById(R.id.vp_task);
    waitFor(() -> tasks.getAdapter() != null);

    // Swipes that have come to rest: a pager then holds only the pages next to the current one.
    tasks.setCurrentItem(2, false);
    waitFor(() -> currentTask(browse).getCurrentQuestion() != null);
    FavoriteTaskFragment task = currentTask(browse);
    ((ViewPager) task.getView().findViewById(R.id.vp_question)).setCurrentItem(3, false);
    assertTrue(hasText(shown(browse), "They ____ football yesterday."));
    click(withText(shown(browse), "删除"));
    waitFor(() -> "删除成功".equals(toast()));
    // Four questions less the one deleted.
    assertEquals("/3", ((TextView) task.getView().findViewById(R.id.tv_question_count)).getText().toString());
    // With the last question gone, the one before it is shown.
    assertTrue(hasText(shown(browse), "She ____ to school every day."));

    // The eleventh task comes only with the second page.
    tasks.setCurrentItem(9, false);
    waitFor(() -> tasks.getAdapter().getCount() == 11);
    tasks.setCurrentItem(10, false);
    waitFor(() -> currentTask(browse).getCurrentQuestion() != null);
    assertTrue(hasText(shown(browse), "Thank you ____ your help."));
    click(withText(shown(browse), "删除"));
    // Its only question gone, task 11 is dropped: eleven tasks become ten and the pager falls back
    // to index 9.
    waitFor(() -> tasks.getAdapter().getCount() == 10);
    assertEquals(9, tasks.getCurrentItem());
    waitFor(() -> currentTask(browse).getCurrentQuestion() != null);
    assertTrue(hasText(shown(browse), "There are many ____ in the zoo."));

    back(controller, list);
    // 14 less the two questions deleted.
    assertRows(list.get(), "阅读", "1", "语言运用", "12");
  }

  /** The toolbar star of a favourite question unstars it on the server. */
  @Test
  public void starUnstarsTheQuestion() {
    BrowseFavoriteActivity browse = openRow(openList(login(), R.id.tv_favorite), 0).get();
    ExerciseToolBar toolBar = (ExerciseToolBar) browse.findViewById(R.id.etb_title_bar);
    waitFor(() -> currentTask(browse) != null && currentTask(browse).getCurrentQuestion() != null);
    assertTrue(toolBar.getFavoriteFlag());
    click(toolBar.getFavoriteView());
    assertFalse(toolBar.getFavoriteFlag());
    // student1's only favourite is gone, so the server returns no row.
    waitFor(() -> favourites().isEmpty());
  }

  /** Deleting the last question of the book leaves the list with no row once the user is back. */
  @Test
  public void deletingTheLastQuestionEmptiesTheList() {
    ActivityController<FavoriteListActivity> list = openList(login(), R.id.tv_wrong);
    ActivityController<BrowseFavoriteActivity> controller = openRow(list, 0);
    BrowseFavoriteActivity browse = controller.get();
    waitFor(() -> currentTask(browse) != null && currentTask(browse).getCurrentQuestion() != null);
    assertTrue(hasText(shown(browse), "What can we learn about Kitty?"));
    click(withText(shown(browse), "删除"));
    waitFor(() -> "删除成功".equals(toast()));
    // The book's one task has gone, so the pager has no pages left.
    assertEquals(0, ((ViewGroup) browse.findViewById(R.id.vp_task)).getChildCount());
    back(controller, list);
    // No arguments: the list must show no row.
    assertRows(list.get());
  }

  // ---------------------------------------------------------------- helpers

  /** Taps a row of the Me tab and starts the list it opens, keeping its controller to come back. */
  private static ActivityController<FavoriteListActivity> openList(HomeActivity home, int row) {
    click(home, row);
    return follow(FavoriteListActivity.class);
  }

  /** Taps a row of the list; the list goes to the background. */
  private static ActivityController<BrowseFavoriteActivity> openRow(ActivityController<FavoriteListActivity> list,
                                                                    int row) {
    // Rows appear only once the server's reply is in.
    waitFor(() -> rows(list.get()).getChildCount() > row);
    click(rows(list.get()).getChildAt(row));
    // As the system does when the browser covers the list, so the list's later restart is a real
    // return to the front.
    list.pause().stop();
    return follow(BrowseFavoriteActivity.class);
  }

  /** The toolbar's back arrow: the browser closes and the list comes to the front again. */
  private static void back(ActivityController<BrowseFavoriteActivity> browse,
                           ActivityController<FavoriteListActivity> list) {
    // The steps that follow are the system's order when the top activity finishes: it pauses, the
    // one below restarts and resumes, then it stops and is destroyed.
    click(((ExerciseToolBar) browse.get().findViewById(R.id.etb_title_bar)).getBackView());
    assertTrue(browse.get().isFinishing());
    browse.pause();
    list.restart().resume();
    browse.stop().destroy();
  }

  /** Waits for the activity that the app starts next, and starts it, keeping its controller. */
  private static <T extends Activity> ActivityController<T> follow(Class<T> expected) {
    final Intent[] started = new Intent[1];
    waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    assertEquals(expected.getName(), started[0].getComponent().getClassName());
    // The controller is returned so the test can drive the lifecycle later.
    return Robolectric.buildActivity(expected, started[0]).setup();
  }

  private static LinearLayout rows(FavoriteListActivity list) {
    return (LinearLayout) list.findViewById(R.id.content);
  }

  /** Waits for the list to show these rows, titles and counts, and no other. */
  private static void assertRows(FavoriteListActivity list, String... titlesAndCounts) {
    String expected = String.join(" ", titlesAndCounts);
    // waitFor fails with "timed out" only; asserting again shows the expected rows against those
    // shown.
    try {
      waitFor(() -> expected.equals(rowsText(list)));
    } catch (AssertionError e) {
      assertEquals(expected, rowsText(list));
    }
  }

  private static String rowsText(FavoriteListActivity list) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < rows(list).getChildCount(); i++) {
      View row = rows(list).getChildAt(i);
      // One string, for example "阅读 1 语言运用 14".
      text.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.tv_title)).getText())
          .append(" ").append(((TextView) row.findViewById(R.id.tv_num)).getText());
    }
    return text.toString();
  }

  private static FavoriteTaskFragment currentTask(BrowseFavoriteActivity browse) {
    ViewPager tasks = (ViewPager) browse.findViewById(R.id.vp_task);
    // Null until the adapter is set, which the waits rely on.
    return tasks.getAdapter() == null ? null
        : (FavoriteTaskFragment) ((BrowseFavoriteAdapter) tasks.getAdapter()).getCurrentFragment();
  }

  /** The page of the question on screen, in the task on screen. */
  private static View shown(BrowseFavoriteActivity browse) {
    FavoriteTaskFragment task = currentTask(browse);
    Question question = task.getCurrentQuestion();
    ViewPager questions = (ViewPager) task.getView().findViewById(R.id.vp_question);
    for (int i = 0; i < questions.getChildCount(); i++) {
      View page = questions.getChildAt(i);
      // Compared by identity: the page holding this very Question object.
      if (ReflectionHelpers.getField(page, "question") == question) {
        return page;
      }
    }
    // A pager holds only pages next to the current one, so a question far from it has no page.
    throw new AssertionError("no page for " + question.getItemId());
  }

  /** The drop-downs laid over the passage of the task on screen. */
  private static List<TextView> gaps(BrowseFavoriteActivity browse) {
    List<TextView> gaps = new ArrayList<>();
    for (View v : all(currentTask(browse).getView())) {
      // Only drop-downs inside a SpinnerTextView count, not other spinners.
      if (v.getParent() instanceof SpinnerTextView && v instanceof NiceSpinner) {
        gaps.add((TextView) v);
      }
    }
    return gaps;
  }

  /** Taps a drop-down and picks the item at index in the list it shows. */
  private static void pick(View spinner, int index) {
    click(spinner);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    shadowOf(dialog).clickOnItem(index);
    // Lets the pick reach the view before the next tap.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static List<View> all(View root) {
    List<View> views = new ArrayList<>();
    views.add(root);
    // The list grows as it is walked, breadth first; an index loop is used because a for-each over
    // an ArrayList that grows would throw.
    for (int i = 0; i < views.size(); i++) {
      if (views.get(i) instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) views.get(i);
        for (int j = 0; j < group.getChildCount(); j++) {
          views.add(group.getChildAt(j));
        }
      }
    }
    return views;
  }

  private static List<View> withId(View root, int id) {
    List<View> views = new ArrayList<>();
    for (View v : all(root)) {
      if (v.getId() == id) {
        views.add(v);
      }
    }
    return views;
  }

  private static View withText(View root, String text) {
    for (View v : all(root)) {
      // Only visible views, so a hidden view with the same text is never the one tapped.
      if (v instanceof TextView && v.getVisibility() == View.VISIBLE
          && text.equals(((TextView) v).getText().toString())) {
        return v;
      }
    }
    return null;
  }

  private static boolean hasText(View root, String text) {
    for (View v : all(root)) {
      // A substring match, on visible and hidden views alike.
      if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
        return true;
      }
    }
    return false;
  }

  /** student1's favourites as the server holds them, through the app's own call. */
  private static List<FavoriteList> favourites() {
    try {
      // The first page, for the logged-in user.
      return ApiClient.infoApi.getFavoriteList(UZXApp.getCurrentUserId(), 1, UZXApp.getUserToken())
          .execute().body().getData();
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }
}
