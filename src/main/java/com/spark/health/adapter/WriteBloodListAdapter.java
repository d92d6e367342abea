/*
 * Binds one blood-pressure row. It parses the item's JSON details for the "height" and "low"
 * readings and colours each red or green against user limits read from MyApp.loginMessage. Both
 * readings are shown with an "mmhg" suffix, followed by the item time.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.TestItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteBloodListAdapter extends BaseAdapterEnhance<TestItem> {
    public WriteBloodListAdapter(Context mContext, int layoutId, List<TestItem> mDatas) {
        super(mContext, layoutId, mDatas);
        green = mContext.getResources().getColor(R.color.colorG);
        red = mContext.getResources().getColor(R.color.colorR);
    }
    private final int green;
    private final int red;
    @Override
    public void bindData(int position, ViewHolder holder,TestItem datas) {
        String details = datas.getDetails();
        // details must be non-null. The literal text "null" or an empty string skips the row,
        // leaving its views as they were.
        if (!details.equals("null")){
            if (!details.equals("")){
                try {
                    JSONObject jsonObject = new JSONObject(details);
                    String height = jsonObject.optString("height");
                    String low = jsonObject.optString("low");
                    TextView heights = ((TextView) holder.getView(R.id.tv_height_blood_write));
                    // height and low must be whole-number text such as "120", because
                    // Integer.parseInt rejects decimals like "120.5".
                    int hei = Integer.parseInt(height);

                    // The four limits are read again on every bind and must be stored as numeric
                    // text.
                    Float minLow = Float.parseFloat(MyApp.loginMessage.getString("minLow", ""));
                    Float maxLow= Float.parseFloat(MyApp.loginMessage.getString("maxLow", ""));
                    Float minHeight= Float.parseFloat(MyApp.loginMessage.getString("minHeight", ""));
                    Float maxHeight= Float.parseFloat(MyApp.loginMessage.getString("maxHeight", ""));
                    // The range is inclusive. With minHeight 90 and maxHeight 140, a reading of
                    // 140 is green and 141 is red, since the int is widened to float before
                    // comparing.
                    if (hei<minHeight||hei>maxHeight){
                        heights.setTextColor(red);
                    }else {
                        heights.setTextColor(green);
                    }
                    heights.setText(height+"mmhg");
                    TextView lows = ((TextView) holder.getView(R.id.tv_low_blood_write));
                    int low1 = Integer.parseInt(low);
                    if (low1<minLow||low1>maxLow){
                        lows.setTextColor(red);
                    }else {
                        lows.setTextColor(green);
                    }
                    lows.setText(low+"mmhg");
                    TextView time = ((TextView) holder.getView(R.id.tv_time_blood_write));
                    time.setText(datas.getTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
