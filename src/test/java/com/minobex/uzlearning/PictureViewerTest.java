/*
 * Opens a past exercise's reading passage, taps the picture inside it, and checks that the picture
 * viewer loads the picture and closes on a tap. The test submits ex1 through the API and opens it
 * from the history list. It finds the passage by searching the task page for a TextView whose text
 * carries an ImageSpan, then taps at that span's place in the text layout.
 */
package com.minobex.uzlearning;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.minobex.uzlearning.activity.ExerciseHistoryActivity;
import com.minobex.uzlearning.activity.HistoryActivity;
import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.ShowPictureActivity;
import com.minobex.uzlearning.api.ApiClient;

import org.junit.Test;

public class PictureViewerTest extends AppTest {

  /**
   * A tap on the picture in a passage (here in the review of ex1's reading task) opens the viewer,
   * which loads the picture; a tap closes it.
   */
  @Test
  public void tapOnPassagePictureOpensViewer() throws Exception {
    HomeActivity home = login();
    // ex1 has the picture; submitted, it is reviewed from the history.
    ApiClient.exerciseApi.submitExercise(UZXApp.getCurrentUserId(), "ex1", "{}", UZXApp.getUserToken()).execute();
    click(home, R.id.tv_history);
    HistoryActivity history = next(HistoryActivity.class);
    ListView list = (ListView) ((FrameLayout) history.findViewById(R.id.fl_history)).getChildAt(0);
    // Waits for the first history row, which is the submit just made.
    waitFor(() -> list.getChildCount() > 0);
    click(list.getChildAt(0).findViewById(R.id.rl_history));
    ExerciseHistoryActivity review = next(ExerciseHistoryActivity.class);
    ViewPager tasks = (ViewPager) review.findViewById(R.id.vp_task);
    waitFor(() -> tasks.getAdapter() != null);
    // Page 1 holds the reading task with the passage.
    tasks.setCurrentItem(1);
    // A one-element array lets the lambda below keep the view it found.
    TextView[] passage = new TextView[1];
    // A zero-width drawable would put no picture under the tap point, so the wait lasts until the
    // first span's drawable has a width.
    waitFor(() -> (passage[0] = findPicturePassage(tasks)) != null
        && ((Spanned) passage[0].getText()).getSpans(0, passage[0].length(), ImageSpan.class)[0].getDrawable().getBounds().width() > 0);

    tap(passage[0]);
    ShowPictureActivity picture = next(ShowPictureActivity.class);
    SubsamplingScaleImageView image = (SubsamplingScaleImageView) picture.findViewById(R.id.iv_show_picture);
    waitFor(image::hasImage);
    click(picture, R.id.rl_show_picture);
    assertTrue(picture.isFinishing());
  }

  /**
   * Searches depth-first in child order, checking the view itself first. Returns the first
   * TextView with an ImageSpan, or null.
   */
  private static TextView findPicturePassage(View view) {
    if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned
        && ((Spanned) ((TextView) view).getText()).getSpans(0, ((TextView) view).length(), ImageSpan.class).length > 0) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = findPicturePassage(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Touches down and up on the picture of the passage. */
  private static void tap(TextView passage) {
    Spanned text = (Spanned) passage.getText();
    // The picture's place in the text is where its first ImageSpan starts.
    int offset = text.getSpanStart(text.getSpans(0, text.length(), ImageSpan.class)[0]);
    Layout layout = passage.getLayout();
    int line = layout.getLineForOffset(offset);
    // Layout coordinates start inside the padding, so the padding is added. The extra 1 px lands
    // just inside the picture rather than on its left edge.
    float x = layout.getPrimaryHorizontal(offset) + passage.getTotalPaddingLeft() + 1;
    // Vertically, the tap goes to the middle of the line that holds the picture.
    float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + passage.getTotalPaddingTop();
    long now = SystemClock.uptimeMillis();
    // A down and an up at the same time and place, with no move between them, read as a tap.
    passage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    passage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
  }
}
