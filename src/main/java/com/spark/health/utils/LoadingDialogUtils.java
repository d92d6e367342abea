/*
 * Keeps at most one progress dialog in a static field: showProgress dismisses any previous one
 * before showing a new dialog that an outside touch cannot close.
 */
package com.spark.health.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框, 同一时间只有一个
 */
public class LoadingDialogUtils {

    private static ProgressDialog dialog;

    public static void showProgress(Context context, String msg) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 没有显示中的对话框时什么也不做
     */
    public static void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                //所在页面已关闭
                e.printStackTrace();
            }
            // Cleared even if dismiss threw, so the static field does not keep the closed page's
            // Context.
            dialog = null;
        }
    }
}
