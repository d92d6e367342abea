/*
 * Shows Name_Items food entries, each with a cover image, name, calorie line and portion number.
 * xUtils loads the cover with its default image options rather than the shared MyApp.options.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.Name_Items;

import java.util.List;

import org.xutils.x;

public class FoodInfoAda1 extends BaseAdapterEnhance<Name_Items> {

    public FoodInfoAda1(Context context, int layoutId, List<Name_Items> mCategoryItems) {
        super(context, layoutId, mCategoryItems);
    }

    @Override
    public void bindData(int position, ViewHolder holder, Name_Items foodInfoCon) {
        ImageView img = (ImageView) holder.getView(R.id.img_eat_foods_remedy);

        TextView tvName = (TextView)holder.getView(R.id.tv_eat_foods_name);

        TextView tvG = (TextView)holder.getView(R.id.tv_eat_foods_g);

        TextView tv = (TextView)holder.getView(R.id.tv_eat_foods_kcal);

        x.image().bind(img, "http://www.health-server.example"+foodInfoCon.getCover());

        tvName.setText(foodInfoCon.getName());

        // With calorie 52, amount 100 and units "g", the label reads "52 kcal/100g".
        tv.setText(foodInfoCon.getCalorie()+" kcal/"+foodInfoCon.getAmount()+foodInfoCon.getUnits());

        // A null number clears the text instead of leaving the value from the row this view showed
        // before it was recycled.
        if(foodInfoCon.getNumber()!=null) {
            tvG.setText(foodInfoCon.getNumber());
        }else {
            tvG.setText("");
        }
    }
}
