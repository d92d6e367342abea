/*
 * Runs the second step of first-login setup: two number pickers for height and weight whose chosen
 * strings are added to the incoming extras and passed to StartSetThreeActivity. That step is
 * started for a result, and a RESULT_OK from it closes this step and is passed on to the step
 * before.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.R;
import com.spark.health.base.BaseStartActivity;
import com.spark.health.view.TitleBar;

/**
 * 首次登录设置第二步: 身高和体重, then StartSetThreeActivity.
 */
public class StartSetTwoActivity extends BaseStartActivity implements View.OnClickListener {
    private NumberPickerView nbv_height_start, nbv_weight_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_set_two);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_start_set_two);
        titleBar.setTvTitle("身高体重");
        titleBar.setRbBack(this);
        // "20".."250", as the MyInfoActivity pickers.
        String[] array = new String[231];
        for (int i = 0; i < array.length; i++) {
            array[i] = (i + 20) + "";
        }
        nbv_height_start = (NumberPickerView) findViewById(R.id.nbv_height_start);
        nbv_height_start.setHintText("cm");
        nbv_height_start.refreshByNewDisplayedValues(array);
        // setValue takes an index: 140 + 20 gives "160" here, and 40 + 20 gives "60" for weight
        // below.
        nbv_height_start.setValue(140);//160cm
        nbv_weight_start = (NumberPickerView) findViewById(R.id.nbv_weight_start);
        nbv_weight_start.setHintText("kg");
        // Weight uses the same array, so it also ranges from 20 to 250.
        nbv_weight_start.refreshByNewDisplayedValues(array);
        nbv_weight_start.setValue(40);//60kg
        findViewById(R.id.bu_next_start_two).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.bu_next_start_two:
                Intent intent = new Intent(this, StartSetThreeActivity.class);
                intent.putExtras(getIntent());//sex, birthday
                // Sends the shown text, such as "160", not the picker index.
                intent.putExtra("height", nbv_height_start.getContentByCurrValue());
                intent.putExtra("weight", nbv_weight_start.getContentByCurrValue());
                // onActivityResult does not check this request code; only the result code matters.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Going back from step three returns another code, which leaves this screen open so the
        // values can be changed.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
