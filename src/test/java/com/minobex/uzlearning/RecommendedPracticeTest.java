package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minobex.uzlearning.activity.ExerciseActivity;
import com.minobex.uzlearning.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import server.LearningServer;

/**
 * Job 4: the recommended practice card on the practice tab, and starting it.
 */
public class RecommendedPracticeTest extends AppTest {

  @Test
  public void newRecommendationShowsItsProgressAndOpensTheExercise() {
    HomeActivity home = login();
    waitFor(() -> text(home, R.id.tv_recommend_skill).length() > 0);
    assertEquals("综合练习（一）", text(home, R.id.tv_recommend_skill));
    // ex1 has 11 blanks, none answered yet; its skill S2 is reading.
    assertEquals("0 / 11 阅读", drawnTexts(home.findViewById(R.id.arc_progress)));
    // A recommendation not yet started shows the red dot; the click below hides it at once.
    assertEquals(View.VISIBLE, home.getRedCircle().getVisibility());
    assertEquals(View.VISIBLE, home.findViewById(R.id.iv_recommend_edit).getVisibility());
    assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_finish).getVisibility());

    click(home, R.id.rl_recommend);
    assertEquals(View.INVISIBLE, home.getRedCircle().getVisibility());
    ExerciseActivity exercise = next(ExerciseActivity.class);
    // One answer view per blank, so 11 answers mean the whole exercise has loaded.
    waitFor(() -> exercise.getAnswerCount() == 11);

    // The server now holds the recommendation as started: the next start shows no red dot.
    startApp();
    HomeActivity again = next(HomeActivity.class);
    waitFor(() -> text(again, R.id.tv_recommend_skill).length() > 0);
    assertEquals(View.INVISIBLE, again.getRedCircle().getVisibility());
    assertEquals(View.VISIBLE, again.findViewById(R.id.iv_recommend_edit).getVisibility());
  }

  @Test
  public void doneRecommendationIsMarkedAndNotOpened() throws Exception {
    // student1 has submitted ex1, two of its blanks answered.
    restartServer(data -> {
      JsonObject submit = new JsonObject();
      submit.addProperty("user_id", "student1");
      submit.addProperty("exerciseId", "ex1");
      submit.addProperty("time", "2024-09-10 18:00:00");
      JsonObject answers = new JsonObject();
      answers.add("00000001-0001-0001-0000-000000000000", strings("false", "true", "false"));
      answers.add("00000001-0002-0002-0000-000000000000", strings("the library"));
      submit.add("answers", answers);
      data.getAsJsonArray("submits").add(submit);
    });
    HomeActivity home = login();
    waitFor(() -> text(home, R.id.tv_recommend_skill).length() > 0);
    // The two answer keys give two blanks, although the first key holds three values.
    assertEquals("2 / 11 阅读", drawnTexts(home.findViewById(R.id.arc_progress)));
    assertEquals(View.INVISIBLE, home.getRedCircle().getVisibility());
    assertEquals(View.VISIBLE, home.findViewById(R.id.iv_finish).getVisibility());
    assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_recommend_edit).getVisibility());

    // Drains every screen queued by login and home, so the assertNull below sees only what the
    // card's click started.
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
      // The screens started so far are not the card's.
    }
    click(home, R.id.rl_recommend);
    assertEquals("推荐练习已提交！", toast());
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  @Test
  public void otherStatusesShowTheirTexts() throws Exception {
    // 999: the user has no recommendation at all.
    restartServer(data -> data.getAsJsonObject("recommends").remove("student1"));
    HomeActivity home = login();
    waitFor(() -> text(home, R.id.tv_recommend_skill).length() > 0);
    assertEquals("暂无习题推荐", text(home, R.id.tv_recommend_skill));

    // 0: the user's recommendation names no exercise today.
    restartServer(data -> data.getAsJsonObject("recommends").getAsJsonObject("student1").remove("exerciseId"));
    startApp();
    HomeActivity today = next(HomeActivity.class);
    waitFor(() -> text(today, R.id.tv_recommend_skill).length() > 0);
    assertEquals("今日无推荐练习", text(today, R.id.tv_recommend_skill));

    // -1: the password was changed elsewhere, so the token of the cached user is refused.
    restartServer(data -> data.getAsJsonArray("users").get(0).getAsJsonObject()
        .addProperty("password", "00000000000000000000000000000000"));
    startApp();
    HomeActivity refused = next(HomeActivity.class);
    // A refused token leaves the skill text empty, so this waits on the toast instead of on the
    // text.
    waitFor(() -> "出错了".equals(toast()));
    assertEquals("", text(refused, R.id.tv_recommend_skill));
  }

  /** The texts a view draws, in order. */
  private static String drawnTexts(View view) {
    // A plain Canvas is enough: Robolectric's shadow records the drawText calls rather than
    // pixels.
    Canvas canvas = new Canvas();
    view.draw(canvas);
    ShadowCanvas shadow = shadowOf(canvas);
    StringBuilder texts = new StringBuilder();
    for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
      // Drawn texts are joined by one space, in the order they were drawn.
      texts.append(i > 0 ? " " : "").append(shadow.getDrawnTextEvent(i).text);
    }
    return texts.toString();
  }

  private static JsonArray strings(String... values) {
    JsonArray array = new JsonArray();
    for (String value : values) {
      array.add(value);
    }
    return array;
  }

  /** Restarts the server from a copy of its data file, changed by edit (the copy has no files). */
  private void restartServer(Consumer<JsonObject> edit) throws Exception {
    // Each call starts again from the default file, so earlier edits are lost: the second restart
    // in otherStatusesShowTheirTexts has student1's recommendation back.
    JsonObject data = JsonParser.parseString(new String(
        Files.readAllBytes(Paths.get(LearningServer.DEFAULT_DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
    edit.accept(data);
    File file = File.createTempFile("data", ".json");
    file.deleteOnExit();
    Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    // Stops first, since the new server takes the same port 8090 the app talks to.
    server.stop();
    server = LearningServer.start(8090, file);
  }
}
