/*
 * Lists disease test records, showing each record's time and a test name read from a JSON string
 * in its details, with a button that reports the test to a callback. Each bind first resets the
 * name and the button listener, then parses details. Only when parsing yields both testName and
 * relativePath does the button get a listener, which calls setButtonClick with those two values
 * and the row position. The IconClick callback is supplied at construction and kept for the
 * adapter's lifetime.
 */
package com.spark.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.model.Blood_Items;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;

public class DiseaseTestAdapter extends BaseAdapterEnhance<Blood_Items> {

    private final ImageOptions options;
    private Context context;
    private IconClick iconClick;

    public DiseaseTestAdapter(Context context, int layoutId, List<Blood_Items> bloodItems, IconClick iconClick) {
        super(context, layoutId, bloodItems);
        this.context = context;
        this.iconClick = iconClick;
        options=new ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.loading)
                .setFadeIn(true)
                .setUseMemCache(true)
                .setIgnoreGif(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setSquare(true)
                .build();
    }

    @Override
    public void bindData(final int position, ViewHolder holder, Blood_Items blood_items) {
        final TextView tv_disease_test_name = (TextView)holder.getView(R.id.tv_disease_test_name);
        TextView tv_disease_test_time = (TextView)holder.getView(R.id.tv_disease_test_time);
        tv_disease_test_time.setText(blood_items.getAdd_time());

        Button btn_add_label = (Button)holder.getView(R.id.btn_add_label);

        String details = blood_items.getDetails();
        // A recycled row still holds the last row's name and listener: clear them first.
        tv_disease_test_name.setText("");
        btn_add_label.setOnClickListener(null);

        // Empty details and the literal text "null" are skipped as well as a real null, so such
        // rows keep a blank name and a button that does nothing.
        if(details!=null && !"".equals(details) && !"null".equals(details)){
            try {
                JSONObject jsonObject = new JSONObject(details);
                // getString throws JSONException when a key is missing, and the catch only logs
                // it; for details of {"testName":"A"} the name shows "A", but relativePath fails,
                // so the button gets no listener.
                final String testName = jsonObject.getString("testName");
                tv_disease_test_name.setText(testName);
                final String relativePath = jsonObject.getString("relativePath");
                // The listener captures final copies of testName, relativePath and position, so a
                // click reports the values from the row's latest bind.
                btn_add_label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iconClick.setButtonClick(testName,relativePath,position);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface IconClick{
        void setIconClick(String iconUrl);
        void setButtonClick(String testName,String relativePath,final int position);
    }
}
