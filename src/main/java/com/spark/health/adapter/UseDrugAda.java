/*
 * Lists medication entries, each row showing a time and a dose with a delete icon, and routes
 * every tap to the hosting WriteRemedyAddActivity. The constructor casts the context, so the
 * adapter must be built from that activity or it fails with ClassCastException. Taps on the time
 * and dose rows pass their own TextView with the position, so the activity can write a picked
 * value straight into the visible row. The delete icon passes only the position.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.activity.WriteRemedyAddActivity;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.DrugInfo;

import java.util.List;

public class UseDrugAda extends BaseAdapterEnhance<DrugInfo> {

    private WriteRemedyAddActivity writeRemedyAddActivity;

    public UseDrugAda(Context context, int layoutId, List<DrugInfo> drugInfos) {
        super(context, layoutId, drugInfos);
        this.writeRemedyAddActivity = (WriteRemedyAddActivity) context;
    }

    @Override
    public void bindData(final int position, ViewHolder holder, DrugInfo drugInfo) {

        LinearLayout llt_lt1 = (LinearLayout)holder.getView(R.id.llt_lt1);
        LinearLayout llt_lt2 = (LinearLayout)holder.getView(R.id.llt_lt2);

        final TextView tv_time = (TextView)holder.getView(R.id.tv_time);

        final TextView tv_dose = (TextView)holder.getView(R.id.tv_dose);

        tv_time.setText(drugInfo.getMedicationTime());
        tv_dose.setText(drugInfo.getDrugDose());

        ImageView img_delete = (ImageView)holder.getView(R.id.img_delete);


        // Listeners are set again on every bind and replace those of the row this view showed
        // before, so each always carries the current position.
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeRemedyAddActivity.setDelete(position);
            }
        });

        llt_lt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeRemedyAddActivity.clickTime(tv_time,position);
            }
        });

        llt_lt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeRemedyAddActivity.clickDose(tv_dose,position);
            }
        });

    }

    /**
     * Lists the same three callbacks the listeners invoke, although the adapter calls the
     * activity's methods directly.
     */
    public interface setCheck{
        void setDelete(int position);
        void clickTime(TextView time,int position);
        void clickDose(TextView dose,int position);
    }
}
