/*
 * Renders a grid of option cells as text, each styled as checked or unchecked from its
 * StartThreeGvData flag. The stored context supplies the colour resources for the text. The
 * adapter keeps no selection state of its own, so whichever code toggles the flags decides how
 * many cells are checked.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.StartThreeGvData;

import java.util.List;

public class StartThreeGvAda extends BaseAdapterEnhance<StartThreeGvData> {

    private Context context;

    public StartThreeGvAda(Context context, int layoutId, List<StartThreeGvData> mStartSetGvDatas) {
        super(context, layoutId, mStartSetGvDatas);
        this.context = context;
    }

    @Override
    public void bindData(final int position, ViewHolder holder, StartThreeGvData s) {
        TextView btn_start_set = (TextView) holder.getView(R.id.btn_start_set);

        // isCheck sets the background and text colour on every bind, so changing the flag and
        // refreshing the adapter updates the cell.
        if (s.isCheck()) {
            btn_start_set.setBackgroundResource(R.drawable.start_set_three_btn_true);
            btn_start_set.setTextColor(context.getResources().getColor(R.color.start_one_text));
        } else {
            btn_start_set.setBackgroundResource(R.drawable.start_set_three_btn);
            btn_start_set.setTextColor(context.getResources().getColor(R.color.textDark));
        }

        btn_start_set.setText(s.getName());
    }
}
