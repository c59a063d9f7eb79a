package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.minobex.uzlearning.activity.GuideActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start in its host: Robolectric creates UZXApp and the launcher activity from the manifest.
 * `mvn -q test -Dtest=StartTest` prints the screen the start reached.
 */
public class StartTest extends AppTest {

  @Test
  public void firstStartShowsTheGuide() {
    Application app = RuntimeEnvironment.getApplication();
    // Robolectric made the application from the manifest, so UZXApp's start-up has run.
    assertEquals(UZXApp.class, app.getClass());
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity splash = launch(launcher);
    // The splash screen waits for its 900 ms animation.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The guide is reached only on a first start (see StartAndLoginTest), so this needs fresh app
    // state.
    Activity reached = next(GuideActivity.class);
    System.out.println("Started " + splash.getClass().getSimpleName() + ", reached " + reached.getClass().getSimpleName());
  }
}
