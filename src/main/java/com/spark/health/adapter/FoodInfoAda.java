/*
 * Shows food entries from EatListItem, each with a cover image, name, portion and calorie line.
 * The cover loads from a relative path on a fixed server address using the application's shared
 * MyApp.options.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.EatListItem;

import java.util.List;

import org.xutils.x;

public class FoodInfoAda extends BaseAdapterEnhance<EatListItem> {

    public FoodInfoAda(Context context, int layoutId, List<EatListItem> mCategoryItems) {
        super(context, layoutId, mCategoryItems);
    }

    @Override
    public void bindData(int position, ViewHolder holder, EatListItem foodInfoCon) {
        ImageView img = (ImageView) holder.getView(R.id.img_eat_foods_remedy);

        TextView tvName = (TextView)holder.getView(R.id.tv_eat_foods_name);

        TextView tvG = (TextView)holder.getView(R.id.tv_eat_foods_g);

        TextView tv = (TextView)holder.getView(R.id.tv_eat_foods_kcal);

        x.image().bind(img, "http://www.health-server.example"+foodInfoCon.getCover(), MyApp.options);

        tvName.setText(foodInfoCon.getName());

        // The portion text is the number followed by its unit, for example "150" and "g" give
        // "150g".
        tvG.setText(foodInfoCon.getNumber()+foodInfoCon.getUnits());

        // Builds a per-amount calorie label; with calorie 52, amount 100 and units "g" it reads
        // "52 kcal/100g".
        tv.setText(foodInfoCon.getCalorie()+" kcal/"+foodInfoCon.getAmount()+foodInfoCon.getUnits());

    }
}
