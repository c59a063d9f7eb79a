package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.bean.Question;
import com.minobex.uzlearning.widget.ChoiceView;

import org.junit.Test;

import java.io.IOException;

/**
 * Job 10, the star of the exercise's title bar, on the first question of student1's recommended
 * exercise ex1 (not among the favourites at first).
 */
public class FavoriteStarTest extends AppTest {

  @Test
  public void starAddsTheQuestionToTheFavouritesAndTakesItOut() {
    ExerciseActivity exercise = AnswerSheetTest.openRecommended();
    ImageView star = (ImageView) exercise.findViewById(R.id.iv_favorite);
    assertEquals(R.mipmap.icon_favorite, icon(star));

    // The icon changes at once; only the server's mark needs waiting for.
    click(star);
    assertEquals(R.mipmap.icon_favorite_on, icon(star));
    // The server marks a favourite 1 and an unstarred question 0.
    waitFor(() -> favorite(AnswerSheetTest.CHOICE_1) == 1);

    // The star follows the question shown.
    AnswerSheetTest.question(exercise, ChoiceView.class, AnswerSheetTest.CHOICE_2);
    assertEquals(R.mipmap.icon_favorite, icon(star));
    AnswerSheetTest.question(exercise, ChoiceView.class, AnswerSheetTest.CHOICE_1);
    assertEquals(R.mipmap.icon_favorite_on, icon(star));

    click(star);
    assertEquals(R.mipmap.icon_favorite, icon(star));
    waitFor(() -> favorite(AnswerSheetTest.CHOICE_1) == 0);
  }

  static int icon(ImageView view) {
    // Robolectric records the resource a drawable came from; the bitmap itself can't be compared.
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  /** The question's favourite mark as the server gives it with its task (ex1's first). */
  static int favorite(String itemId) {
    try {
      // A blocking call on the test thread, with the logged-in user's id and token; it does not go
      // through the main looper.
      for (Question question : ApiClient.exerciseApi.getTask(UZXApp.getCurrentUserId(), "ex1-t1",
          UZXApp.getUserToken()).execute().body().getData().getItemList()) {
        if (question.getItemId().equals(itemId)) {
          return question.getFavoriteType();
        }
      }
    } catch (IOException e) {
      throw new AssertionError(e);
    }
    // -1 when the question is missing, never equal to the 0 or 1 waited for.
    return -1;
  }
}
