/*
 * Binds one day of diet records. It shows the calories eaten against the recommended value,
 * colouring the intake red when it exceeds the recommendation, and labels the row with the record
 * key. The day's meals are sorted by their numeric state, and a nested ListView is given a
 * WriteDietItemAdapter built from that sorted list and the shared meal titles.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.EatTime_Data;
import com.spark.health.model.EatTime_Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WriteDietAdapter extends BaseAdapterEnhance<EatTime_Data> {
    /**
     * Meal titles indexed by state minus one; they are handed unchanged to each nested item
     * adapter.
     */
    private ArrayList<String> listTitles;
    public WriteDietAdapter(Context mContext, int layoutId, List<EatTime_Data> mDatas,ArrayList<String> listTitles) {
        super(mContext, layoutId, mDatas);
        this.listTitles=listTitles;
        context=mContext;
        blue = mContext.getResources().getColor(R.color.backgroundBlue);
        red = mContext.getResources().getColor(R.color.colorRed);
    }
    /**
     * Kept so bindData can build the nested adapter with the same Context.
     */
    private Context context;
    private final int blue;
    private final int red;
    @Override
    public void bindData(int position, ViewHolder holder, EatTime_Data foodInfoCon) {

        TextView tv_time_record = ((TextView) holder.getView(R.id.tv_time_record));
        TextView tv_the_day = ((TextView) holder.getView(R.id.tv_the_day));
        TextView tv_tui_day = ((TextView) holder.getView(R.id.tv_tui_day));
        // The cast truncates toward zero, so "1850.7" becomes 1850 for both display and
        // comparison.
        int calorie = (int) Float.parseFloat(foodInfoCon.getCalorie());
        int recommend_calorie = (int) Float.parseFloat(foodInfoCon.getRecommend_calorie());
        tv_the_day.setText("今日已摄入: " + calorie + "kcal");
        // Only a strictly higher intake is red: 2000 eaten against a 2000 recommendation stays
        // blue.
        if (calorie > recommend_calorie) {
            tv_the_day.setTextColor(red);
        } else
            tv_the_day.setTextColor(blue);
        tv_tui_day.setText("今日推荐值: " + recommend_calorie + "kcal");
        tv_time_record.setText(foodInfoCon.getKey());
        List<EatTime_Value> value = foodInfoCon.getValue();

        // Order the meals by their state number
        Collections.sort(value, new Comparator<EatTime_Value>() {

            @Override
            public int compare(EatTime_Value o1, EatTime_Value o2) {
                // Subtraction orders ascending, e.g. states "2" and "5" give -3, so state 2 comes
                // first. States must be integer text.
                int i1  = Integer.parseInt(o1.getState());
                int i2 = Integer.parseInt(o2.getState());
                return i1-i2;
            }
        });

        ListView lv_item_record = (ListView) holder.getView(R.id.lv_item_record);
        // A new nested adapter is created on every bind of this row.
        lv_item_record.setAdapter(new WriteDietItemAdapter(context,R.layout.diet_record_lv_items_item,value,listTitles));
    }
}
