/*
 * Binds a food choice in a selection grid, showing its name and loading its cover through xUtils
 * into a circular image.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.FoodSelectData;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WriteDietSelectGridAda extends BaseAdapterEnhance<FoodSelectData> {
    public WriteDietSelectGridAda(Context mContext, int layoutId, List<FoodSelectData> mDatas) {
        super(mContext, layoutId, mDatas);
    }
    /**
     * One set of options serves every row: fade-in, memory cache, GIFs ignored, center-crop
     * scaling and a circular crop.
     */
    private final ImageOptions options = new ImageOptions.Builder()
            .setFadeIn(true)
            .setUseMemCache(true)
            .setIgnoreGif(true)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setCircular(true)
            .build();
    @Override
    public void bindData(int position, ViewHolder holder, FoodSelectData knowData) {
        TextView textView = holder.getView(R.id.tv_gv_scheme_diet_write);
        ImageView img_food_select = holder.getView(R.id.img_food_select);
        textView.setText(knowData.getName());
        // getCover is appended directly after the fixed host, so it must supply its own leading
        // path separator.
        x.image().bind(img_food_select,"http://www.health-app.example"+knowData.getCover(),options);
    }
}
