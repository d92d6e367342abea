/*
 * Shows one exercise record, with the project, calories and time parsed from the item's JSON
 * details. Rows cycle through three icon and colour pairs by list position.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.TestItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteSportsAda extends BaseAdapterEnhance<TestItem> {
    public WriteSportsAda(Context mContext, int layoutId, List<TestItem> mDatas) {
        super(mContext, layoutId, mDatas);
        color1 = mContext.getResources().getColor(R.color.sports_way1);
        color2 = mContext.getResources().getColor(R.color.sports_way2);
        color3 = mContext.getResources().getColor(R.color.sports_way3);
    }

    /**
     * Three colours for the project text, chosen by position modulo 3 and resolved once in the
     * constructor.
     */
    private final int color1;
    private final int color2;
    private final int color3;

    @Override
    public void bindData(int position, ViewHolder holder, TestItem sportsList) {

        ImageView img = holder.getView(R.id.img_sports_color);
        TextView tv_sports_way = holder.getView(R.id.tv_sports_way);
        TextView tv_sports_consumption = holder.getView(R.id.tv_sports_consumption);
        TextView tv_sports_time = holder.getView(R.id.tv_sports_time);
        // Positions cycle in threes: 0 gives sports2 and color1, 1 gives sports3 and color2, 2
        // gives sports1 and color3, so position 4 uses the second pair. The three checks are
        // exclusive, so exactly one applies.
        if (position % 3 == 0) {
            img.setImageResource(R.mipmap.sports2);
            tv_sports_way.setTextColor(color1);
        }
        if (position % 3 == 1) {
            img.setImageResource(R.mipmap.sports3);
            tv_sports_way.setTextColor(color2);
        }
        if (position % 3 == 2) {
            img.setImageResource(R.mipmap.sports1);
            tv_sports_way.setTextColor(color3);
        }

        // Icon and colour are set even when details are "null" or empty; the three text views are
        // then left unchanged.
        String details = sportsList.getDetails();
        if (!details.equals("null") && !details.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(details);
                // optString yields an empty string for missing keys, so absent fields show blank.
                String time = jsonObject.optString("time");
                String project = jsonObject.optString("project");
                String calorie = jsonObject.optString("calorie");
                tv_sports_way.setText(project);
                tv_sports_consumption.setText(calorie);
                tv_sports_time.setText(time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
