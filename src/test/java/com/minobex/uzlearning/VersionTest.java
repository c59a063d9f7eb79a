package com.minobex.uzlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.minobex.uzlearning.activity.VersionActivity;

import org.junit.Test;

/**
 * The version screen from the Me tab. Bugly's upgrade server can't be reached here: the check only
 * has to run and leave the screen.
 */
public class VersionTest extends AppTest {

  @Test
  public void versionShowsItsNameAndChecksForAnUpgrade() {
    click(login(), R.id.tv_version);
    VersionActivity version = next(VersionActivity.class);
    assertEquals("当前版本号：1.0", ((TextView) version.findViewById(R.id.tv_version)).getText().toString());
    click(version, R.id.checkversion);
    // The upgrade server cannot be reached; the screen must stay open all the same.
    assertFalse(version.isFinishing());
  }
}
