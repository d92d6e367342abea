/*
 * Shows the user's active medication records in a list that is reloaded by a POST on every
 * onStart, so it refreshes when the user returns from the add or detail screens. Tapping a row
 * opens the detail screen for a result. A result code of 1111 sends a delete request for that
 * row's record id; on success this also stops the alarm keyed by the same id and reloads the list.
 * A Handler posts itself a message every 60 seconds to redraw the adapter, and onDestroy clears
 * those messages so the loop ends with the screen.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteRemedyAda;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.Name_Items;
import com.spark.health.model.Remedy_Json;
import com.spark.health.utils.AlarmUtils;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用药管理
 */

public class WriteRemedyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback {

    private static final String TAG = WriteRemedyActivity.class.getSimpleName();

    private TextView tv_gone;
    private ListView lv_eat_drug_record;

    private WriteRemedyAda adapter;
    /**
     * Last list returned by the server; onActivityResult indexes it by the position the detail
     * screen sends back, so it must match the rows the adapter shows.
     */
    private List<Name_Items> data;

    /**
     * Created in initView with this activity as its callback; drives the 60-second redraw loop in
     * handleMessage.
     */
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_remedy);
        initView();
        // Queues the first tick; handleMessage queues the next one each time, so one delayed
        // message is pending at a time. initView must run before this line because it creates
        // handler.
        handler.sendEmptyMessageDelayed(0, 1000 * 60);//60秒更新一次, 适配器中的更新时间

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog is dismissed in the request's onFinished, which xUtils calls after success,
        // error or cancel alike.
        LoadingDialogUtils.showProgress(WriteRemedyActivity.this, "正在加载中~");
        initData();
    }

    private void initData() {
        //获取用户的登录token
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = "" + new Date().getTime();
        RequestParams params = new RequestParams("https://www.remedy-service.example/app/uc/queryMbMedicinesRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);

        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("state", "1");
        LogUtils.e(TAG, "---params----" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);
                Gson gson = new Gson();
                Remedy_Json remedy_json = gson.fromJson(result, Remedy_Json.class);
                // Only a code of "0" touches the list; any other code leaves the previous rows and
                // the empty hint as they were.
                if (remedy_json.getCode().equals("0")) {
                    data = remedy_json.getData().getItems();
                    // The empty hint is shown when the list is null or has no rows; otherwise it
                    // is hidden with INVISIBLE, which keeps its layout space.
                    if (data != null && data.size() > 0) {
                        tv_gone.setVisibility(View.INVISIBLE);
                    } else {
                        tv_gone.setVisibility(View.VISIBLE);
                    }
                    // The adapter is handed the same list reference stored in data, even when that
                    // reference is null.
                    adapter.updateRes(data);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });
    }


    private void initView() {
        handler = new Handler(this);
        TitleBar titleBar = findViewById(R.id.titleBar_remedy_write);
        titleBar.setTvTitle("用药");
        titleBar.setRbBack(this);
        titleBar.setRbText(this, "用药历史");

        tv_gone = findViewById(R.id.tv_gone);
        TextView tv_add_drug = findViewById(R.id.tv_add_drug);
        tv_add_drug.setOnClickListener(this);

        lv_eat_drug_record = findViewById(R.id.lv_eat_drug_record);
        // Starts with no rows; rows arrive later from initData through updateRes.
        adapter = new WriteRemedyAda(WriteRemedyActivity.this, R.layout.write_remedy_adapter_items, null);
        lv_eat_drug_record.setAdapter(adapter);

        lv_eat_drug_record.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The back button and the right-hand title button are wired through TitleBar with this
        // listener, so their ids belong to the title bar; the right-hand one opens the medication
        // history.
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:
                //用药记录
                Intent intentEatDrug = new Intent(WriteRemedyActivity.this, EatDrugRecordActivity.class);
                startActivity(intentEatDrug);
                break;
            case R.id.tv_add_drug:
                //添加用药
                intent = new Intent(WriteRemedyActivity.this, WriteRemedyAddActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 删除服药信息
     */
    private void delete(final int position, final String id) {
        final String token = MyApp.loginMessage.getString("token", "");
        //获取当前时间的时间戳
        String timestamp = "" + new Date().getTime();
        RequestParams params = new RequestParams("https://www.remedy-service.example/app/uc/updateMbMedicinesRecordState.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("id", id);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG + "dddd", "---result----" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.optString("message");
                    // On success the alarm registered under this record id is cancelled before the
                    // list reloads, so the reminder stops with the record; id must be a decimal
                    // integer string or parseInt throws.
                    if (object.optString("code").equals("0")) {
                        //删除闹钟
                        AlarmUtils.stopAlarm(getApplicationContext(), Integer.parseInt(id));
                        initData();
                        ToastUtils.makeToastShort("删除成功");
                    } else {
                        ToastUtils.makeToastShort(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG + "dddd", "---ex----" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Name_Items remedy_items = adapter.getItem(position);
        //条目点击
        Intent intent = new Intent(WriteRemedyActivity.this, DrugInfoActivity.class);
        intent.putExtra("remedy_items", remedy_items);
        intent.putExtra("position", position);
        // The request code 1 is not checked in onActivityResult; only the result code decides what
        // happens.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns 1111 together with the row position it was opened with; that
        // position indexes data to find the record id to delete.
        if (resultCode == 1111) {//详情页要求删除该用药
            int position = data.getIntExtra("position", -1);
            //执行删除操作
            delete(position, this.data.get(position).getId());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Redraws without a network request, then queues the next tick so the cycle continues
        // until onDestroy.
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(0, 1000 * 60);
        // Returning false lets Handler's own handleMessage run too, and the base Handler does
        // nothing there.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Clearing every pending message stops the 60-second loop from touching the adapter after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
