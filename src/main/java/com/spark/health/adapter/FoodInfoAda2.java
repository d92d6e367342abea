/*
 * Displays Name_Items food rows with a cover picture, name, per-amount calories and an optional
 * portion number. The cover is bound from a relative path on a fixed server address without
 * passing any image options.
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

public class FoodInfoAda2 extends BaseAdapterEnhance<Name_Items> {

    public FoodInfoAda2(Context context, int layoutId, List<Name_Items> mCategoryItems) {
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

        // For calorie 30, amount 50 and units "g", this line shows "30 kcal/50g".
        tv.setText(foodInfoCon.getCalorie()+" kcal/"+foodInfoCon.getAmount()+foodInfoCon.getUnits());

        // Emptying the text when the number is null stops a reused view from showing the number of
        // an earlier item.
        if(foodInfoCon.getNumber()!=null) {
            tvG.setText(foodInfoCon.getNumber());
        }else {
            tvG.setText("");
        }
    }
}
