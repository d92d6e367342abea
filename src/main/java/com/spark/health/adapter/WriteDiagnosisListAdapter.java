/*
 * Fills a diagnosis row from the item's JSON details, putting the condition name, cycle and
 * creation time into three text views.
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

public class WriteDiagnosisListAdapter extends BaseAdapterEnhance<TestItem> {

    public WriteDiagnosisListAdapter(Context mContext, int layoutId, List<TestItem> mDatas) {
        super(mContext, layoutId, mDatas);
    }
    @Override
    public void bindData(int position, ViewHolder holder, TestItem knowData) {
        String details = knowData.getDetails();
        // A row whose details are the text "null" or empty keeps whatever its views last showed.
        if (!details.equals("null") && !details.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(details);
                // optString returns an empty string for a missing key, so an absent field shows
                // blank instead of failing the whole row.
                String morbidityName = jsonObject.optString("morbidityName");
                String cycle = jsonObject.optString("cycle");
                String createTime = jsonObject.optString("createTime");
                TextView height = ((TextView) holder.getView(R.id.tv_height_diagnosis_write));
                height.setText(morbidityName);
                TextView low = ((TextView) holder.getView(R.id.tv_low_diagnosis_write));
                low.setText(cycle);
                TextView time = ((TextView) holder.getView(R.id.tv_time_diagnosis_write));
                time.setText(createTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
