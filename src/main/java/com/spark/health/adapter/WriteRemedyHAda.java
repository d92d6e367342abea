/*
 * Fills a medication history row with the drug name, start time, end time, and amount followed by
 * its unit.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.Name_Items;

import java.util.List;

public class WriteRemedyHAda extends BaseAdapterEnhance<Name_Items> {
    public WriteRemedyHAda(Context mContext, int layoutId, List<Name_Items> mDatas) {
        super(mContext, layoutId, mDatas);
    }
    @Override
    public void bindData(int position, ViewHolder holder, Name_Items item) {
        TextView tv_eat_drug_time_h = holder.getView(R.id.tv_eat_drug_time_h);
        TextView tv_drug_name_h = holder.getView(R.id.tv_drug_name_h);
        // Despite its name, this view receives the end time, while tv_eat_drug_time_h receives the
        // start time.
        TextView tv_eat_drug_tim = holder.getView(R.id.tv_eat_drug_tim);
        TextView tv_yong_liang = holder.getView(R.id.tv_yong_liang);
        tv_eat_drug_time_h.setText(item.getStart_time());
        tv_eat_drug_tim.setText(item.getEnd_time());
        // Amount and unit are joined with no space between them.
        tv_yong_liang.setText(item.getAmount() + item.getUnit());
        tv_drug_name_h.setText(item.getName());
    }
}
