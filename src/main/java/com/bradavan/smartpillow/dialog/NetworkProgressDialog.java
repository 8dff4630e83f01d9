/*
 * Builds a title-less waiting dialog in code: an indeterminate spinner next to a text line in a
 * horizontal layout. The two flags set whether Back and taps outside the dialog can close it.
 * After that, only the text changes, through setProgressText.
 */
package com.bradavan.smartpillow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求时的等待对话框：一个转圈进度条和一行文字
 */
public class NetworkProgressDialog extends Dialog {
    /**
     * Starts empty, so until setProgressText is called the dialog shows only the spinner.
     */
    private TextView mTextView;

    /**
     * @param cancelable           是否可按返回键取消
     * @param cancelOnTouchOutside 点击空白处是否取消
     */
    public NetworkProgressDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        super(context);
        /* Use no title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16 dp in pixels, truncated by the cast: 48 at density 3.0, 24 at 1.5. Used around the
        // layout and between the spinner and the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        // Indeterminate mode makes the bar spin without progress values, because this dialog does
        // not report any progress.
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        mTextView = new TextView(context);
        // Left padding only, which puts space between the text and the spinner.
        mTextView.setPadding(padding, 0, 0, 0);
        layout.addView(mTextView);

        // cancelable controls the Back key, and cancelOnTouchOutside controls taps outside the
        // dialog's bounds.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setContentView(layout);
    }

    /**
     * 设置提示文字，对话框显示时也会更新
     *
     * @param text 提示文字
     */
    public void setProgressText(String text) {
        mTextView.setText(text);
    }
}
