/*
 * Shows an inbox of doctor conversations kept in a local chat table and refreshed from the server.
 * getList reads the table on a worker thread, stores the rows in list, and posts message 1 so
 * handleMessage updates the adapter on the thread that created the Handler. Message 0, posted from
 * onCreateView, calls initData unless MainActivity.isStop is set. initData writes each server row
 * into the table and then calls getList again. onStart also calls getList, so cached rows can
 * appear before the network reply.
 */
package com.spark.health.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.activity.ChatActivity;
import com.spark.health.activity.MainActivity;
import com.spark.health.adapter.ExReceiveListAdapter;
import com.spark.health.db.MyOpenHelper;
import com.spark.health.model.News_Data;
import com.spark.health.model.News_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ExReceiveFrg extends Fragment implements AdapterView.OnItemClickListener, Handler.Callback {
    public static final String TAG = ExReceiveFrg.class.getSimpleName();
    private View view;
    /**
     * Created in onCreateView. getList and initData both use it, so neither may run before the
     * view has been created.
     */
    private MyOpenHelper helper;
    private TextView tv_gone;
    private ListView listView;
    private ExReceiveListAdapter adapter;
    /**
     * Written by the getList worker thread and read in handleMessage after message 1. Each run
     * assigns a freshly built list rather than changing the old one.
     */
    private ArrayList<News_Data> list;
    /**
     * Created in onCreateView on the calling thread, so messages posted from getList's worker
     * thread are handled on that thread.
     */
    private Handler handler;

    private void getList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<News_Data> rows = new ArrayList<>();
                // Asks the helper for the chat table's eight columns, passing doctor_id in the
                // grouping position and add_time DESC as the ordering.
                Cursor cursor = helper.querySQL(true, "chat", new String[]{"doctor_id", "doctorHeadPic", "doctorRealName", "member_id", "add_time", "status", "details", "role"}, null, null, "doctor_id", null, "add_time DESC", null, null);
                while (cursor.moveToNext()) {
                    String doctorId = cursor.getString(cursor.getColumnIndex("doctor_id"));
                    String doctorHeadPic = cursor.getString(cursor.getColumnIndex("doctorHeadPic"));
                    String doctorRealName = cursor.getString(cursor.getColumnIndex("doctorRealName"));
                    String memberId = cursor.getString(cursor.getColumnIndex("member_id"));
                    String addTime = cursor.getString(cursor.getColumnIndex("add_time"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    String details = cursor.getString(cursor.getColumnIndex("details"));
                    String role = cursor.getString(cursor.getColumnIndex("role"));
                    News_Data news_data = new News_Data(doctorRealName, role, doctorId, doctorHeadPic, details, addTime, memberId, status);
                    rows.add(news_data);
                }
                cursor.close();
                list = rows;
                // The worker thread does not touch views; it only signals, and case 1 of
                // handleMessage moves list into the adapter.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.exchange_frg_receive, container, false);
        helper = new MyOpenHelper(getContext());
        initView();
        handler = new Handler(this);
        // Queued rather than called directly, so initData runs only after this method has returned
        // the view.
        handler.sendEmptyMessage(0);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from the table each time the fragment starts, so cached conversations show
        // without waiting for the server.
        getList();
    }

    /**
     * Public so ExchangeFrg's refresh action can call it after showing its own progress dialog,
     * which onFinished here closes.
     */
    public void initData() {
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/queryChatList.do");
        params.addHeader("token", MyApp.loginMessage.getString("token", ""));
        x.http().post(params, new Callback.CommonCallback<News_Json>() {
            @Override
            public void onSuccess(News_Json result) {
                LogUtils.e(TAG, "--result-----" + result.toString());
                String code = result.getCode();
                if (code.equals("0")) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        List<News_Data> data = result.getData();
                        // One ContentValues is reused for all rows. All eight keys are set again
                        // on each pass, so no value carries over from the previous row.
                        ContentValues contentValues = new ContentValues();
                        for (int i = 0; i < data.size(); i++) {
                            contentValues.put("doctor_id", data.get(i).getDoctor_id());
                            contentValues.put("member_id", data.get(i).getMember_id());
                            contentValues.put("doctorHeadPic", data.get(i).getDoctorHeadPic());
                            contentValues.put("add_time", data.get(i).getAdd_time());
                            // Every row from the server is stored with status "1".
                            contentValues.put("status", "1");
                            contentValues.put("details", data.get(i).getDetails());
                            contentValues.put("role", data.get(i).getRole());
                            // Falls back to getDoctorName when doctorRealName is empty or is the
                            // literal text "null".
                            if (!TextUtils.isEmpty(data.get(i).getDoctorRealName()) && !"null".equals(data.get(i).getDoctorRealName())) {
                                contentValues.put("doctorRealName", data.get(i).getDoctorRealName());
                            } else {
                                contentValues.put("doctorRealName", data.get(i).getDoctorName());
                            }
                            helper.insert("chat", null, contentValues);
                        }
                        // Rereads the table so the list includes the inserted rows; a failed call,
                        // a non-"0" code or an empty reply skips this and leaves the current list.
                        getList();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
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

    private void initView() {
        tv_gone = (TextView) view.findViewById(R.id.tv_gone);
        listView = (ListView) view.findViewById(R.id.lv_receive_exchange);
        adapter = new ExReceiveListAdapter(getContext(), R.layout.exchange_frg_receive_item, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the same four extras, under the same keys, that ExSendFrg.advisoryButton uses
        // when opening ChatActivity.
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("doctorId", adapter.getItem(position).getDoctor_id());
        intent.putExtra("doctorRealName", adapter.getItem(position).getDoctorRealName());
        intent.putExtra("doctorHeadPic", adapter.getItem(position).getDoctorHeadPic());
        intent.putExtra("member_id", adapter.getItem(position).getMember_id());
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Skips the network fetch while MainActivity.isStop is set; the table-backed list
                // loaded in onStart still shows.
                if (!MainActivity.isStop) {
                    initData();
                }
                break;
            case 1:
                // An empty table keeps the empty-state view and leaves the adapter unchanged.
                if (list != null && list.size() > 0) {
                    tv_gone.setVisibility(View.INVISIBLE);
                    adapter.updateRes(list);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, per the
        // Handler.Callback contract.
        return false;
    }
}
