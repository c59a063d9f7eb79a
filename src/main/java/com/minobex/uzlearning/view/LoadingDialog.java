package com.minobex.uzlearning.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;

/**
 * Only one dialog is held at a time. Calling show again first dismisses the previous dialog.
 */
public class LoadingDialog {

    /**
     * 进度条对话框
     */
    private static Dialog dialog;

    /**
     * 显示进度条
     *
     * @param activity 所在活动
     * @param text     消息文本
     * @param cancel   是否可取消
     */
    public static void show(Activity activity, String text, boolean cancel) {
        // The activity must still be alive for the dialog to show.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_loadingdialog, null);
        TextView messageView = (TextView) view.findViewById(R.id.id_tv_loading_dialog_text);
        messageView.setText(text);
        dismiss();
        dialog = new Dialog(activity, R.style.loading_dialog_style);
        dialog.setCancelable(cancel);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * 隐藏进度条
     */
    public static void dismiss() {
        // Safe to call when nothing has been shown. The reference is dropped, so it holds no
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

}
