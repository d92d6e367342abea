/*
 * Binds one day of blood-glucose readings. The day key supplies a month and day label, and each
 * reading's JSON details are placed into one of eight slots chosen by its timeState, from "1" to
 * "8". Each filled slot is coloured green when inside the user's low and high limits from
 * MyApp.loginMessage, and orange otherwise. Readings are handled one at a time, so a bad reading
 * only loses its own slot.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.MGBRecordData;
import com.spark.health.model.MGBRecordValue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteMBGListAdapter extends BaseAdapterEnhance<MGBRecordData> {
    /**
     * Colours for out-of-range and in-range values, resolved once in the constructor.
     */
    private final int orange;
    private final int green;

    public WriteMBGListAdapter(Context mContext, int layoutId, List<MGBRecordData> mDatas) {
        super(mContext, layoutId, mDatas);
        orange = mContext.getResources().getColor(R.color.home_Orange);
        green = mContext.getResources().getColor(R.color.home_Green);
    }

    @Override
    public void bindData(int position, ViewHolder holder, MGBRecordData knowData) {
        // key must hold at least eight characters. Characters 4-5 become the month with "月"
        // appended, and 6-7 the day, so a key whose characters 4 to 7 are "0907" shows "09月" and
        // "07".
        String key = knowData.getKey();//日期
        List<MGBRecordValue> list = knowData.getValue();
        TextView tv_month = ((TextView) holder.getView(R.id.tv_month_mbg_write));
        tv_month.setText(key.substring(4, 6) + "月");
        TextView tv_day = ((TextView) holder.getView(R.id.tv_day_mbg_write));
        tv_day.setText(key.substring(6, 8));
        // The eight views map in order to timeState values "1" through "8".
        TextView tv_time1 = ((TextView) holder.getView(R.id.tv_time1_mbg_write));
        TextView tv_time2 = ((TextView) holder.getView(R.id.tv_time2_mbg_write));
        TextView tv_time3 = ((TextView) holder.getView(R.id.tv_time3_mbg_write));
        TextView tv_time4 = ((TextView) holder.getView(R.id.tv_time4_mbg_write));
        TextView tv_time5 = ((TextView) holder.getView(R.id.tv_time5_mbg_write));
        TextView tv_time6 = ((TextView) holder.getView(R.id.tv_time6_mbg_write));
        TextView tv_time7 = ((TextView) holder.getView(R.id.tv_time7_mbg_write));
        TextView tv_time8 = ((TextView) holder.getView(R.id.tv_time8_mbg_write));

        // Each reading fills only its own slot; slots with no reading are cleared, and a later
        // reading with the same timeState overwrites an earlier one.
        for (TextView tv : new TextView[]{tv_time1, tv_time2, tv_time3, tv_time4, tv_time5, tv_time6, tv_time7, tv_time8}) tv.setText("");
        // The try sits inside the loop, so a malformed reading is logged and the remaining
        // readings still fill their slots.
        for (int i = 0; i < list.size(); i++) {
            String details = list.get(i).getDetails();
            try {
                JSONObject jsonObject = new JSONObject(details);
                // getString throws JSONException when timeState or bloodSugar is missing, which
                // skips only this reading.
                String timeState = jsonObject.getString("timeState");
                String bloodSugar = jsonObject.getString("bloodSugar");
                // bloodSugar must be numeric text, e.g. "6.5"; the slot still shows the original
                // string, not the parsed float.
                float v1 = Float.parseFloat(bloodSugar);
                // A timeState outside "1".."8" matches no case, so the reading is parsed but never
                // shown.
                switch (timeState) {
                    case "1":
                        // setColor runs before setText in every case, so the colour and the text
                        // always come from the same reading.
                        setColor( v1, tv_time1);
                        tv_time1.setText(bloodSugar);
                        break;
                    case "2":
                        setColor(v1, tv_time2);
                        tv_time2.setText(bloodSugar);
                        break;
                    case "3":
                        setColor(v1, tv_time3);
                        tv_time3.setText(bloodSugar);
                        break;
                    case "4":
                        setColor(v1, tv_time4);
                        tv_time4.setText(bloodSugar);
                        break;
                    case "5":
                        setColor(v1, tv_time5);
                        tv_time5.setText(bloodSugar);
                        break;
                    case "6":
                        setColor(v1, tv_time6);
                        tv_time6.setText(bloodSugar);
                        break;
                    case "7":
                        setColor(v1, tv_time7);
                        tv_time7.setText(bloodSugar);
                        break;
                    case "8":
                        setColor(v1, tv_time8);
                        tv_time8.setText(bloodSugar);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads both limits on every call; both must be stored as numeric text. The bounds are
     * inclusive: with low 4 and high 8, a value of 8.0 is green and 8.1 is orange.
     */
    private void setColor(Float value, TextView tv) {
        String lowBloodSugar = MyApp.loginMessage.getString("lowBloodSugar", "");
        String heightBloodSugar = MyApp.loginMessage.getString("heightBloodSugar", "");
        float low = Float.parseFloat(lowBloodSugar);
        float high = Float.parseFloat(heightBloodSugar);
        if (value > high || value < low) {
            tv.setTextColor(orange);
        } else {
            tv.setTextColor(green);
        }
    }
}
