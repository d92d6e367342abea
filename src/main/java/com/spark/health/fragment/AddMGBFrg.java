/*
 * Lets the user enter one blood sugar reading in mmol/L and shows it against the control target
 * saved in MyApp.loginMessage as lowBloodSugar and heightBloodSugar. Tapping the image opens a
 * popup with a whole-number picker and a one-digit decimal picker. Confirming joins the two into a
 * float, picks an image and one of three labels (above, below or within target), and passes the
 * value to the host activity through OnSet. The target is read once when the view is built, so a
 * changed target shows only after the view is created again.
 */
package com.spark.health.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.utils.PopupWindowUtils;

/**
 * 记录页的新增
 */
public class AddMGBFrg extends Fragment implements View.OnClickListener{
    private TextView tv_health_add_mbg;
    private TextView tv_up_add_mbg;
    private TextView tv_down_add_mbg;
    private View view;
    private ImageView img_add_mbg;
    private PopupWindowUtils windowUtils;
    private TextView tv_select_yes;
    private TextView tv_select_no;
    private NumberPickerView nbv_drug_dose_select;
    private NumberPickerView nbv_drug_dose1_select;
    private TextView tv_control_area;
    /**
     * Target bounds as stored text, read in initView and parsed on each confirm.
     */
    private String lowBloodSugar;
    private String heightBloodSugar;
    private String bloodSugar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_mgb_frg,null);
        initView();
        return view;
    }

    @Override
   public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnSet; otherwise this cast throws ClassCastException on
        // attach.
        onSet = (OnSet) activity;
    }
    private void initView() {
        tv_down_add_mbg = (TextView) view.findViewById(R.id.tv_down_add_mbg);
        tv_health_add_mbg = (TextView) view.findViewById(R.id.tv_health_add_mbg);
        img_add_mbg = (ImageView) view.findViewById(R.id.img_add_mbg);
        tv_up_add_mbg = (TextView) view.findViewById(R.id.tv_up_add_mbg);
        img_add_mbg.setOnClickListener(this);
        tv_control_area = (TextView) view.findViewById(R.id.tv_control_area);
        lowBloodSugar = MyApp.loginMessage.getString("lowBloodSugar", "");
        heightBloodSugar = MyApp.loginMessage.getString("heightBloodSugar", "");
        tv_control_area.setText("控制目标: "+lowBloodSugar+" — "+heightBloodSugar +"mmol/L" );

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_add_mbg:
                windowUtils = new PopupWindowUtils(getActivity());
                View contentView = windowUtils.show(R.layout.mbg_add_popu, v);
                nbv_drug_dose1_select = (NumberPickerView) contentView.findViewById(R.id.nbv_drug_dose1_select);
                nbv_drug_dose_select = (NumberPickerView) contentView.findViewById(R.id.nbv_drug_dose_select);
                // The integer part ranges over "0" to "33" and the tenths digit over "0" to "9".
                // Both arrays fill in the same loop, value2 only while i is below 10.
                String[] value1= new String[34];
                String[] value2 = new String[10];
                for (int i = 0; i < value1.length; i++) {
                    value1[i] = ""+(i);
                    if (i<10){

                        value2[i] = ""+(i);
                    }

                }
                nbv_drug_dose_select.refreshByNewDisplayedValues(value1);
                nbv_drug_dose_select.setValue(4);

                nbv_drug_dose1_select.refreshByNewDisplayedValues(value2);
                nbv_drug_dose1_select.setValue(4);

                tv_select_no = (TextView) contentView.findViewById(R.id.tv_select_no);
                tv_select_yes = (TextView) contentView.findViewById(R.id.tv_select_yes);
                tv_select_no.setOnClickListener(this);
                tv_select_yes.setOnClickListener(this);
                break;
            case R.id.tv_select_no:
                windowUtils.dismiss();
                break;
            case R.id.tv_select_yes:
                // Appending the point to the whole part and then adding the digit builds, for
                // example, "5." + "6" = "5.6", which parses to 5.6f.
                String number = nbv_drug_dose_select.getContentByCurrValue()+".";
                String number1 = nbv_drug_dose1_select.getContentByCurrValue();
                float value = Float.parseFloat(number + number1);
                float height = Float.parseFloat(heightBloodSugar);
                float low= Float.parseFloat(lowBloodSugar);
                // Above the upper bound or below the lower one shows mbg1 with the up or down
                // label. A value equal to a bound counts as within target: with a target of 3.9 to
                // 6.1, a reading of 6.1 reaches the last branch and shows mbg4.
                if (value>height){
                    img_add_mbg.setImageResource(R.mipmap.mbg1);
                    tv_up_add_mbg.setVisibility(View.VISIBLE);
                    tv_down_add_mbg.setVisibility(View.GONE);
                    tv_health_add_mbg.setVisibility(View.GONE);
                    tv_up_add_mbg.setText(""+value);
                }else if(value<low){
                    img_add_mbg.setImageResource(R.mipmap.mbg1);
                    tv_up_add_mbg.setVisibility(View.GONE);
                    tv_down_add_mbg.setVisibility(View.VISIBLE);
                    tv_health_add_mbg.setVisibility(View.GONE);
                    tv_down_add_mbg.setText(""+value);
                }else if (value>=low && value<=height){
                    img_add_mbg.setImageResource(R.mipmap.mbg4);
                    tv_up_add_mbg.setVisibility(View.GONE);
                    tv_down_add_mbg.setVisibility(View.GONE);
                    tv_health_add_mbg.setVisibility(View.VISIBLE);
                    tv_health_add_mbg.setText(""+value);
                }
                // The float's string form is passed on, so a reading of 5 with tenths digit 0 is
                // sent as "5.0".
                bloodSugar = "" + value;
              onSet.setValue(bloodSugar);
                windowUtils.dismiss();
                break;
        }
    }
    private OnSet onSet;
    /**
     * Callback the host receives with each confirmed reading.
     */
    public interface OnSet {
        void setValue(String value);
    }
}
