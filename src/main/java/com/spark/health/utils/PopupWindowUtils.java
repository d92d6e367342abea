/*
 * Shows an inflated layout as a full-width popup at the bottom of an activity and dims the window
 * behind it. show creates a new PopupWindow on each call and keeps only the latest, which dismiss
 * closes; the dismiss listener restores the window alpha.
 */
package com.spark.health.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 底部弹出的选择窗口
 */
public class PopupWindowUtils {

    private Activity activity;
    private PopupWindow popupWindow;

    public PopupWindowUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示布局并返回其内容 View, 以便调用者查找其中的控件
     */
    public View show(int layoutRes, View anchor) {
        View contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        // The last argument makes the popup focusable, so it takes key input such as Back.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
            }
        });
        // Dimmed before showing; the listener restores alpha 1 however the popup closes.
        setAlpha(0.5f);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        return contentView;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //弹出时页面变暗
    private void setAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
