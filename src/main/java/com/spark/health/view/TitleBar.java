/*
 * Wraps the shared title-bar layout. The constructor inflates it into this FrameLayout and keeps
 * its three text views, and the setters change text, listeners and visibility on them. Setting a
 * listener on the back or right button also makes that button visible, and setGone hides only the
 * right button.
 */
package com.spark.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.spark.health.R;

/**
 * 标题栏: 返回按钮 (rb_back_titleBar), 标题 (tv_title_titleBar), 右侧按钮 (rb_message_titleBar);
 * 返回和右侧按钮默认隐藏
 */
public class TitleBar extends FrameLayout {

    private TextView rbBack;
    private TextView tvTitle;
    private TextView rbMessage;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the inflated views its children, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        rbBack = (TextView) findViewById(R.id.rb_back_titleBar);
        tvTitle = (TextView) findViewById(R.id.tv_title_titleBar);
        rbMessage = (TextView) findViewById(R.id.rb_message_titleBar);
    }

    public void setTvTitle(String title) {
        tvTitle.setText(title);
    }

    public void setRbBack(View.OnClickListener listener) {
        rbBack.setVisibility(VISIBLE);
        rbBack.setOnClickListener(listener);
    }

    /**
     * 右侧按钮: iconRes 为 0 时只显示文字
     */
    public void setRbMessage(int iconRes, View.OnClickListener listener, String text) {
        // A resource of 0 sets no left drawable, which is how setRbText gets a text-only button.
        rbMessage.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        rbMessage.setText(text);
        rbMessage.setOnClickListener(listener);
        // The button is shown only after its icon, text and listener are in place.
        rbMessage.setVisibility(VISIBLE);
    }

    public void setRbText(View.OnClickListener listener, String text) {
        setRbMessage(0, listener, text);
    }

    /**
     * 可点击的标题
     */
    public void setBuTitle(View.OnClickListener listener, String text) {
        tvTitle.setText(text);
        tvTitle.setOnClickListener(listener);
    }

    public void setGone() {
        rbMessage.setVisibility(GONE);
    }

    /**
     * Exposes the right button so callers can change it further.
     */
    public View getRbMessage() {
        return rbMessage;
    }
}
