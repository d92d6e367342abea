/*
 * Shows one current medication from the "remedy_items" extra. Tapping the name opens
 * DrugsDetailsActivity for the drug's medicines id. The stop button returns result code 1111 with
 * the row position the caller passed in, and the caller performs the removal.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.Name_Items;
import com.spark.health.view.TitleBar;

/**
 * 用药详情 of one current medication (extra "remedy_items"). 停止用药 asks WriteRemedyActivity to stop it.
 */
public class DrugInfoActivity extends BaseActivity implements View.OnClickListener {

    private Name_Items item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_info);
        item = getIntent().getParcelableExtra("remedy_items");
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_drug_info);
        titleBar.setTvTitle("用药详情");
        titleBar.setRbBack(this);

        TextView tv_name_drug_info = (TextView) findViewById(R.id.tv_name_drug_info);
        tv_name_drug_info.setText(item.getName());
        tv_name_drug_info.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_dose_drug_info)).setText(item.getAmount() + item.getUnit());
        ((TextView) findViewById(R.id.tv_time_drug_info)).setText(item.getReminder_time());
        ((TextView) findViewById(R.id.tv_start_drug_info)).setText(item.getStart_time());
        ((TextView) findViewById(R.id.tv_manufactor_drug_info)).setText(item.getManufactor());
        findViewById(R.id.bu_stop_drug_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.tv_name_drug_info:
                //药品详情
                Intent intent = new Intent(this, DrugsDetailsActivity.class);
                intent.putExtra("id", item.getMedicines_id());
                startActivity(intent);
                break;
            case R.id.bu_stop_drug_info:
                //调用者执行删除
                Intent data = new Intent();
                // Sends -1 back when the caller supplied no position.
                data.putExtra("position", getIntent().getIntExtra("position", -1));
                // 1111 is a custom code rather than RESULT_OK, so the caller must test for 1111
                // itself.
                setResult(1111, data);
                finish();
                break;
        }
    }
}
