/*
 * Sets up process-wide state once, when the application starts. It initializes xUtils, keeps the
 * application context, opens two private preference stores and builds shared image-loading
 * options. Activities read these static fields directly, for example the token from loginMessage,
 * so they hold values only after onCreate has run.
 */
package com.spark.health;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 全局状态: 登录信息, 标记信息, 图片加载参数, 闹钟稍后提醒次数
 */
public class MyApp extends Application {

    public static SharedPreferences loginMessage;//登录及个人资料
    public static SharedPreferences flagMessage;//页面间传递的选择结果
    public static Context context;
    public static ImageOptions options;
    public static int remindLaterCount;//稍后提醒的次数

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils must be initialized before any x.http() or x.image() call made elsewhere in the
        // app.
        x.Ext.init(this);
        context = getApplicationContext();
        // Both stores are opened in MODE_PRIVATE.
        loginMessage = getSharedPreferences("loginMessage", MODE_PRIVATE);
        flagMessage = getSharedPreferences("flagMessage", MODE_PRIVATE);
        // CENTER_CROP fills the target view and crops the overflow; activities that need the whole
        // picture visible build their own options.
        options = new ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.loading)//加载失败后的图片
                .setFadeIn(true)
                .setUseMemCache(true)
                .setIgnoreGif(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }
}
