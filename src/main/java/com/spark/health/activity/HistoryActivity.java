/*
 * Shows the user's recorded history as swipeable pages in a ViewPager, one fragment per record
 * type. initView builds the fragments in a fixed order and passes them, together with the support
 * fragment manager, to HistoryVpAda.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.spark.health.R;
import com.spark.health.adapter.HistoryVpAda;
import com.spark.health.base.BaseActivity;
import com.spark.health.fragment.BloodFrg;
import com.spark.health.fragment.DiagnosisFrg;
import com.spark.health.fragment.DietFrg;
import com.spark.health.fragment.LaboratoryFrg;
import com.spark.health.fragment.MGBFrg;
import com.spark.health.fragment.SportsFrg;
import com.spark.health.fragment.UseDrugFrg;
import com.spark.health.fragment.WeightFrg;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity {

    private ViewPager viewPager;
    private int number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_history);
        // List order is page order: diet at index 0 is the first page and laboratory checks at
        // index 7 is the eighth and last. Adding or reordering entries here moves the pages.
        ArrayList<Fragment> data = new ArrayList<>();
        DietFrg dietFrg = new DietFrg();
        UseDrugFrg useDrugFrg = new UseDrugFrg();
        MGBFrg mgbFrg = new MGBFrg();
        BloodFrg bloodFrg = new BloodFrg();
        WeightFrg weightFrg = new WeightFrg();
        SportsFrg sportsFrg = new SportsFrg();
        DiagnosisFrg diagnosisFrg = new DiagnosisFrg();
        LaboratoryFrg laboratoryFrg = new LaboratoryFrg();

        data.add(dietFrg);                          //饮食记录
        data.add(useDrugFrg);                       //用药记录
        data.add(mgbFrg);                           //慢病
        data.add(bloodFrg);                         //血糖类型
        data.add(weightFrg);                        //体重
        data.add(sportsFrg);                        //运动
        data.add(diagnosisFrg);                     //检查检验
        data.add(laboratoryFrg);                    //实验室检查

        // The adapter gets this activity's support fragment manager, so the pages are managed by
        // that manager.
        HistoryVpAda vpAda = new HistoryVpAda(getSupportFragmentManager(), data);
        viewPager.setAdapter(vpAda);
    }

}
