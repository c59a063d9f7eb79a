/*
 * Shows the current user's semester report and lets them download it as a PDF or open a copy
 * already saved on the device. initViews shows a loading dialog and calls loadReport, which asks
 * the server for the report address and compares it with the address saved after the last
 * download. loadReport then sets reportState and posts the same code to stateHandler, which sets
 * the title and shows the download or open button. The download button sends message 0, which
 * creates the temp file, shows a progress dialog and starts downloadTask on a worker thread. That
 * thread streams into the temp file, reports through downloadHandler and finally renames the file
 * to the PDF, so the progress and cancel fields are shared between the two threads.
 */
package com.minobex.uzlearning.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.api.InfoApi;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.ReportData;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.util.AppPrefs;
import com.minobex.uzlearning.util.FileOpener;
import com.minobex.uzlearning.util.PdfPaths;
import com.minobex.uzlearning.util.ToastUtil;
import com.minobex.uzlearning.view.LoadingDialog;
import com.minobex.uzlearning.widget.NormalTopBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Application context set in initViews; used for preferences, toasts and the save directory,
     * and must be set before any handler message arrives.
     */
    private Context context;


    // 进度条
    private ProgressBar downloadProgressBar;
    private TextView progressText;

    /**
     * Runs on a worker thread started from stateHandler case 0, streaming the report into
     * tempFilePath and posting progress to downloadHandler; the finished PDF's address is stored.
     * Returns false on a non-200 reply or an exception, and true otherwise, including after a
     * cancel.
     */
    private boolean downloadFile(String downloadUrl) {

        HttpURLConnection httpConn = null;
        // 数据写入本地文件
        BufferedOutputStream bos = null;
        // 网络资源读取
        BufferedInputStream bis = null;
        try {
            URL url = new URL(downloadUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            //设置连接超时时间
            httpConn.setConnectTimeout(5 * 1000);
            //设置从主机读取数据超时
            httpConn.setReadTimeout(5 * 1000);
            //设置使用GET的方式请求
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            int downloadSize = 0;
            // Only a 200 reply is streamed; any other code returns false, and downloadTask then
            // posts message 3.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength gives -1 when the reply has no length; copying it to a float
                // keeps the later divisions from truncating. Example: 2097152 bytes gives
                // totalSizeText "2.00MB".
                int length = httpConn.getContentLength();
                float totalSize = length;
                DecimalFormat df = new DecimalFormat("0.00");
                totalSizeText = df.format(totalSize / 1024 / 1024) + "MB";

                byte[] buffer = new byte[1024];// 缓存
                int len = 0;
                // Each stream has an 8 KB buffer around the 1 KB read array, so the disk sees
                // larger writes than each read.
                bis = new BufferedInputStream(httpConn.getInputStream(), 1024 * 8);
                bos = new BufferedOutputStream(new FileOutputStream(tempFilePath), 1024 * 8);
                while ((len = bis.read(buffer)) != -1) {
                    // 跳出下载
                    if (downloadCancelled) {
                        break;
                    }
                    // 计算下载百分比
                    if (len != -1) {
                        // downloadSize counts every byte written so far and is what the finished
                        // check compares with length.
                        downloadSize = downloadSize + len;
                    }
                    bos.write(buffer, 0, len);
                    downloadedSizeText = df.format((float) downloadSize / 1024 / 1024) + "MB";
                    // Worked example: 524288 of 2097152 bytes gives (0.25 * 100) = 25.
                    downloadPercent = (int) ((float) downloadSize / totalSize * 100);
                    if (downloadPercent >= 99) {
                        String text = "已经下载数据:" + downloadSize + ", 总数据:" + length;
                    }
                    // One message per chunk; the bar and text are updated by downloadHandler on
                    // the main thread, not on this worker thread.
                    downloadHandler.sendEmptyMessage(1);
                }
                // Once the whole reply is read (its length may be unknown, -1) and written out, the
                // temp file is renamed to the PDF; message 2 follows only when renameTo returns true.
                bos.flush();
                if (!downloadCancelled && downloadSize >= length) {
                    if (tempFile.renameTo(pdfFile)) {
                        // The address is saved only after the rename, so the next loadReport finds
                        // it equal and reports state 2 ("latest PDF").
                        AppPrefs.setReportUrl(context, downloadUrl);
                        downloadHandler.sendEmptyMessage(2);
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("下载出错！");
            return false;
        } finally {
            // 断开连接
            if (httpConn != null) {
                httpConn.disconnect();
            }
            // Closing runs on every path; exceptions here are only printed and do not change the
            // return value.
            try {
                bos.flush();
                bis.close();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    // 按钮变换
    private Button downloadButton;
    private Button openPdfButton;
    // 取消下载
    private boolean downloadCancelled;
    // 下载百分比
    private int downloadPercent;
    // 总大小
    private String totalSizeText;
    // 已下载大小
    private String downloadedSizeText;
    // 下载框
    private Dialog downloadDialog;

    /**
     * The temp and PDF paths are built by initFilePaths from the current user id, so each user on
     * the device has their own files.
     */
    private File tempFile;
    private String tempFilePath;

    /**
     * Null until initFilePaths runs; onClick and updateButtons build it lazily.
     */
    private File pdfFile;
    private String pdfFilePath;

    // 管理状态 1：网络异常，2：最新PDF，3：新PDF，4：没有学期报告
    private int reportState = -1;
    /**
     * Grade code from the server, such as "G11"; getGradeName turns it into the title text.
     */
    private String grade;
    // 服务器上的报告地址，下载完成后才保存
    private String reportUrl;

    private TextView reportTitleView;

    /**
     * Takes the reportState codes from loadReport and 0 from the download button; as a no-argument
     * Handler it runs on the thread that created the activity.
     */
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 网络异常
                case 1:
                    LoadingDialog.dismiss();
                    updateButtons();
                    ToastUtil.showToast(context, "网络不好，请稍后再试！");
                    break;
                // 最新PDF
                case 2:
                    LoadingDialog.dismiss();

                    // The grade name is also stored so that initViews can show it on the next
                    // visit before the server replies.
                    if (!TextUtils.isEmpty(grade)) {
                        AppPrefs.setGrade(context, getGradeName(grade));
                        reportTitleView.setText(getGradeName(grade) + " 学期报告");
                    }
                    updateButtons();
                    break;
                case 3:
                    LoadingDialog.dismiss();
                    if (!TextUtils.isEmpty(grade)) {
                        AppPrefs.setGrade(context, getGradeName(grade));
                        reportTitleView.setText(getGradeName(grade) + " 学期报告");
                    }
                    // A newer report exists on the server, so the download button is shown even
                    // when an older PDF is already on disk.
                    downloadButton.setVisibility(View.VISIBLE);
                    break;

                case 0:
                    // The order matters: the temp file and its path must exist before the worker
                    // opens them, and the cancel flag must be cleared so that an earlier cancel
                    // does not stop this download.
                    createTempFile();
                    showDownloadDialog();
                    downloadCancelled = false;
                    new Thread(downloadTask).start();
                    break;
                case 4:
                    LoadingDialog.dismiss();
                    updateButtons();
                    ToastUtil.showToast(context, "尚未进行测试，没有学期报告！");
            }
        }
    };

    /**
     * With no report URL nothing is downloaded, and the dialog already shown stays open; a failed
     * download sends message 3.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            // Reads the address that loadReport stored; it is only saved to preferences once the
            // download is complete.
            String downloadUrl = reportUrl;
            if (!TextUtils.isEmpty(downloadUrl)) {
                if (!downloadFile(downloadUrl)) {
                    downloadHandler.sendEmptyMessage(3);
                }
            }
        }
    };

    /**
     * Runs on the main thread; 1 is progress, 2 is a finished rename and 3 a failed download. 0 is
     * handled, but nothing sends it.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    downloadDialog.dismiss();
                    Toast.makeText(context, "无法下载文件，请检查是否安装SD卡",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Reads the fields written by the worker just before it sent this message.
                    downloadProgressBar.setProgress(downloadPercent);
                    progressText.setText(downloadedSizeText + "/"
                            + totalSizeText);
                    break;
                case 2:
                    downloadDialog.dismiss();
                    Toast.makeText(context, "下载完成，请打开查看。",
                            Toast.LENGTH_LONG).show();
                    // After the rename the PDF exists, so the download button is swapped for the
                    // open button.
                    downloadButton.setVisibility(View.INVISIBLE);
                    openPdfButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    downloadDialog.dismiss();
                    Toast.makeText(context, "下载失败！",
                            Toast.LENGTH_SHORT).show();
                    downloadButton.setVisibility(View.VISIBLE);
                    openPdfButton.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.openpdf:
                // 打开本地PDF
                if (pdfFile == null) {
                    initFilePaths();
                }
                if (pdfFile.isFile() && pdfFile.exists()) {
                    try {
                        FileOpener.openFile(this, pdfFilePath);
                    } catch (Exception e) {
                        ToastUtil.showToast("打开文件出错！");
                    }
                } else {
                    ToastUtil.showToast("文件不存在，请下载后查看");
                }

                break;
            case R.id.btn_download:

                // While reportState is still -1 (no reply yet) none of the branches below runs,
                // and the loading dialog closes when loadReport's reply posts its state.
                LoadingDialog.show(this, "loading...", false);
                if (reportState == 2 || reportState == 3) {
                    // States 2 and 3 both have a server address, so even an up-to-date report can
                    // be downloaded again.
                    stateHandler.sendEmptyMessage(0);
                } else if (reportState == 1) {
                    ToastUtil.showToast("当前无网络，请稍候再试");
                    LoadingDialog.dismiss();
                } else if (reportState == 4) {
                    ToastUtil.showToast("尚未进行测试，没有学期报告！");
                    LoadingDialog.dismiss();
                }
                break;

        }
    }


    /**
     * Compares the server URL with the stored one, that of the downloaded PDF: the same URL is
     * state 2, a different one is state 3 (stored once it is downloaded), an empty one is state 4,
     * and any other status or a failure is state 1.
     */
    private void loadReport() {
        ApiClient.createService(InfoApi.class).getReportUrl(UZXApp.getCurrentUserId(), UZXApp.getUserToken()).
                enqueue(new Callback<ResultInfo<ReportData>>() {
                    @Override
                    public void onResponse(Call<ResultInfo<ReportData>> call, Response<ResultInfo<ReportData>> response) {
                        ResultInfo<ReportData> result = response.body();
                        // 服务器异常
                        if (!response.isSuccessful() || result == null) {
                            ToastUtil.showToast(UZXApp.getAppContext(), "服务器异常！");
                            reportState = 1;
                            stateHandler.sendEmptyMessage(1);
                            return;
                        }
                        // status:1表示获取成功，其余状态表示获取失败
                        if (result.getStatus() == 1 && result.getMsg().equals("SUCCESS")) {
                            ReportData data = result.getData();
                            String url = data.getUrl();
                            grade = data.getGrade();
                            if (!TextUtils.isEmpty(url)) {
                                reportUrl = url;
                                // The saved address is compared with equals, so the PDF only
                                // counts as current when the two strings match exactly.
                                if (AppPrefs.getReportUrl(context).equals(url)) {
                                    // 最新PDF
                                    reportState = 2;
                                    stateHandler.sendEmptyMessage(2);
                                } else {
                                    // 新PDF
                                    reportState = 3;
                                    stateHandler.sendEmptyMessage(3);
                                }
                            } else {
                                // 没有学期报告
                                reportState = 4;
                                stateHandler.sendEmptyMessage(4);
                            }

                        } else {
                            // 网络异常（其余状态码）
                            reportState = 1;
                            stateHandler.sendEmptyMessage(1);
                        }

                    }

                    @Override
                    public void onFailure(Call<ResultInfo<ReportData>> call, Throwable t) {
                        // 网络异常
                        reportState = 1;
                        stateHandler.sendEmptyMessage(1);
                    }
                });

    }

    /**
     * Shows the open button when the PDF file is on disk and the download button otherwise; it
     * only ever makes a button visible and never hides one.
     */
    private void updateButtons() {
        if (pdfFile == null) {
            initFilePaths();
            if (pdfFile.isFile() && pdfFile.exists()) {

                openPdfButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (pdfFile.isFile() && pdfFile.exists()) {
                openPdfButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the save directory when it is missing; the .tmp and .pdf names differ only in their
     * extension, so renameTo stays within one directory.
     */
    private void initFilePaths() {
        String savePath = PdfPaths.getPdfDir(context);
        File saveDir = new File(savePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        tempFilePath = savePath + File.separator + UZXApp.getCurrentUserId() + "学期报告.tmp";
        tempFile = new File(tempFilePath);
        pdfFilePath = savePath + File.separator + UZXApp.getCurrentUserId() + "学期报告.pdf";
        pdfFile = new File(pdfFilePath);
    }

    // 创建临时文件
    private void createTempFile() {
        initFilePaths();
        try {
            tempFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载进度条Dialog
     */
    protected void showDownloadDialog() {
        downloadDialog = new Dialog(this, R.style.mystyle);
        downloadDialog.setCancelable(false);
        // 下载框布局
        View view = LayoutInflater.from(this).inflate(
                R.layout.update_progress, null);
        downloadProgressBar = (ProgressBar) view
                .findViewById(R.id.pbupdate);
        progressText = (TextView) view.findViewById(R.id.pbtext);
        TextView text = (TextView) view.findViewById(R.id.tv_notice);
        text.setText("PDF学期报告下载");
        TextView type = (TextView) view.findViewById(R.id.downtype);
        type.setText("下载PDF");
        // 取消按钮监听事件
        Button btnCancle = (Button) view.findViewById(R.id.btnCancle);
        // 显示布局
        downloadDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCancelled = true;
                downloadDialog.dismiss(); // Just dismiss the popup window
            }
        });
        downloadDialog.setCanceledOnTouchOutside(false);
        // Closes the loading dialog that the download button opened, so only the progress dialog
        // stays on screen.
        LoadingDialog.dismiss();
        downloadDialog.show();
    }


    /**
     * Sets up the layout, title and buttons, then starts loadReport under a loading dialog that
     * the first state message closes.
     */
    @Override
    protected void initViews() {

        setContentView(R.layout.activity_report_center);
        ButterKnife.bind(this);

        context = getApplicationContext();
        // 头部布局
        NormalTopBar topBar = (NormalTopBar) findViewById(R.id.ntb_title_bar);
        topBar.setActivity(this);

        reportTitleView = (TextView) findViewById(R.id.tv_about_content);

        // The stored grade name from an earlier visit is shown until the server reply replaces it.
        if (AppPrefs.getGrade(context) != null) {
            reportTitleView.setText(AppPrefs.getGrade(context));
        } else {
            reportTitleView.setText("学期报告");

        }

        downloadButton = (Button) findViewById(R.id.btn_download);
        openPdfButton = (Button) findViewById(R.id.openpdf);
        downloadButton.setOnClickListener(this);
        openPdfButton.setOnClickListener(this);

        // 获取PDF地址
        LoadingDialog.show(this, "", false);
        loadReport();

    }

    @Override
    protected void loadData() {


    }

    /**
     * Maps codes G11 to G33 to a title, where the first digit picks the school year and the second
     * the point in the term; any other code gives "". Callers check for empty first, because a
     * switch on a null String throws.
     */
    public String getGradeName(String grade) {

        String gradeString = "";
        switch (grade) {
            case "G11":
                gradeString = "高一（初）";
                break;

            case "G12":
                gradeString = "高一（中）";
                break;


            case "G13":
                gradeString = "高一（末）";
                break;

            case "G21":
                gradeString = "高二（初）";
                break;

            case "G22":
                gradeString = "高二（中）";
                break;

            case "G23":
                gradeString = "高二（末）";
                break;

            case "G31":
                gradeString = "高三（初）";
                break;

            case "G32":
                gradeString = "高三（中）";
                break;

            case "G33":
                gradeString = "高三（末）";
                break;
        }

        return gradeString;
    }


}
