/*
 * Home screen that shows the user's name, the latest value saved under "MBG" and a target range,
 * all read from the shared MyApp.loginMessage store. Taps on its entry views start other
 * activities, and most of them pass a "bizType" extra built from a BizType constant name. The
 * range label opens a popup with two number pickers. Confirming the popup posts the chosen pair to
 * the server, and only on code "0" writes it back to the store and to the label. Views are bound
 * once in onCreateView, while name and record are re-read in every onStart.
 */
package com.spark.health.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.activity.DiseaseTestActivity;
import com.spark.health.activity.HistoryActivity;
import com.spark.health.activity.SelectNameActivity;
import com.spark.health.activity.WriteBloodAddActivity;
import com.spark.health.activity.WriteDietSchemeActivity;
import com.spark.health.activity.WriteDietSelectActivity;
import com.spark.health.activity.WriteMBGAddActivity;
import com.spark.health.activity.WriteRemedyActivity;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.PopupWindowUtils;
import com.spark.health.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeFrg extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tv_name_home;
    public static final String TAG = HomeFrg.class.getSimpleName();
    private TextView tv_history_home;
    /**
     * Holds the popup from the most recent llt_blood tap; the tv_select_no and tv_select_yes
     * branches dismiss it, so they rely on that popup having been opened first.
     */
    private PopupWindowUtils windowUtils;
    private TextView tv_record_home;
    private LinearLayout lLayout_diet_home;
    private LinearLayout lLayout_remedy_home;
    private LinearLayout lLayout_blood_home;
    private LinearLayout lLayout_disease_home;
    private LinearLayout lLayout_dietKnow_home;
    private LinearLayout lLayout_drugKnow_home;
    private ImageView tv_add_home;
    /**
     * Lower-bound picker of the range popup; it is bound only when the popup opens and is read
     * when the user confirms.
     */
    private NumberPickerView nbv_drug_dose_select;
    /**
     * Upper-bound picker, bound and read the same way as nbv_drug_dose_select.
     */
    private NumberPickerView nbv_drug_dose1_select;
    private TextView tv_select_no;
    private TextView tv_select_yes;
    private LinearLayout llt_blood;
    private TextView tv_target_home;
    private Activity myActivity;

    /**
     * toString() of a constant gives its declared name, for example "blood_sugar", and that name
     * is the bizType extra sent to entry activities.
     */
    public enum BizType {
        blood_pressure,// 血压
        blood_sugar,// 血糖
        diet,// 饮食计划
        medication,// 服药
        sports,// 运动
        height_weight,// 身高体重
        diagnostic,// 诊断
        laboratory;// 检验
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_frg, container, false);
        initView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaded here rather than in onCreateView so the name and record are read again each time
        // the fragment starts, for example when the user returns from an entry screen.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // A missing realName gives "" and a blank label; a missing record shows the placeholder
        // default text.
        String realName = MyApp.loginMessage.getString("realName", "");
        String record = MyApp.loginMessage.getString("MBG", "暂无数据");
        tv_record_home.setText(record);
        // The literal string "null" and the not-filled placeholder both count as no name, so the
        // label is cleared instead of showing them.
        if (realName.equals("null") || realName.equals("未填")) {
            tv_name_home.setText("");
        } else {
            tv_name_home.setText(realName);
        }


    }

    /**
     * 点击事件处理初始化
     */
    private void initView() {
        tv_name_home = (TextView) view.findViewById(R.id.tv_name_home);
        tv_history_home = (TextView) view.findViewById(R.id.tv_history_home);
        tv_add_home = (ImageView) view.findViewById(R.id.tv_add_home);
        tv_record_home = (TextView) view.findViewById(R.id.tv_record_home);
        lLayout_diet_home = (LinearLayout) view.findViewById(R.id.lLayout_diet_home);
        lLayout_remedy_home = (LinearLayout) view.findViewById(R.id.lLayout_remedy_home);
        lLayout_blood_home = (LinearLayout) view.findViewById(R.id.lLayout_blood_home);
        lLayout_disease_home = (LinearLayout) view.findViewById(R.id.lLayout_disease_home);
        lLayout_dietKnow_home = (LinearLayout) view.findViewById(R.id.lLayout_dietKnow_home);
        lLayout_drugKnow_home = (LinearLayout) view.findViewById(R.id.lLayout_drugKnow_home);

        tv_target_home = (TextView) view.findViewById(R.id.tv_target_home);
        // Built once when the view is created, from the two stored bounds joined by a dash; with
        // neither stored, only the dash shows. Later changes come from the confirm callback, not
        // from initData.
        tv_target_home.setText(MyApp.loginMessage.getString("lowBloodSugar", "") + " — " + MyApp.loginMessage.getString("heightBloodSugar", ""));
        tv_target_home.setOnClickListener(this);

        llt_blood = (LinearLayout) view.findViewById(R.id.llt_blood);
        llt_blood.setOnClickListener(this);

        tv_history_home.setOnClickListener(this);
        tv_add_home.setOnClickListener(this);
        lLayout_diet_home.setOnClickListener(this);
        lLayout_remedy_home.setOnClickListener(this);
        lLayout_blood_home.setOnClickListener(this);
        lLayout_disease_home.setOnClickListener(this);
        lLayout_dietKnow_home.setOnClickListener(this);
        lLayout_drugKnow_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the page views and the popup's two buttons, which are registered only
        // when the popup is shown.
        switch (v.getId()) {
            case R.id.tv_history_home:
                startActivity(new Intent(getContext(), HistoryActivity.class));
                break;

            case R.id.llt_blood:
                // A new PopupWindowUtils is made on each open, so windowUtils always refers to the
                // popup now on screen.
                windowUtils = new PopupWindowUtils(getActivity());
                View view = windowUtils.show(R.layout.blood_add_popu1, v);
                nbv_drug_dose1_select = (NumberPickerView) view.findViewById(R.id.nbv_drug_dose1_select);
                nbv_drug_dose_select = (NumberPickerView) view.findViewById(R.id.nbv_drug_dose_select);

                // Entries read "0" to "20", and each entry's text equals its position, so
                // setValue(4) and setValue(10) preselect "4" and "10".
                String[] strings = new String[21];
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = i + "";
                }
                nbv_drug_dose_select.refreshByNewDisplayedValues(strings);
                nbv_drug_dose_select.setValue(4);
                nbv_drug_dose1_select.refreshByNewDisplayedValues(strings);
                nbv_drug_dose1_select.setValue(10);
                tv_select_no = (TextView) view.findViewById(R.id.tv_select_no);
                tv_select_yes = (TextView) view.findViewById(R.id.tv_select_yes);
                tv_select_no.setOnClickListener(this);
                tv_select_yes.setOnClickListener(this);
                break;
            case R.id.tv_select_no:
                windowUtils.dismiss();
                break;

            case R.id.tv_select_yes:
                // Reads the displayed strings, so the values sent are the text the user sees, for
                // example "4" and "10".
                final String low = nbv_drug_dose_select.getContentByCurrValue();
                final String height = nbv_drug_dose1_select.getContentByCurrValue();
                RequestParams params = new RequestParams("https://www.healthapp.example/app/uc/updateBloodSugarRange.do");
                params.addHeader("X-Requested-With", "XMLHttpRequest");
                // An empty token is sent when none is stored.
                String token = MyApp.loginMessage.getString("token", "");
                params.addHeader("token", token);
                params.addBodyParameter("low", low);
                params.addBodyParameter("height", height);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.e(TAG, "--result-----" + data);
                        try {
                            JSONObject json = new JSONObject(data);
                            // A reply without "code" throws JSONException, which is only printed,
                            // so no toast appears.
                            String code = json.getString("code");

                            // The captured low and height are the values picked at tap time. Only
                            // code "0" updates the store and label, but the server message is
                            // toasted for every code.
                            if (code.equals("0")) {
                                // apply() writes asynchronously; the next initView reads these
                                // keys for the label.
                                MyApp.loginMessage.edit()
                                        .putString("lowBloodSugar", low)
                                        .putString("heightBloodSugar", height)
                                        .apply();
                                tv_target_home.setText(low + " — " + height);
                            }
                            ToastUtils.makeToastShort(json.getString("message"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.e(TAG, "---onError----" + ex.toString());
                        ToastUtils.makeToastShort("网络连接失败,请稍后再试");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                // Runs right after the request is queued, so the popup closes without waiting for
                // the reply.
                windowUtils.dismiss();

                break;
            case R.id.tv_add_home:
                jumpTo(WriteMBGAddActivity.class, BizType.blood_sugar.toString());
                break;

            case R.id.lLayout_diet_home:
                // The diet plan entry sends jumpTag "2" together with bizType, unlike the two
                // knowledge entries below, which send jumpTag "1" and no bizType.
                Intent intent = new Intent(getContext(), WriteDietSchemeActivity.class);
                intent.putExtra("jumpTag", "2");
                intent.putExtra("bizType", BizType.diet.toString());
                startActivity(intent);

                break;
            case R.id.lLayout_remedy_home:
                jumpTo(WriteRemedyActivity.class, BizType.medication.toString());
                break;
            case R.id.lLayout_blood_home:
                jumpTo(WriteBloodAddActivity.class, BizType.blood_pressure.toString());
                break;
            case R.id.lLayout_disease_home:
                jumpTo(DiseaseTestActivity.class, BizType.laboratory.toString());
                break;
            case R.id.lLayout_dietKnow_home:
                Intent intent1 = new Intent(getContext(), WriteDietSelectActivity.class);
                intent1.putExtra("jumpTag", "1");
                startActivity(intent1);
                break;
            case R.id.lLayout_drugKnow_home:
                Intent intent2 = new Intent(getContext(), SelectNameActivity.class);
                intent2.putExtra("jumpTag", "1");
                startActivity(intent2);
                break;
        }

    }

    /**
     * Starts goal with bizType as its only extra; four of the click branches use it.
     */
    protected void jumpTo(Class<?> goal, String bizType) {
        Intent intent = new Intent(getContext(), goal);
        intent.putExtra("bizType", bizType);
        startActivity(intent);
    }
}
