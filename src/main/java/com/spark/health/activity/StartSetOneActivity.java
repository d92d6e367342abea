/*
 * First set-up step: sex and birth date pickers. Whenever the year or month picker stops
 * scrolling, the day picker is rebuilt so its range fits that month's length. The next button
 * passes the sex and a "year-month-day" string to StartSetTwoActivity for a result, and this
 * screen closes when that step reports RESULT_OK.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.R;
import com.spark.health.base.BaseStartActivity;
import com.spark.health.view.TitleBar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 首次登录设置第一步: 性别和出生年月, then StartSetTwoActivity.
 */
public class StartSetOneActivity extends BaseStartActivity implements View.OnClickListener, NumberPickerView.OnScrollListener {
    private NumberPickerView nbv_sex_start, nbv_year_start, nbv_month_start, nbv_day_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_set_one);
        initView();
        initNum();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_start_set_one);
        titleBar.setTvTitle("基本资料");
        nbv_sex_start = (NumberPickerView) findViewById(R.id.nbv_sex_start);
        nbv_year_start = (NumberPickerView) findViewById(R.id.nbv_year_start);
        nbv_month_start = (NumberPickerView) findViewById(R.id.nbv_month_start);
        nbv_day_start = (NumberPickerView) findViewById(R.id.nbv_day_start);
        // The day picker gets no listener, since changing the day never changes how many days the
        // month has.
        nbv_year_start.setOnScrollListener(this);
        nbv_month_start.setOnScrollListener(this);
        findViewById(R.id.bu_next_start_one).setOnClickListener(this);
    }

    /**
     * Same defaults as MyInfoActivity: 1966-5-16.
     */
    private void initNum() {
        // One entry per year from 1900 through the current year inclusive, hence the +1.
        String[] year = new String[Calendar.getInstance().get(Calendar.YEAR) - 1900 + 1];
        for (int i = 0; i < year.length; i++) {
            year[i] = (1900 + i) + "";
        }
        nbv_year_start.refreshByNewDisplayedValues(year);
        // setValue takes a zero-based index: 66 selects "1966", month index 4 selects "5", and day
        // index 15 selects "16".
        nbv_year_start.setValue(66);
        nbv_month_start.refreshByNewDisplayedValues(initArr(12));
        nbv_month_start.setValue(4);
        nbv_day_start.refreshByNewDisplayedValues(initArr(31));
        nbv_day_start.setValue(15);
    }

    /**
     * The labels "1" through time.
     */
    private String[] initArr(int time) {
        String[] arr = new String[time];
        for (int i = 0; i < time; i++) {
            arr[i] = (i + 1) + "";
        }
        return arr;
    }

    @Override
    public void onScrollStateChange(NumberPickerView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) { // 滚动停止: 按年月重建日期
            int year = Integer.parseInt(nbv_year_start.getContentByCurrValue());
            int month = Integer.parseInt(nbv_month_start.getContentByCurrValue());
            int day = Integer.parseInt(nbv_day_start.getContentByCurrValue());
            // GregorianCalendar months are zero-based, hence month - 1. Example: February 2000
            // gives 29 days, and February 1900 gives 28.
            int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            nbv_day_start.refreshByNewDisplayedValues(initArr(days));
            // Keeps the chosen day within range: day 31 followed by a switch to April gives
            // min(31, 30) = 30, which is index 29.
            nbv_day_start.setValue(Math.min(day, days) - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bu_next_start_one:
                Intent intent = new Intent(this, StartSetTwoActivity.class);
                intent.putExtra("sex", nbv_sex_start.getContentByCurrValue());
                // Unpadded, as MyInfoActivity writes it: "1966-5-16".
                intent.putExtra("birthday", nbv_year_start.getContentByCurrValue() + "-"
                        + nbv_month_start.getContentByCurrValue() + "-" + nbv_day_start.getContentByCurrValue());
                // Request code 1; onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * The last step reports RESULT_OK once the profile is saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the next step, leaves this step open so the
        // user can change the choices.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
