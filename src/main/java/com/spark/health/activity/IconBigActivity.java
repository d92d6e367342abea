/*
 * Shows one image full screen in a PhotoView. The relative image path arrives in the "iconUrl"
 * intent extra and is appended to a fixed host address before xUtils loads it into the view.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.view.PhotoView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class IconBigActivity extends BaseActivity {

    private PhotoView img_big_icon;
    private String iconUrl;

    private ImageOptions options = new ImageOptions.Builder()
            .setFailureDrawableId(R.mipmap.loading)//加载失败后的图片
            .setFadeIn(true)//淡入效果
            .setUseMemCache(true)//设置使用缓存
            .setIgnoreGif(true)//不加载gif
            .setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setSquare(true)//设置图片为方形
            .build();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_big);
        // Read before initView, which uses it to build the image address.
        iconUrl = getIntent().getStringExtra("iconUrl");
        initView();
    }

    private void initView() {
        img_big_icon = (PhotoView) findViewById(R.id.img_big_icon);
        x.image().bind(img_big_icon, "http://www.health-app.example" + iconUrl);
        img_big_icon.enable();
    }
}
