package com.minobex.uzlearning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minobex.uzlearning.activity.HomeActivity;
import com.minobex.uzlearning.activity.ReportCenterActivity;
import com.minobex.uzlearning.util.AppPrefs;
import com.minobex.uzlearning.view.LoadingDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class SemesterReportTest extends AppTest {

  /** Me tab, semester report: the grade's title, the download with its progress dialog, then "open" hands the PDF to a viewer. */
  @Test
  public void reportDownloadsAndOpens() throws Exception {
    click(login(), R.id.tv_report);
    ReportCenterActivity report = next(ReportCenterActivity.class);
    View download = report.findViewById(R.id.btn_download);
    waitFor(() -> download.getVisibility() == View.VISIBLE);
    assertEquals("高二（初） 学期报告", ((TextView) report.findViewById(R.id.tv_about_content)).getText().toString());
    // Its loading dialog, shown again before a dismiss, leaves no earlier one open.
    LoadingDialog.show(report, "", false);
    Dialog first = ShadowDialog.getLatestDialog();
    LoadingDialog.show(report, "", false);
    LoadingDialog.dismiss();
    // Two shows and one dismiss still close the first dialog: a second show does not stack a new
    // dialog over an open one.
    assertFalse(first.isShowing());

    click(download);
    Dialog progress = ShadowDialog.getLatestDialog();
    assertEquals("PDF学期报告下载", ((TextView) progress.findViewById(R.id.tv_notice)).getText().toString());
    View open = report.findViewById(R.id.openpdf);
    waitFor(() -> open.getVisibility() == View.VISIBLE);
    // The progress dialog must be closed once the open button shows.
    assertFalse(progress.isShowing());
    assertEquals("下载完成，请打开查看。", toast());

    click(open);
    Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("application/pdf", viewer.getType());
    assertEquals("com.minobex.uzlearning.fileProvider", viewer.getData().getAuthority());
    // The URI names the downloaded file, which holds the server's report.
    File pdf = new File(report.getFilesDir(), "pdf/student1学期报告.pdf");
    assertEquals(pdf.getName(), viewer.getData().getLastPathSegment());
    // The path is relative to the working directory, so the test runs from the project root.
    byte[] served = Files.readAllBytes(new File("stubs/server/files/report.pdf").toPath());
    // The download thread closes the file after it reports the end.
    waitFor(() -> pdf.length() == served.length);
    assertArrayEquals(served, Files.readAllBytes(pdf.toPath()));
  }

  /** Last term's PDF is kept, and a new report is out: it is offered until it is downloaded, after a visit left without it too. */
  @Test
  public void newReportIsOfferedUntilDownloaded() throws Exception {
    HomeActivity home = login();
    File old = new File(home.getFilesDir(), "pdf/student1学期报告.pdf");
    old.getParentFile().mkdirs();
    Files.write(old.toPath(), new byte[] {'%'});
    // This saved URL differs from the report the server now names, which marks the kept one-byte
    // file as last term's.
    AppPrefs.setReportUrl(home, "http://127.0.0.1:8090/files/last-term.pdf");
    // The second visit checks that leaving the first without downloading still offers the
    // download.
    for (int visit = 0; visit < 2; visit++) {
      click(home, R.id.tv_report);
      ReportCenterActivity report = next(ReportCenterActivity.class);
      View download = report.findViewById(R.id.btn_download);
      View open = report.findViewById(R.id.openpdf);
      // Waits for either button, so a wrongly shown "open" fails the assert below instead of
      // timing out.
      waitFor(() -> download.getVisibility() == View.VISIBLE || open.getVisibility() == View.VISIBLE);
      assertEquals(View.VISIBLE, download.getVisibility());
      report.finish();
    }
  }

  /** A user with no report is told so. */
  @Test
  public void reportSaysWhenThereIsNone() {
    // student2 has taken no test, so there is no report to list.
    click(login("student2", "654321"), R.id.tv_report);
    next(ReportCenterActivity.class);
    waitFor(() -> "尚未进行测试，没有学期报告！".equals(toast()));
  }
}
