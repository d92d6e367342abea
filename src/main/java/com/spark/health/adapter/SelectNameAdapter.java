/*
 * Lists selectable items by name, with a second line whose format depends on whether a food string
 * was given. Only whether the food argument is null matters; its content is never read.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.Name_Items;

import java.util.List;

public class SelectNameAdapter extends BaseAdapterEnhance<Name_Items> {

    private String food;

    public SelectNameAdapter(Context context, int layoutId, List<Name_Items> mCategoryItems,String food) {
        super(context, layoutId, mCategoryItems);
        this.food = food;
    }

    @Override
    public void bindData(int position, ViewHolder holder, Name_Items name_Items) {

        TextView tv_name = (TextView)holder.getView(R.id.tv_name_select);
        tv_name.setText(name_Items.getName());
        TextView tv_g = (TextView)holder.getView(R.id.tv_g_select);

        // Without a food argument, the line shows the specification per unit, so "500", "ml" and
        // "bottle" give "500ml/bottle". Otherwise it shows the amount and units per calories, so
        // "100", "g" and "52" give "100g/52kcal".
        if(food==null) {
            tv_g.setText(name_Items.getSpecifications()+name_Items.getSpecification_unit()+"/"+name_Items.getUnit());
        }else {
            tv_g.setText(name_Items.getAmount()+name_Items.getUnits()+"/"+name_Items.getCalorie()+"kcal");
        }
    }
}
