/*
 * Lets the user enter one blood pressure reading and edit the saved normal ranges for high and low
 * pressure, all through the same two-picker popup layout. Each tap that opens the popup sets
 * popupMode and rebinds the picker and button fields to that popup's views. The confirm handler
 * reads popupMode to decide whether to show the reading or save a range. Ranges live in
 * MyApp.loginMessage under minHeight, maxHeight, minLow and maxLow. A confirmed reading is
 * coloured against those ranges and passed to the host activity through OnSet.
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
 * 血压记录
 */
public class AddBloodFrg extends Fragment implements View.OnClickListener{
    private TextView tv_add_blood;
    private View view;
    private ImageView img_add_blood;
    private PopupWindowUtils windowUtils;
    private TextView tv_select_yes;
    private TextView tv_select_no;
    private NumberPickerView nbv_drug_dose_select;
    private NumberPickerView nbv_drug_dose1_select;
    private TextView tv_add_blood_low;
    private TextView tv_high_blood;
    private TextView tv_low_blood;
    /**
     * Which popup is open: 1 enters a reading, 2 edits the high pressure range, 3 edits the low
     * pressure range. It is read only when the user confirms.
     */
    private int popupMode;
    private TextView tv_blood_scope;
    private TextView tv_gang;
    /**
     * Last confirmed picker contents as text: number comes from nbv_drug_dose_select, number1 from
     * nbv_drug_dose1_select.
     */
    private String number1;
    private String number;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_blood_frg, null);
        initView();
        return view;
    }
    private void initView() {
        img_add_blood = (ImageView) view.findViewById(R.id.img_add_blood);
        tv_add_blood = (TextView) view.findViewById(R.id.tv_add_blood);
        img_add_blood.setOnClickListener(this);
        tv_high_blood = (TextView) view.findViewById(R.id.tv_high_blood);
        tv_low_blood = (TextView) view.findViewById(R.id.tv_low_blood);
        // Shows each saved range as min-max plus mmhg; for example, minHeight 90 and maxHeight 139
        // give 90-139mmhg. An unset key shows as empty text around the dash.
        tv_high_blood.setText(MyApp.loginMessage.getString("minHeight", "")+"-"+MyApp.loginMessage.getString("maxHeight","")+"mmhg");
        tv_low_blood.setText(MyApp.loginMessage.getString("minLow","")+"-"+MyApp.loginMessage.getString("maxLow","")+"mmhg");
        tv_high_blood.setOnClickListener(this);
        tv_low_blood.setOnClickListener(this);
        tv_add_blood_low = (TextView) view.findViewById(R.id.tv_add_blood_low);
        tv_gang = (TextView) view.findViewById(R.id.tv_gang);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_add_blood:
                windowUtils = new PopupWindowUtils(getActivity());
                popupMode = 1;
                View inflate = windowUtils.show(R.layout.blood_add_popu, v);
                nbv_drug_dose1_select = (NumberPickerView) inflate.findViewById(R.id.nbv_drug_dose1_select);
                nbv_drug_dose_select = (NumberPickerView) inflate.findViewById(R.id.nbv_drug_dose_select);
                // Both pickers get the labels "1" to "200". On confirm, nbv_drug_dose_select
                // supplies the high value and nbv_drug_dose1_select the low value.
                String[] value = new String[200];
                for (int i = 0; i < value.length; i++) {
                    value[i] = "" + (i + 1);
                }
                nbv_drug_dose_select.refreshByNewDisplayedValues(value);
                nbv_drug_dose_select.setValue(89);

                nbv_drug_dose1_select.refreshByNewDisplayedValues(value);
                nbv_drug_dose1_select.setValue(59);

                tv_select_no = (TextView) inflate.findViewById(R.id.tv_select_no);
                tv_select_yes = (TextView) inflate.findViewById(R.id.tv_select_yes);
                // The popup's buttons route back to this same onClick, so confirm and cancel are
                // handled by the cases below.
                tv_select_no.setOnClickListener(this);
                tv_select_yes.setOnClickListener(this);
                break;
            case R.id.tv_high_blood:
                windowUtils = new PopupWindowUtils(getActivity());
                popupMode = 2;
                View infl = windowUtils.show(R.layout.blood_add_popu, v);
                tv_blood_scope = (TextView) infl.findViewById(R.id.tv_blood_scope);
                nbv_drug_dose1_select = (NumberPickerView) infl.findViewById(R.id.nbv_drug_dose1_select);
                nbv_drug_dose_select = (NumberPickerView) infl.findViewById(R.id.nbv_drug_dose_select);

                tv_blood_scope.setText("高压范围");
                String[] high = new String[200];
                for (int i = 0; i < high.length; i++) {
                    high[i] = "" + (i + 1);
                }
                // In this mode nbv_drug_dose_select holds the lower bound and
                // nbv_drug_dose1_select the upper bound; they are saved as minHeight and
                // maxHeight.
                nbv_drug_dose_select.refreshByNewDisplayedValues(high);
                nbv_drug_dose_select.setValue(89);

                nbv_drug_dose1_select.refreshByNewDisplayedValues(high);
                nbv_drug_dose1_select.setValue(138);

                tv_select_no = (TextView) infl.findViewById(R.id.tv_select_no);
                tv_select_yes = (TextView) infl.findViewById(R.id.tv_select_yes);
                tv_select_no.setOnClickListener(this);
                tv_select_yes.setOnClickListener(this);
                break;
            case R.id.tv_low_blood:
                windowUtils = new PopupWindowUtils(getActivity());
                popupMode = 3;
                View infa = windowUtils.show(R.layout.blood_add_popu, v);
                tv_blood_scope = (TextView) infa.findViewById(R.id.tv_blood_scope);
                nbv_drug_dose1_select = (NumberPickerView) infa.findViewById(R.id.nbv_drug_dose1_select);
                nbv_drug_dose_select = (NumberPickerView) infa.findViewById(R.id.nbv_drug_dose_select);
                tv_blood_scope.setText("低压范围");
                String[] low = new String[200];
                for (int i = 0; i < low.length; i++) {
                    low[i] = "" + (i + 1);
                }
                // Same layout as the high range popup, but on confirm the two values become minLow
                // and maxLow.
                nbv_drug_dose_select.refreshByNewDisplayedValues(low);
                nbv_drug_dose_select.setValue(59);

                nbv_drug_dose1_select.refreshByNewDisplayedValues(low);
                nbv_drug_dose1_select.setValue(88);
                tv_select_no = (TextView) infa.findViewById(R.id.tv_select_no);
                tv_select_yes = (TextView) infa.findViewById(R.id.tv_select_yes);
                tv_select_no.setOnClickListener(this);
                tv_select_yes.setOnClickListener(this);
                break;
            case R.id.tv_select_no:
                // Cancel only closes the popup and leaves readings and ranges unchanged.
                windowUtils.dismiss();
                break;
            case R.id.tv_select_yes:
                // Both pickers are read before the mode check. The picker fields were rebound when
                // this popup opened, so they belong to the popup being confirmed.
                number = nbv_drug_dose_select.getContentByCurrValue();
                number1 = nbv_drug_dose1_select.getContentByCurrValue();
                if (popupMode == 1){
                    int highValue = Integer.parseInt(number);
                    int lowValue = Integer.parseInt(number1);
                    img_add_blood.setImageResource(R.mipmap.mbg2);
                    Float minLow = Float.parseFloat(MyApp.loginMessage.getString("minLow",""));
                    Float maxLow = Float.parseFloat(MyApp.loginMessage.getString("maxLow",""));
                    Float minHeight = Float.parseFloat(MyApp.loginMessage.getString("minHeight",""));
                    Float maxHeight = Float.parseFloat(MyApp.loginMessage.getString("maxHeight",""));
                    // A value outside its saved range is shown with colorR, otherwise with colorG,
                    // and the bounds themselves count as in range. For example, with a range of
                    // 90-139 a high reading of 150 passes 150 > 139 and gets colorR.
                    if (highValue > maxHeight || highValue < minHeight){
                        tv_add_blood.setTextColor(getResources().getColor(R.color.colorR));
                    }else{
                        tv_add_blood.setTextColor(getResources().getColor(R.color.colorG));
                    }
                    if (lowValue > maxLow || lowValue < minLow){
                        tv_add_blood_low.setTextColor(getResources().getColor(R.color.colorR));
                    }else{
                        tv_add_blood_low.setTextColor(getResources().getColor(R.color.colorG));
                    }
                    tv_add_blood.setVisibility(View.VISIBLE);
                    tv_add_blood.setText(number);
                    tv_add_blood_low.setVisibility(View.VISIBLE);
                    tv_add_blood_low.setText(number1);
                    tv_gang.setVisibility(View.VISIBLE);
                    // Hands the pair to the host activity, high value first, then low.
                    onSet.setValue(number,number1);
                }
                if (popupMode == 2) {

                    // The two bounds are written in separate edits. Each is stored as the picker
                    // text, so the Float.parseFloat calls in mode 1 read them back as numbers.
                    MyApp.loginMessage.edit().putString("minHeight",number).apply();
                    MyApp.loginMessage.edit().putString("maxHeight",number1).apply();

                    tv_high_blood.setText(number + "-" + number1 + "mmhg");
                }
                if (popupMode == 3) {

                    MyApp.loginMessage.edit().putString("minLow",number).apply();
                    MyApp.loginMessage.edit().putString("maxLow",number1).apply();

                    tv_low_blood.setText(number + "-" + number1 + "mmhg");
                }
                // The popup is dismissed after every confirm, whatever the mode.
                windowUtils.dismiss();
                break;
        }
    }

    @Override
   public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnSet; otherwise this cast throws ClassCastException
        // when the fragment attaches.
        onSet = (OnSet) activity;
    }

    private OnSet onSet;
    /**
     * Callback the host receives for each confirmed reading, with both values as picker text.
     */
    public interface OnSet {
        void setValue(String highValue, String lowValue);
    }
}
