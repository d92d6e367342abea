/*
 * Renders one meal inside a day's diet record. It joins each food's name and formatted weight in
 * grams into a single line, and labels the meal with the title whose position matches its state.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.EatTime_Value;
import com.spark.health.utils.FloatToStr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteDietItemAdapter extends BaseAdapterEnhance<EatTime_Value> {
    /**
     * Shared with the parent adapter; position s-1 holds the title for state s.
     */
    private  ArrayList<String> listTitles;
    public WriteDietItemAdapter(Context mContext, int layoutId, List<EatTime_Value> mDatas,ArrayList<String> listTitles) {
        super(mContext, layoutId, mDatas);
        this.listTitles=listTitles;
    }

    @Override
    public void bindData(int position, ViewHolder holder, EatTime_Value eatTime_Value) {
        TextView tv_bg_record = ((TextView) holder.getView(R.id.tv_bg_record));
        TextView tv_name_record = ((TextView) holder.getView(R.id.tv_name_record));
        try {
            String details = eatTime_Value.getDetails();
            // details must be a JSON array of food objects. On malformed JSON the name view is
            // left unchanged, but the title is still set below.
            JSONArray jsonArray = new JSONArray(details);
            StringBuffer stringBuffer = new StringBuffer();
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject jsonObject = jsonArray.optJSONObject(k);
                String number = jsonObject.optString("number");
                String name = jsonObject.optString("name");

                String calorie = jsonObject.optString("calorie");
                String amount = jsonObject.optString("amount");

                // number is the food weight and must be numeric text; FloatToStr.toStr formats it
                // before the "克" unit.
                float v = Float.parseFloat(number);
                stringBuffer.append(name+" ").append(FloatToStr.toStr(v)+"克 , ");
            }
            // Each food appends "name weight克 , ". Trimming the last two characters leaves, for
            // two foods A and B, "A <w1>克 , B <w2>克 " with one trailing space.
            String s = stringBuffer.toString();
            // Drop the trailing separator; a meal with no foods shows nothing
            tv_name_record.setText(s.substring(0, Math.max(0, stringBuffer.length() - 2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String state = eatTime_Value.getState();
        int s= Integer.parseInt(state);
        // state is 1-based: "1" selects listTitles.get(0), and any value outside 1..size throws.
        tv_bg_record.setText(listTitles.get(s - 1));
    }
}
