package com.spark.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.Name_Items;

import java.util.List;

/**
 * Same row as WriteRemedyHAda, plus a tap on the drug name that is reported to the hosting Context
 * through DrugInfoClick.
 */
public class WriteRemedyHAda1 extends BaseAdapterEnhance<Name_Items> {
    public WriteRemedyHAda1(Context mContext, int layoutId, List<Name_Items> mDatas) {
        super(mContext, layoutId, mDatas);
        // The Context passed in must implement DrugInfoClick; otherwise this cast throws ClassCastException
        // during construction.
        drugInfoClick=((DrugInfoClick) mContext);
    }
   private DrugInfoClick drugInfoClick;
    @Override
    public void bindData(final int position, ViewHolder holder, Name_Items item) {
        TextView tv_eat_drug_time_h = holder.getView(R.id.tv_eat_drug_time_h);
        TextView tv_drug_name_h = holder.getView(R.id.tv_drug_name_h);
        TextView tv_eat_drug_tim = holder.getView(R.id.tv_eat_drug_tim);
        TextView tv_yong_liang = holder.getView(R.id.tv_yong_liang);
        tv_eat_drug_time_h.setText(item.getStart_time());
        tv_eat_drug_tim.setText(item.getEnd_time());
        tv_yong_liang.setText(item.getAmount() + item.getUnit());
        tv_drug_name_h.setText(item.getName());
        // position is final, so the listener reports the row it was bound for. Each bind replaces
        // the previous listener.
        tv_drug_name_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drugInfoClick.setDrugInfo(position);
            }
        });
    }
    /**
     * Callback that receives the adapter position of the tapped drug name.
     */
    public interface DrugInfoClick{
         void setDrugInfo(int position);
    }
}
