/*
 * Shows a list of labels, each row with a name, content text and delete control, and hands every
 * tap back to the hosting AddLabelActivity. The constructor casts the context, so the adapter can
 * only be created from that activity; any other context fails with ClassCastException. Each bind
 * fills the two texts from the LabelInfo and attaches three click listeners. These pass the row
 * position to setTextChange, setDelete or setContentChange, leaving all editing and removal to the
 * activity.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.activity.AddLabelActivity;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.LabelInfo;

import java.util.List;

public class AddLabelAda extends BaseAdapterEnhance<LabelInfo> {

    private AddLabelActivity addLabelActivity;

    public AddLabelAda(Context context, int layoutId, List<LabelInfo> labelInfos) {
        super(context, layoutId, labelInfos);
        this.addLabelActivity = (AddLabelActivity) context;
    }

    @Override
    public void bindData(final int position, ViewHolder holder, final LabelInfo labelInfo) {
        final TextView tv_delete_label = (TextView)holder.getView(R.id.tv_delete_label);
        final TextView edt_label_name = (TextView)holder.getView(R.id.edt_label_name);
        final TextView edt_label_content = (TextView)holder.getView(R.id.edt_label_content);

        edt_label_name.setText(labelInfo.getLabelName());
        edt_label_content.setText(labelInfo.getLabelContent());

        // The name view is passed along with the position, so the activity can write a new name
        // straight into this row.
        edt_label_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLabelActivity.setTextChange(position,edt_label_name);
            }
        });

        tv_delete_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLabelActivity.setDelete(position);
            }
        });

        edt_label_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLabelActivity.setContentChange(position);
            }
        });
    }

    /**
     * Declares the same three callbacks the listeners call, although the adapter calls the
     * activity's methods directly rather than through this type.
     */
    public interface labelClick{
        void setTextChange(int position,TextView name);
        void setDelete(int position);
        void setContentChange(int position);
    }
}
