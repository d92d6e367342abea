package com.spark.health.base;

import android.support.v7.app.AppCompatActivity;

/**
 * 登录前页面 (登录, 注册, 找回密码, 首次设置) 的基类; 不计入 BaseActivity 的页面列表,
 * 所以退出登录时刚打开的登录页不会被关闭
 */
public class BaseStartActivity extends AppCompatActivity {
}
