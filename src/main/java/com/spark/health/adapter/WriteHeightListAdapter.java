/*
 * Fills a height and weight record row with its time, height, weight and result text, parsed from
 * the item's JSON details.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.TestItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteHeightListAdapter extends BaseAdapterEnhance<TestItem> {
    public WriteHeightListAdapter(Context mContext, int layoutId, List<TestItem> mDatas) {
        super(mContext, layoutId, mDatas);
    }
    @Override
    public void bindData(int position, ViewHolder holder, TestItem data) {
        TextView time = holder.getView(R.id.tv_time_record_write);
        TextView height = holder.getView(R.id.tv_height_record_write);
        TextView weight = holder.getView(R.id.tv_weight_record_write);
        TextView result = holder.getView(R.id.tv_result_record_write);
        String details = data.getDetails();
        // The time comes from the item itself, so it shows even when details are absent or fail to
        // parse.
        time.setText(data.getTime());
        // Clearing first ensures a skipped or failed parse shows blank fields rather than earlier
        // text in the row's views.
        height.setText("");
        weight.setText("");
        result.setText("");
        // details must be non-null; "null" or empty text leaves the three fields blank.
        if (!details.equals("null") && !details.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(details);
                // getString throws JSONException on a missing key. Fields set before that key keep
                // their new text, and later ones stay empty.
                height.setText(jsonObject.getString("height"));
                weight.setText(jsonObject.getString("weight"));
                result.setText(jsonObject.getString("desc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
