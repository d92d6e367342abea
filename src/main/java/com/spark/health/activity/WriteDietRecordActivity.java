/*
 * Lists the member's meal records from queryMbFoodRecord.do, with meal titles taken from the
 * "listTitles" extra and handed to the adapter alongside the records. onCreate builds the views
 * and requests the records only when that extra holds at least one title. The response reaches
 * onSuccess already converted to EatTime_Json, and a non-empty data list replaces the adapter's
 * rows and hides the placeholder.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteDietAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.EatTime_Data;
import com.spark.health.model.EatTime_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 饮食记录: the activity counterpart of DietFrg; the meal titles come from the "listTitles" extra.
 */
public class WriteDietRecordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WriteDietRecordActivity.class.getSimpleName();
    private TextView tv_gone;
    private ArrayList<String> listTitles;
    private WriteDietAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_diet_record);
        listTitles = getIntent().getStringArrayListExtra("listTitles");
        // Without titles, neither the title bar nor the list is set up and no request is made, so
        // the screen stays on its bare layout.
        if (listTitles != null && listTitles.size() > 0) {
            initView();
            initData();
        }
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_write_diet_record);
        titleBar.setTvTitle("饮食记录");
        titleBar.setRbBack(this);
        tv_gone = (TextView) findViewById(R.id.tv_gone);
        ListView lv_diet_record = (ListView) findViewById(R.id.lv_diet_record);
        // Starts with no records, while the titles are given to the adapter from the start.
        adapter = new WriteDietAdapter(this, R.layout.diet_record_lv_items, null, listTitles);
        lv_diet_record.setAdapter(adapter);
    }

    private void initData() {
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        String token = MyApp.loginMessage.getString("token", "");
        // The request carries only the two headers, with no body parameters.
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/queryMbFoodRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        // The callback's type parameter makes xUtils convert the response body to EatTime_Json, so
        // onSuccess receives an object rather than a string.
        x.http().post(params, new Callback.CommonCallback<EatTime_Json>() {
            @Override
            public void onSuccess(EatTime_Json result) {
                LogUtils.e(TAG, "---result----" + result.toString());
                String code = result.getCode();
                // Other codes and an empty data list change nothing: no message is shown and the
                // placeholder stays visible.
                if (code.equals("0")) {
                    if (result.getData() != null && (result.getData().size() > 0)) {
                        tv_gone.setVisibility(View.INVISIBLE);
                        List<EatTime_Data> res = result.getData();
                        adapter.updateRes(res);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, and the user sees no toast here.
                LogUtils.e(TAG, "---onError----" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
        }
    }
}
